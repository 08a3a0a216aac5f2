/*
 * Checks push handling in two steps: after the logo and main screens start, the push client id is
 * saved in preferences and sent to the local server that AppDriver runs, and a pass-through
 * message broadcast the way the push service sends it is turned into a notification that opens the
 * health-tip screen. uploadedClientIds reads the server's received ids by reflection, since
 * AppDriver does not expose them. The test waits for those ids, sends the broadcast, checks the
 * notification's text and channel, then opens the activity named in its PendingIntent on a
 * simulated Wi-Fi network and waits for the tip text from the server.
 */
package cn.caltania.hypertension.igexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Set;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.activity.LogoActivity;
import cn.caltania.hypertension.newsinfo.HealthTipsDetailActivity;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

/** Getui push through the stand-in: the client id at start, then a health-tip message. */
@RunWith(HypertensionTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        Context app = RuntimeEnvironment.getApplication();
        AppDriver.launchedBefore();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /** The client ids the server stand-in got. */
    @SuppressWarnings("unchecked")
    private static Set<String> uploadedClientIds() throws Exception {
        // AppDriver's server is a private static field, so it is read by reflection with a null
        // target.
        Field f = AppDriver.class.getDeclaredField("server");
        f.setAccessible(true);
        Object server = f.get(null);
        Field ids = server.getClass().getDeclaredField("clientIds");
        ids.setAccessible(true);
        // The set is read while holding the server object's monitor, the same object the server's
        // own code can lock.
        synchronized (server) {
            return (Set<String>) ids.get(server);
        }
    }

    @Test
    public void theClientIdIsKeptAndAHealthTipMessageOpensTheTip() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        Activity logo = AppDriver.open(LogoActivity.class, null);
        // The logo screen moves on after a delay, so the clock is run 2000 ms before following it
        // to the main screen.
        AppDriver.run(2000);
        AppDriver.follow(logo); // the main screen starts the push service
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                try {
                    return !uploadedClientIds().isEmpty();
                } catch (Exception e) {
                    // A failed reflective read fails the test instead of letting waitFor keep
                    // polling.
                    throw new AssertionError(e);
                }
            }
        });
        String cid = SharedPreferencesUtil.getPushClientId(app);
        assertNotNull(cid);
        // The id saved on the phone must be among those the server received.
        assertTrue(uploadedClientIds().contains(cid));

        // a pass-through message, delivered as the Getui service broadcasts it
        Intent message = new Intent("com.igexin.sdk.action.hypertension_push").setPackage(app.getPackageName());
        // Action 10001 is the code the receiver handles as a pass-through message with a payload.
        message.putExtra("action", 10001);
        message.putExtra("taskid", "t1");
        message.putExtra("messageid", "m1");
        // The payload is sent as UTF-8 bytes, the form in which the receiver gets it.
        message.putExtra("payload", "openHealthTip_早晨测血压_今天的健康贴士_2".getBytes("UTF-8"));
        app.sendBroadcast(message);
        AppDriver.run(0);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The notification is expected under id 2, with its title and text taken from the second
        // and third underscore-separated parts of the payload.
        Notification tip = notifications.getNotification(2);
        assertNotNull(tip);
        assertEquals("早晨测血压", tip.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("今天的健康贴士", tip.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel must have been created, or it would not show on Android 8 and
        // later.
        assertNotNull(manager.getNotificationChannel(tip.getChannelId()));

        // the user, on Wi-Fi (on a mobile network the tip screen offers a switch from its loading thread), taps it
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The PendingIntent's saved intent shows which screen a tap opens, without sending it.
        Intent open = shadowOf(tip.contentIntent).getSavedIntent();
        assertEquals(HealthTipsDetailActivity.class.getName(), open.getComponent().getClassName());
        final Activity detail = AppDriver.open(HealthTipsDetailActivity.class, open);
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                // The screen fetches the tip asynchronously, so the test polls until the server's
                // text appears.
                return AppDriver.texts(detail).contains("早晨测血压的正确方法"); // the tip from the server
            }
        });
    }
}
