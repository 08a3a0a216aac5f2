/*
 * Robolectric tests of the ways the splash screen starts the app: a first launch through the
 * guide, an automatic login of a stored user, a login reply that arrives after the splash's
 * timeout, refused permissions, and an offline start on a cached session. Before each test, setUp
 * starts the server and resets TabHostActivity.radio, and tearDown stops the server. storedUser
 * prepares a user who is registered and logged in, then clears only the in-memory login flag, so
 * the next splash start has to sign in again from stored data.
 */
package cn.caltania.hypertension.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.frame.tab.TabHostActivity;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

@RunWith(HypertensionTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        TabHostActivity.radio = 1; // the main screen opens on the tab a former test left
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /**
     * Grants only phone state and storage. refusedPermissionsCloseTheSplash skips this call so
     * that the splash asks.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A user who saw the guide and logged in on an earlier start, whose app now starts again. */
    private static void storedUser(String mobile, String password, String nickName) throws Exception {
        grant();
        SharedPreferencesUtil.saveLaunchState(RuntimeEnvironment.getApplication(), false); // the guide was seen
        AppDriver.registerUser(mobile, password, nickName);
        AppDriver.logIn(mobile, password);
        // Keeps the stored login but clears the in-memory flag, so isLogin turning true later
        // shows that the splash signed in again.
        KApplication.getSharedApplication().setLogin(false);
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheMainScreen() {
        grant();
        Activity logo = AppDriver.open(LogoActivity.class, null);
        // Covers the splash's delay before it moves on to the guide.
        AppDriver.run(2000);
        Activity guide = AppDriver.follow(logo);
        assertEquals(LaunchTipActivity.class, guide.getClass());
        ((ViewPager) guide.findViewById(R.id.vp_slide_page)).setCurrentItem(2);
        AppDriver.run(500);
        guide.findViewById(R.id.btn_experience).performClick();
        Activity home = AppDriver.follow(guide);
        assertEquals(HypertensionHosActivity.class, home.getClass());
        assertTrue(AppDriver.texts(home).contains("未登录"));
    }

    @Test
    public void aStoredUserIsLoggedInAutomaticallyOnTheNextStart() throws Exception {
        storedUser("13800000001", "secret1", "老王");

        Activity logo = AppDriver.open(LogoActivity.class, null);
        // Waits for the login first, then runs out the splash delay, so the main screen opens
        // signed in and shows the nickname.
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return KApplication.getSharedApplication().isLogin();
            }
        });
        AppDriver.run(2000);
        Activity home = AppDriver.follow(logo);
        assertEquals(HypertensionHosActivity.class, home.getClass());
        assertTrue(AppDriver.texts(home).contains("老王"));
    }

    @Test
    public void aLoginAnsweredAfterTheTimeoutOpensNoSecondMainScreen() throws Exception {
        storedUser("13800000003", "secret3", "老张");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the login screen's

        ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class);
        // Set by reflection after the activity object exists but before setup(), so onCreate
        // already sees a limit of 1.
        Field limit = LogoActivity.class.getDeclaredField("TIME_LIMIT");
        limit.setAccessible(true);
        limit.set(controller.get(), 1); // the login outlasts the splash's timeout, as on a slow network
        LogoActivity logo = controller.setup().get();
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return KApplication.getSharedApplication().isLogin();
            }
        });
        AppDriver.run(500);
        // The first queued start must be the main screen and the second must be empty. A late
        // login reply therefore opens no second main screen.
        assertEquals(HypertensionHosActivity.class.getName(),
                shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(logo).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionsCloseTheSplash() {
        // No permissions were granted, so the splash shows its permission dialog.
        Activity logo = AppDriver.open(LogoActivity.class, null);
        AlertDialog dialog = (AlertDialog) AppDriver.dialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the posted tasks so the negative button's handler finishes the splash.
        AppDriver.run(0);
        assertTrue(logo.isFinishing());
    }

    @Test
    public void offlineAStoredUserStartsWithTheCachedSession() throws Exception {
        storedUser("13800000002", "secret2", "老李");
        // With the server down and no active network, the start can only use the cached session.
        AppDriver.stopServer();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Activity logo = AppDriver.open(LogoActivity.class, null);
        AppDriver.run(2000);
        Activity home = AppDriver.follow(logo);
        assertEquals(HypertensionHosActivity.class, home.getClass());
        assertTrue(KApplication.getSharedApplication().isLogin());
        assertTrue(AppDriver.texts(home).contains("老李"));
        // my points needs the network
        home.findViewById(R.id.ll_left_menu_my_app_score).performClick();
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
