/*
 * Exercises the services the app starts around login, the manual sync of the profile page and the
 * boot broadcast, against the local test server. Each test seeds the server over HTTP or the local
 * database directly, triggers the app, then calls runStarted to drain every service intent
 * Robolectric recorded and run the named IntentService classes synchronously in the given order.
 * Assertions read rows back through ReadingsTest.one and compare them with server responses. setUp
 * resets ReadingsTest's statics and marks the app as launched before, so one test's leftovers do
 * not change another's start.
 */
package cn.caltania.hypertension.services;

import static cn.caltania.hypertension.healthdata.ReadingsTest.MOBILE;
import static cn.caltania.hypertension.healthdata.ReadingsTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.AddBloodPressureActivity;
import cn.caltania.hypertension.auth.MyProfileActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.healthdata.ReadingsTest;
import cn.caltania.hypertension.pcalculate.bean.Pedometer;
import cn.caltania.hypertension.pressuretools.ReminderCenter;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;
import cn.caltania.hypertension.util.LoginUtil;

/** The background sync that the login starts, the manual sync of the Me page, and the reminders after a reboot. */
@RunWith(HypertensionTestRunner.class)
public class SyncTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        // Statics shared with ReadingsTest are reset so values left by an earlier test do not
        // carry over.
        ReadingsTest.resetStatics();
        AppDriver.launchedBefore();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    @Test
    public void aReadingKeptWhileLoggedOutIsUploadedAfterLoginAndMarked() throws Exception {
        Activity home = AppDriver.open(HypertensionHosActivity.class, null);
        AddBloodPressureActivity add = ReadingsTest.openAdd(ReadingsTest.tab(home));
        ReadingsTest.type(add, "138", "88", "76");
        ((EditText) add.findViewById(R.id.et_weight)).setText("80.2");
        add.findViewById(R.id.btn_save).performClick();
        ReadingsTest.drainStarted();
        // Before login the reading is kept locally with family_id -1000 and isUpload 0; the steps
        // after login check that both are rewritten.
        assertEquals("-1000|0", one("select family_id, isUpload from HealthRecord"));

        AppDriver.registerUser(MOBILE, "secret7", "老张");
        ReadingsTest.logInHome0();
        // Running the upload service the login started moves the row to the logged-in user and
        // sets isUpload to 1.
        runStarted(UploadHealthRecordService.class);
        assertEquals(LoginUtil.getCurrentUserId() + "|1", one("select family_id, isUpload from HealthRecord"));
        // Both sbp and weight are checked so a field beyond the pressure values is shown to
        // survive the upload.
        assertEquals(138, ReadingsTest.serverReadings("").getJSONObject(0).getInt("sbp"));
        assertEquals(80.2, ReadingsTest.serverReadings("").getJSONObject(0).getDouble("weight"), 0.01);
    }

    @Test
    public void theDownloadAfterLoginBringsTheMembersReadingsIn() throws Exception {
        AppDriver.registerUser(MOBILE, "secret7", "老张");
        String token = serverToken();
        // The member is added with the token of a separate login, and the familyId it returns
        // becomes the reading's family id.
        String member = new JSONObject(AppDriver.http("POST", "/service/family/add-member?token=" + token,
                "familyName=" + URLEncoder.encode("小红", "UTF-8"))).getString("familyId");
        ReadingsTest.postReading(token, member, "128", "82", ReadingsTest.daysAgo(2) + " 07:30:00");
        // An empty family id posts this reading for the account holder, which is why it lands
        // under the current user id below.
        ReadingsTest.postReading(token, "", "142", "92", ReadingsTest.daysAgo(1) + " 07:30:00");

        ReadingsTest.logInHome0();
        // runStarted runs the member sync before the record sync, in that order.
        runStarted(SyncFamilyMebService.class, SyncHealthRecordService.class);
        // The member's reading keeps its family id and exam time and arrives already marked as
        // uploaded.
        assertEquals(member + "|1|" + ReadingsTest.daysAgo(2) + " 07:30:00",
                one("select family_id, isUpload, exam_time from HealthRecord where sbp = 128"));
        assertEquals(LoginUtil.getCurrentUserId() + "", one("select family_id from HealthRecord where sbp = 142"));
    }

    @Test
    public void aDownloadThatReachedNoServerIsTriedAgainOverTheSameDays() throws Exception {
        AppDriver.registerUser(MOBILE, "secret7", "老张");
        ReadingsTest.logInHome0();
        // With the server stopped, the download that this login queued has nothing to reach.
        AppDriver.stopServer();
        runStarted(SyncHealthRecordService.class); // the login's download finds no server

        AppDriver.startServer();
        AppDriver.registerUser(MOBILE, "secret7", "老张");
        // The reading is dated 30 days back, so the retried download must cover that older range
        // and not only the days since the failed try.
        ReadingsTest.postReading(serverToken(), "", "131", "83", ReadingsTest.daysAgo(30) + " 07:00:00");
        KApplication.getSharedApplication().setLogin(false); // signed in again on the next start
        ReadingsTest.logInHome0();
        runStarted(SyncHealthRecordService.class);
        // A count of 1 shows the second run stored the reading exactly once.
        assertEquals("1", one("select count(*) from HealthRecord where sbp = 131"));
    }

    @Test
    public void theManualSyncOfTheMePageUploadsWhatWasKeptOfflineAndFetchesEverything() throws Exception {
        AppDriver.registerUser(MOBILE, "secret7", "老张");
        ReadingsTest.postReading(serverToken(), "", "122", "79", "2024-03-02 09:00:00");
        Activity home = ReadingsTest.logInHome0();
        ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = net.getActiveNetworkInfo();
        // Removing the active network makes the save fall back to the local store with the offline
        // toast; the original info is restored right after so the manual sync can reach the
        // server.
        shadowOf(net).setActiveNetworkInfo(null);
        AddBloodPressureActivity add = ReadingsTest.openAdd(ReadingsTest.tab(home));
        ReadingsTest.type(add, "136", "86", "74");
        ((EditText) add.findViewById(R.id.et_weight)).setText("74.5");
        add.findViewById(R.id.btn_save).performClick();
        ReadingsTest.drainStarted();
        assertTrue(ShadowToast.showedToast("云端保存不成功，已保存在本地"));
        shadowOf(net).setActiveNetworkInfo(online);

        MyProfileActivity me = AppDriver.open(MyProfileActivity.class, null);
        me.findViewById(R.id.k_profile_synchronize_data).performClick();
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> ShadowToast.showedToast("同步数据完成"));
        assertEquals("1", one("select isUpload from HealthRecord where sbp = 136"));
        // The reading posted before login must now exist locally exactly once.
        assertEquals("1", one("select count(*) from HealthRecord where exam_time = '2024-03-02 09:00:00'"));
        // The server holds the reading posted earlier plus the uploaded one, which comes second,
        // at index 1, with its weight.
        assertEquals(2, ReadingsTest.serverReadings("").length());
        assertEquals(74.5, ReadingsTest.serverReadings("").getJSONObject(1).getDouble("weight"), 0.01);
    }

    @Test
    public void stepsGoUpAndComeDown() throws Exception {
        AppDriver.registerUser(MOBILE, "secret7", "老张");
        AppDriver.http("POST", "/service/step/save-steps?token=" + serverToken(), "stepData=" + URLEncoder.encode(
                "{\"records\":[{\"measureDate\":\"" + ReadingsTest.daysAgo(3) + "\",\"stepCount\":\"4321\"}]}", "UTF-8"));
        ReadingsTest.logInHome0();
        Pedometer today = new Pedometer();
        today.set_id(-1);
        today.setUser_id(LoginUtil.getCurrentUserId());
        today.setSteps(1234);
        today.setPedometer_time(ReadingsTest.daysAgo(0));
        // Today's count is saved locally so the upload service has a row to send.
        DBManager.getInstance(app()).savePedometer(today); // as the pedometer counts
        // Upload runs before the download: afterwards the server holds two records, the seeded
        // older one and today's.
        runStarted(UploadStepService.class, SyncStepService.class);

        JSONArray up = new JSONObject(AppDriver.http("GET", "/service/step/get-steps?token=" + LoginUtil.getToken(), null))
                .getJSONArray("records");
        assertEquals(2, up.length());
        // Today's row is marked uploaded, and the older count seeded on the server has come down
        // into the local table.
        assertEquals("1", one("select isUpload from Pedometer where pedometer_time = ?", ReadingsTest.daysAgo(0)));
        assertEquals("4321", one("select steps from Pedometer where pedometer_time = ?", ReadingsTest.daysAgo(3)));
    }

    @Test
    public void habitsRemindersAndReportsOfTheAccountComeDown() throws Exception {
        AppDriver.registerUser(MOBILE, "secret7", "老张");
        String token = serverToken();
        AppDriver.http("POST", "/service/habit/save-my-habits?token=" + token,
                "dataJson=" + URLEncoder.encode("{\"records\":[{\"id\":2}]}", "UTF-8"));
        AppDriver.http("POST", "/service/reminder/save-measure-reminder?token=" + token, "name=" + URLEncoder.encode("早上量血压", "UTF-8")
                + "&type=1&times=1&startTime=2026-01-05&reminderTime=08:00&reminderDate=" + URLEncoder.encode("每天", "UTF-8"));
        AppDriver.http("POST", "/service/report/add-report?token=" + token, "title=" + URLEncoder.encode("一月报告", "UTF-8")
                + "&startTime=2026-01-01&endTime=2026-01-31");
        ReadingsTest.logInHome0();
        runStarted(SyncHabitService.class, SyncReminderService.class, SyncPressureReportService.class);

        assertEquals("低盐", one("select name from Habit where userId = ?", LoginUtil.getCurrentUserId() + ""));
        assertEquals("1|早上量血压|08:00", one("select count(*), person_name, reminder_time from Reminder"));
        // Bringing the reminder down also schedules exactly one alarm for it.
        assertEquals(1, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals("一月报告|2026-01-01", one("select title, from_time from PressureReport"));
    }

    @Test
    public void aReminderStoredInTheDatabaseIsArmedAgainAfterAReboot() throws Exception {
        ReminderBean reminder = new ReminderBean();
        reminder.setReminderName("吃药");
        reminder.setMedicineName("硝苯地平");
        reminder.setReminder_type(2);
        reminder.setStartTime("2026-01-05");
        reminder.setRepeat("每天");
        reminder.setTimearray("07:30");
        DBManager db = DBManager.getInstance(app());
        // The saved reminder gets an alarm row; its alarm id is kept in before so the re-armed one
        // can be told apart later.
        long id = ReminderCenter.savaReminder(db, reminder, app()); // as the reminder screen saves it
        String before = db.findAlarmByReminderID(id + "");
        ReminderCenter.deleteAlarmReminder(app(), before); // a reboot clears the alarms, the rows stay
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // setPackage limits the broadcast to this app's receivers, and run(0) lets the receiver
        // handle it so the reset service is started.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        AppDriver.run(0);
        runStarted(ResetReminderServiece.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The reminder is armed again under a new alarm id, so the stored id no longer matches the
        // one read before the reboot.
        assertTrue(!before.equals(one("select alarm_id from ReminderAlarm where reminder_id = ?", id + "")));
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The token of a second device's login. */
    private static String serverToken() throws Exception {
        // Logs in directly over HTTP, as another device would, and returns the token from that
        // response for writing to the server.
        return new JSONObject(AppDriver.http("POST", "/service/user/login", "userName=" + MOBILE + "&password=secret7"))
                .getString("token");
    }

    /** Runs, in the order given, the services the app has started; each must be among them. */
    @SafeVarargs
    private static void runStarted(Class<? extends IntentService>... wanted) {
        // Every recorded service intent is drained first, so intents of classes not named are
        // consumed and later calls see only newly started services.
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            started.add(i);
        }
        for (Class<? extends IntentService> cls : wanted) {
            Intent intent = null;
            // When a class was started more than once, the last matching intent is used, since the
            // loop keeps overwriting intent.
            for (Intent i : started) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    intent = i;
                }
            }
            assertTrue(cls.getSimpleName() + " not started", intent != null);
            // Create, intent handling and destroy all run on the test thread, so the service's
            // effects are visible when this call returns.
            Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
        }
    }
}
