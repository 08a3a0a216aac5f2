/*
 * Tests the jobs reached from the side menu's settings entry and from the register screen. Each
 * test starts at the launcher, and the helpers home, me and settings chain AppDriver.follow from
 * screen to screen. setUp sets TabHostActivity.radio to 1 before any screen opens. tearDown
 * restores the default time zone, which one test moves so the current hour falls inside the
 * do-not-disturb window. Server-side results are read from the lists of AppDriver's private server
 * object through reflection; reminders, downloads and the browser are checked through Robolectric
 * shadows.
 */
package cn.caltania.hypertension.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.auth.MyProfileActivity;
import cn.caltania.hypertension.auth.RegisterActivity;
import cn.caltania.hypertension.frame.tab.BloodPressureActivity;
import cn.caltania.hypertension.frame.tab.TabHostActivity;
import cn.caltania.hypertension.pressuretools.ReminderCenter;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

/** The jobs reached from the side menu's 系统设置 (the Me page) and the register screen. */
@RunWith(HypertensionTestRunner.class)
public class MePageTest {

    /**
     * Captured when the test instance is created, before any test changes the zone, so tearDown
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        AppDriver.launchedBefore();
        // A static field, so a value left by an earlier test would carry over; each test starts
        // with 1.
        TabHostActivity.radio = 1;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        AppDriver.stopServer();
    }

    /** The main screen, reached from the launcher as a user starts the app. */
    private static TabActivity home() {
        // Starts from the logo screen as a launch would; the two seconds let it start the main
        // screen that follow returns.
        Activity logo = AppDriver.open(LogoActivity.class, null);
        AppDriver.run(2000);
        return AppDriver.follow(logo);
    }

    /** The Me page: the side menu's 系统设置. */
    private static MyProfileActivity me() {
        TabActivity home = home();
        home.findViewById(R.id.ll_left_menu_system_setting).performClick();
        return AppDriver.follow(home);
    }

    private static SettingActivity settings() {
        MyProfileActivity me = me();
        me.findViewById(R.id.k_profile_setting).performClick();
        return AppDriver.follow(me);
    }

    /**
     * The add-reading screen, from the home tab's add button. Robolectric does not run the tab host's
     * LocalActivityManager, so the tab is opened with the intent initTabSpec gives it.
     */
    private static AddBloodPressureActivity addReading() {
        Activity tab = AppDriver.open(BloodPressureActivity.class, new Intent(home(), BloodPressureActivity.class));
        tab.findViewById(R.id.btn_add_pressure).performClick();
        return AppDriver.follow(tab);
    }

    /** A daily measuring reminder going off now, as the alarm ReminderCenter sets delivers it. */
    private static int ringReminder() {
        Context app = RuntimeEnvironment.getApplication();
        // Type 0, repeat 每天 and time 03:00; the broadcast delivers it straight to the app's
        // receiver instead of waiting for an alarm.
        ReminderBean reminder = new ReminderBean();
        reminder.setReminder_type(0);
        reminder.setRepeat("每天");
        reminder.setTimearray("03:00");
        reminder.setStartTime("2024-05-01");
        app.sendBroadcast(new Intent(ReminderCenter.ACTION_REMINDER)
                .putExtra(ReminderCenter.REMINDER_CONFIG_TEXT, reminder));
        // Lets the receiver run. The result counts every notification posted so far, which is how
        // a second ring can show that nothing new was posted.
        AppDriver.run(0);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** What the server stand-in keeps in one of its lists. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> kept(String list) throws Exception {
        // Reads AppDriver's private static server field, then the list field of the given name on
        // that object.
        Field f = AppDriver.class.getDeclaredField("server");
        f.setAccessible(true);
        Object server = f.get(null);
        Field l = server.getClass().getDeclaredField(list);
        l.setAccessible(true);
        // The server object is locked while the field is read, the same object the server's own
        // code may synchronize on.
        synchronized (server) {
            return (List<Map<String, Object>>) l.get(server);
        }
    }

    @Test
    public void settingsChangeTheAddReadingScreenAndTheNightReminder() {
        SettingActivity settings = settings();
        assertTrue(AppDriver.texts(settings).contains("系统设置"));
        settings.findViewById(R.id.k_setting_weight).performClick();   // weight field off
        settings.findViewById(R.id.k_setting_disturb).performClick();  // do-not-disturb off (on by default)
        assertFalse(SharedPreferencesUtil.getWeightSettings(settings));
        assertFalse(SharedPreferencesUtil.getDontDisturb(settings));

        AddBloodPressureActivity add = addReading();
        // With the weight setting off, the weight row is gone while the input mode row stays
        // visible.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_input_mode_container).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.ll_weight_container).getVisibility());

        // 03:00 local time: inside the 0:00-6:00 do-not-disturb window
        long now = System.currentTimeMillis();
        // hour is the current UTC hour. offset is the zone shift that makes local time 03:00, kept
        // in -12..11. At 10:00 UTC: (3 - 10 + 36) % 24 - 12 = 5 - 12 = -7, and 10 - 7 = 3.
        int hour = (int) ((now / 3600000) % 24);
        int offset = ((3 - hour) + 36) % 24 - 12;
        // Formats a signed two-digit hour, such as GMT-07:00, a custom zone id that TimeZone
        // accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        // With do-not-disturb off, the 03:00 reminder posts one notification.
        assertEquals(1, ringReminder());

        // Settings are reached through a fresh launch; one tap turns the saved do-not-disturb
        // setting back on.
        settings = settings();
        settings.findViewById(R.id.k_setting_disturb).performClick();  // do-not-disturb on again
        assertEquals(1, ringReminder());                                // no second notification
    }

    @Test
    public void feedbackNeedsAContactThenReachesTheServer() throws Exception {
        MyProfileActivity me = me();
        me.findViewById(R.id.k_profile_feedback).performClick();
        ReqFeedBackActivity feedback = AppDriver.follow(me);
        ((EditText) feedback.findViewById(R.id.kk_refeed_content)).setText("希望增加血糖记录");
        // With no contact given, the app refuses with a toast and nothing reaches the server's
        // feedbacks list.
        feedback.findViewById(R.id.kk_refeed_button).performClick();
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(kept("feedbacks").isEmpty());

        ((EditText) feedback.findViewById(R.id.kk_refeed_contact_information)).setText("13800000009");
        feedback.findViewById(R.id.kk_refeed_button).performClick();
        // The submission is sent asynchronously, and the success toast marks its end.
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return "提交反馈成功！感谢您的宝贵意见!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Map<String, Object> sent = kept("feedbacks").get(0);
        assertEquals("希望增加血糖记录", sent.get("title")); // no title: the content stands in
        assertEquals("希望增加血糖记录", sent.get("advice"));
        assertEquals("13800000009", sent.get("mobile"));
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedFromItsAddress() throws Exception {
        MyProfileActivity me = me();
        me.findViewById(R.id.k_profile_upgrade).performClick();
        // The version check answers asynchronously, so the wait is for an AlertDialog that is also
        // showing.
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return AppDriver.dialog() instanceof AlertDialog && AppDriver.dialog().isShowing();
            }
        });
        AlertDialog offer = (AlertDialog) AppDriver.dialog();
        assertTrue(AppDriver.texts(offer.getWindow().getDecorView()).contains("发现新版本"));
        // Accepting the offer hands exactly one request to DownloadManager; its URI is the server
        // address followed by the apk path.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(0);

        DownloadManager dm = (DownloadManager) me.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        assertEquals(1, shadow.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(0));
        String path = "/files/hypertension-2.0.apk";
        assertEquals(AppDriver.serverUrl() + path, request.getUri().toString());
        assertFalse(AppDriver.http("GET", path, null).isEmpty()); // the stand-in serves the file
    }

    @Test
    public void theUserAgreementOpensInTheBrowserScreen() throws Exception {
        TabActivity home = home();
        // The side menu's register button opens the register screen, and its terms text opens the
        // browser screen.
        home.findViewById(R.id.k_left_btn_register).performClick();
        RegisterActivity register = AppDriver.follow(home);
        register.findViewById(R.id.k_auth_act_register_tv_terms).performClick();
        BrowserActivity browser = AppDriver.follow(register);

        assertEquals("用户协议", ((TextView) browser.findViewById(R.id.tv)).getText().toString());
        assertEquals("http://www.health-app.example/privacy_high.html",
                shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
        // its onDestroy kills its process, which must not be the app's
        String process = browser.getPackageManager()
                .getActivityInfo(new ComponentName(browser, BrowserActivity.class), 0).processName;
        assertEquals(browser.getPackageName() + ":browser", process);
        // The top-left button finishes the browser screen.
        browser.findViewById(R.id.btn_top_left_activity_health_data).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void thePickersFillTheAddReadingScreen() {
        // One tap switches the input mode from typing to pickers, so the add-reading screen shows
        // the select-mode row.
        settings().findViewById(R.id.k_setting_pressure_inputmode).performClick(); // choose instead of type
        AddBloodPressureActivity add = addReading();
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_select_mode_container).getVisibility());

        add.findViewById(R.id.tv_bp).performClick();
        Dialog picker = AppDriver.dialog();
        ((NumberPicker) picker.findViewById(R.id.double_num_picker_1)).setValue(135);
        ((NumberPicker) picker.findViewById(R.id.double_num_picker_2)).setValue(85);
        // OK closes the dialog and writes both picker values into tv_bp as "135 / 85 mmHg".
        picker.findViewById(R.id.btn_ok).performClick();
        assertFalse(picker.isShowing());
        assertEquals("135 / 85 mmHg", ((TextView) add.findViewById(R.id.tv_bp)).getText().toString());

        add.findViewById(R.id.tv_date).performClick();
        picker = AppDriver.dialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2024, 4, 3);
        // The picker's month is zero based, so 4 is May. Only the parts of the date are checked,
        // not how they are joined.
        picker.findViewById(R.id.btn_ok).performClick();
        String date = ((TextView) add.findViewById(R.id.tv_date)).getText().toString();
        assertTrue(date, date.contains("2024") && date.contains("05") && date.contains("03"));

        add.findViewById(R.id.tv_bp).performClick();                  // cancelled: the value stays
        AppDriver.dialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals("135 / 85 mmHg", ((TextView) add.findViewById(R.id.tv_bp)).getText().toString());
    }
}
