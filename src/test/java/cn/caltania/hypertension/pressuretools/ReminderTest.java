/*
 * Tests medicine reminders through their screens against the local server for a registered,
 * logged-in user. It covers creating a reminder with two daily times, its list row, alarm
 * scheduling and firing into notifications, viewing and editing, and deletion online and offline.
 * It also covers re-arming after boot, picking or creating a medicine, the task history, and a
 * save refused without a name. State is read from three places: the local database through
 * DBManager, the server through its HTTP API, and the shadow AlarmManager and NotificationManager.
 * createMedicineReminder is the shared starting point, and the edit helpers assume the reminder it
 * leaves, named 早晚药 with times 08:30 and 12:00.
 */
package cn.caltania.hypertension.pressuretools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.SharedPreferencesUtil;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;
import cn.caltania.hypertension.services.ResetReminderServiece;
import cn.caltania.hypertension.util.NetUtils;

/** Reminders: create, list, view and edit, delete, the alarm going off, and re-arming after a reboot. */
@RunWith(HypertensionTestRunner.class)
public class ReminderTest {

    private android.app.Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDriver.freshApp();
        // do-not-disturb (on until set, 0:00-6:00) is MePageTest's: these alarms fire at any hour
        SharedPreferencesUtil.saveDontDisturb(app, false);
        AppDriver.startServer();
        AppDriver.registerUser("13800000009", "secret9", "老李");
        AppDriver.logIn("13800000009", "secret9");
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Alarms currently scheduled in the shadow AlarmManager; a cancelled alarm drops out of
        // this list.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private List<ReminderBean> rows() {
        // Reminder rows in the local database, in the order the query returns them.
        return DBManager.getInstance(app).queryReminder();
    }

    private JSONArray serverReminders() throws Exception {
        // The user's medicine reminders as the server stores them, under records.
        return new JSONObject(AppDriver.http("GET", "/service/reminder/get-medicine-reminders?token="
                + NetUtils.getToken(), null)).getJSONArray("records");
    }

    /** The tool 提醒管理, then its "+": a medicine reminder typed in and saved twice a day. */
    private void createMedicineReminder(String name, String medicine) {
        Activity list = AppDriver.open(ReminderListActivity.class, new Intent(app, ReminderListActivity.class));
        list.findViewById(R.id.iv_add_remind).performClick();
        final AddReminderActivity add = AppDriver.follow(list);
        ((EditText) add.findViewById(R.id.editText_remind_name)).setText(name);
        ((EditText) add.findViewById(R.id.editText_remind_medicine)).setText(medicine);
        ((EditText) add.findViewById(R.id.editText_inputDoseage)).setText("1片");
        // One more time added; since the first test expects 08:30,12:00, the added time stays at
        // 12:00 while the first wheel is dragged.
        add.findViewById(R.id.text_addtimes).performClick();
        dragOneItemUp(add.findViewById(R.id.kWheelView1)); // 08:00 -> 08:30
        // The wait for the add screen to finish is when the row and its alarms are expected to
        // exist.
        add.findViewById(R.id.imageView_saveremind).performClick();
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return add.isFinishing();
            }
        });
    }

    /** A slow finger drag of one row upwards on a time wheel. */
    private static void dragOneItemUp(View wheel) {
        // A third of the height is taken as one row: down two rows from the top, up one row
        // higher, e.g. on a 300 px wheel from y 200 to y 100.
        int row = wheel.getHeight() / 3;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2 * row, 0));
        // Event times of 0, 1000 and 2000 ms keep the drag slow, so it moves the wheel without a
        // fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, row, 0));
        AppDriver.run(500);
    }

    private ReminderListActivity openList() {
        return AppDriver.open(ReminderListActivity.class, new Intent(app, ReminderListActivity.class));
    }

    @Test
    public void aReminderTwiceADayIsSavedSentAndBothTimesGoOffAndOpenTheReminder() throws Exception {
        createMedicineReminder("早晚药", "阿司匹林");

        ReminderBean row = rows().get(0);
        // Two times joined by a comma in wheel order; nothing sets the repeat, so 每天 is its
        // default.
        assertEquals("08:30,12:00", row.getTimearray());
        assertEquals("每天", row.getRepeat());
        // A positive server id shows the save reached the server and was written back to the local
        // row.
        assertTrue(row.get_serverId() > 0);
        JSONObject sent = serverReminders().getJSONObject(0);
        assertEquals("阿司匹林", sent.getString("drugName"));
        assertEquals("08:30,12:00", sent.getString("reminderTime"));

        // the list shows it (J4)
        ReminderListActivity list = openList();
        assertTrue(AppDriver.texts(list).contains("每天二次,每次1片"));

        // one alarm a time, each with its own code, and both fire
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms();
        assertEquals(2, set.size());
        assertNotEquals(shadowOf(set.get(0).operation).getRequestCode(),
                shadowOf(set.get(1).operation).getRequestCode());
        ShadowAlarmManager shadowAm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            // named for the receiver: Android 8+ hands a manifest receiver no implicit broadcast
            assertEquals(RemindAlarmReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            shadowAm.fireAlarm(alarm);
        }
        AppDriver.run(0);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(2, posted.size());
        assertEquals(2, DBManager.getInstance(app).queyHostory().size() - 1); // one row from the save

        // the notification opens the reminder screen
        Notification n = posted.get(0);
        assertNotNull(n.contentIntent);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // A notification starts the screen from outside any activity task, which Android only
        // allows with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity shown = Robolectric.buildActivity(RemindAlarmActivity.class, open).setup().get();
        String texts = AppDriver.texts(shown);
        // The message joins the user's nickname and the medicine name; the screen texts are passed
        // as the failure message so a mismatch shows what was there.
        assertTrue(texts, texts.contains("老李,该阿司匹林了"));
        assertTrue(texts, texts.contains("1片"));
    }

    /** From the list: the reminder opens read-only, the edit icon unlocks it, the name is changed and saved. */
    /** The tool 提醒管理, then a tap on its first reminder. */
    private AddReminderActivity openFirstReminder() {
        ReminderListActivity list = openList();
        ListView lv = (ListView) list.findViewById(R.id.smlv_reminder_list);
        // Row 0's view comes straight from the adapter and is handed to performItemClick with
        // position and id 0.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        return AppDriver.follow(list);
    }

    /**
     * Opens the first reminder, checks it is read-only, unlocks editing, renames it and, if asked,
     * drops a time and moves the remaining one a row later, then saves and waits for the screen to
     * close.
     */
    private void editFirstReminder(String newName, boolean oneTimeLater) {
        final AddReminderActivity view = openFirstReminder();
        EditText name = (EditText) view.findViewById(R.id.editText_remind_name);
        // Assumes the first reminder is the one createMedicineReminder made.
        assertEquals("早晚药", name.getText().toString());
        dragOneItemUp(view.findViewById(R.id.kWheelView1)); // read-only: the wheel stays

        view.findViewById(R.id.imageView_editremind).performClick();
        name.setText(newName);
        if (oneTimeLater) {
            // Reducing the count leaves one time; with one row per 30 minutes the drag turns 08:30
            // into 09:00, the value the edit test expects.
            view.findViewById(R.id.text_reducetimes).performClick();
            dragOneItemUp(view.findViewById(R.id.kWheelView1));
        }
        view.findViewById(R.id.imageView_saveremind).performClick();
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return view.isFinishing();
            }
        });
    }

    private List<Integer> alarmCodes() {
        // Request codes of the scheduled alarms' pending intents, in schedule order; the tests
        // compare them to tell new alarms from old ones.
        List<Integer> codes = new java.util.ArrayList<Integer>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
            codes.add(shadowOf(a.operation).getRequestCode());
        }
        return codes;
    }

    @Test
    public void aReminderIsViewedThenEditedAndItsAlarmsReplaced() throws Exception {
        createMedicineReminder("早晚药", "阿司匹林");
        List<Integer> before = alarmCodes();
        editFirstReminder("午药", true);

        assertEquals(1, rows().size());
        assertEquals("午药", rows().get(0).getReminderName());
        assertEquals("09:00", rows().get(0).getTimearray());
        assertEquals("午药", serverReminders().getJSONObject(0).getString("name"));
        List<Integer> after = alarmCodes();
        assertEquals(1, after.size());
        // No code survives from before: the edit cancels the old alarms and schedules the new one
        // under a fresh request code.
        assertTrue(!before.contains(after.get(0)));
    }

    @Test
    public void anEditAddsATimeToTheRemindersOwnCount() throws Exception {
        createMedicineReminder("早晚药", "阿司匹林"); // twice a day
        final AddReminderActivity view = openFirstReminder();
        view.findViewById(R.id.imageView_editremind).performClick();
        view.findViewById(R.id.text_addtimes).performClick();
        // The times field goes from 2 to 3, counting from the reminder's own two times.
        assertEquals("3", ((EditText) view.findViewById(R.id.editText_remind_times)).getText().toString());
        view.findViewById(R.id.imageView_saveremind).performClick();
        AppDriver.waitFor(view::isFinishing);
        assertEquals(3, rows().get(0).getTimes());
    }

    @Test
    public void aReminderIsDeletedOnlineAtOnceAndOfflineFlaggedForTheSync() throws Exception {
        createMedicineReminder("早药", "阿司匹林");
        createMedicineReminder("晚药", "硝苯地平");

        // swipe menu 删除 while the server answers
        ReminderListActivity list = openList();
        // Position 0 with menu index 1 is the delete action here; the dialog's positive button
        // confirms it.
        list.onMenuItemClick(0, null, 1);
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return rows().size() == 1 && alarms().size() == 2; // the worker cancels the alarms after the row
            }
        });
        // The server keeps one reminder, and the two remaining alarms are those of the reminder
        // still saved.
        assertEquals(1, serverReminders().length());
        assertEquals(2, alarms().size());

        // the delete icon of the reminder screen while the server is gone
        AppDriver.stopServer();
        ListView lv = (ListView) list.findViewById(R.id.smlv_reminder_list);
        AppDriver.run(200);
        // Reopened so the rows come from the database after the first delete.
        list = openList();
        lv = (ListView) list.findViewById(R.id.smlv_reminder_list);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        AddReminderActivity view = AppDriver.follow(list);
        // The delete icon on the reminder's own screen, confirmed in its dialog, with no server to
        // answer.
        view.findViewById(R.id.imageView_deleteremind).performClick();
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return rows().isEmpty() && alarms().isEmpty(); // the worker cancels the alarms after the row
            }
        });
        // With the server down, the delete is kept as one DELETE entry in the offline table for a
        // later sync.
        assertEquals(1, DBManager.getInstance(app).queryOfflineReminder(DBManager.OfflineType.DELETE).size());
    }

    @Test
    public void aRebootRearmsTheAlarmsAndKeepsAnOfflineEdit() throws Exception {
        createMedicineReminder("早晚药", "阿司匹林");
        // The server is stopped before the edit, so it is saved only locally; with oneTimeLater
        // false both times stay.
        AppDriver.stopServer();
        editFirstReminder("改过的药", false); // saved locally, flagged for the sync
        // Codes of the alarms armed after the edit, which the reboot must replace.
        List<Integer> before = alarmCodes();

        // Cleared so the next started service read below is the one the boot broadcast starts.
        shadowOf(app).clearStartedServices();
        // setPackage limits delivery of the boot broadcast to the app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        AppDriver.run(0);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ResetReminderServiece.class.getName(), start.getComponent().getClassName());
        // Built from the started intent and given one start command with flags 0 and start id 1.
        Robolectric.buildService(ResetReminderServiece.class, start).create().startCommand(0, 1);
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                List<Integer> now = alarmCodes();
                // Two alarms again and neither with an old request code, so both were armed
                // afresh.
                return now.size() == 2 && !now.contains(before.get(0)) && !now.contains(before.get(1));
            }
        });
        List<ReminderBean> waiting = DBManager.getInstance(app).queryOfflineReminder(DBManager.OfflineType.UPDATE);
        assertEquals(1, waiting.size());
        // The renamed reminder is still waiting to be sent: the reboot did not drop the offline
        // edit.
        assertEquals("改过的药", waiting.get(0).getReminderName());
    }

    private static MedicineSelectActivity openMedicines(Activity add) {
        // Opens the picker from the add screen and waits until its medicine list has an adapter.
        add.findViewById(R.id.text_select_medicine).performClick();
        final MedicineSelectActivity pick = AppDriver.follow(add);
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return ((ListView) pick.findViewById(R.id.k_medicine_list)).getAdapter() != null;
            }
        });
        return pick;
    }

    @Test
    public void aMedicineTypedWhenTheListFailedToLoadLeavesThePickerOpen() {
        Activity list = openList();
        list.findViewById(R.id.iv_add_remind).performClick();
        AddReminderActivity add = AppDriver.follow(list);
        // Stopped after the add screen opens, so only the picker's medicine list fails to load.
        AppDriver.stopServer();
        add.findViewById(R.id.text_select_medicine).performClick();
        MedicineSelectActivity pick = AppDriver.follow(add);
        AppDriver.run(300);
        ((EditText) pick.findViewById(R.id.et_search)).setText("硝苯");
        assertTrue(!pick.isFinishing());
    }

    /** Confirms the picker and hands its result back; returns the id picked. */
    private static long pickAndConfirm(Activity add, MedicineSelectActivity pick) {
        // Robolectric does not hand a finished activity's result back on its own, so it is passed
        // to the add screen here; the id is read from selectedMedicineId, -1 if absent.
        pick.findViewById(R.id.k_header_iv_confirm).performClick();
        shadowOf(add).receiveResult(pick.getIntent(),
                shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        return shadowOf(pick).getResultIntent().getLongExtra("selectedMedicineId", -1);
    }

    @Test
    public void aMedicineIsPickedFromTheServersListOrCreatedFromTheSearch() throws Exception {
        Activity list = openList();
        list.findViewById(R.id.iv_add_remind).performClick();
        final AddReminderActivity add = AppDriver.follow(list);
        MedicineSelectActivity pick = openMedicines(add);

        // a search with no match offers the typed name; its header creates the medicine, picked when confirmed
        ((EditText) pick.findViewById(R.id.et_search)).setText("吲达帕胺");
        ListView addnew = (ListView) pick.findViewById(R.id.listView_addnew);
        addnew.performItemClick(addnew.getAdapter().getView(0, null, addnew), 0, 0);
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                // The toast text is the sign that the creation has answered.
                return "添加药品成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        long picked = pickAndConfirm(add, pick);
        // The server's medicine list must pair the picked id with the new name, which ties the
        // confirmed pick to the medicine just created.
        assertTrue(AppDriver.http("GET", "/service/medicine/get-medicines?token=" + NetUtils.getToken(), null)
                .contains("\"id\":" + picked + ",\"medicineName\":\"吲达帕胺\""));
        assertEquals("吲达帕胺", ((EditText) add.findViewById(R.id.editText_remind_medicine)).getText().toString());

        // a search that matches, then the list row picked and confirmed
        pick = openMedicines(add);
        ListView lv = (ListView) pick.findViewById(R.id.k_medicine_list);
        // Row 4 is passed as both position and id; the drugId of 5 checked at the end is expected
        // to be this medicine's id.
        lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 4);
        pickAndConfirm(add, pick);
        assertEquals("阿司匹林肠溶片", ((EditText) add.findViewById(R.id.editText_remind_medicine)).getText().toString());

        ((EditText) add.findViewById(R.id.editText_remind_name)).setText("晚药");
        ((EditText) add.findViewById(R.id.editText_inputDoseage)).setText("1片");
        // Saved with only name, medicine and dose filled in, everything else at its defaults.
        add.findViewById(R.id.imageView_saveremind).performClick();
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return add.isFinishing();
            }
        });
        // The server reminder carries the id of the last medicine picked, not of the one created
        // first.
        assertEquals(5, serverReminders().getJSONObject(0).getInt("drugId"));
    }

    @Test
    public void theTaskHistoryListsSavedAndFiredRemindersAndDeletesAll() {
        createMedicineReminder("早晚药", "阿司匹林");
        // Only the first of the two alarms is fired, so the history holds the row from the save
        // and one fired row.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        AppDriver.run(0);

        Activity history = AppDriver.open(HistoricalTaskActivity.class, null);
        String texts = AppDriver.texts(history);
        assertTrue(texts, texts.contains("阿司匹林"));
        assertTrue(texts, texts.contains("完成"));
        // Delete-all, confirmed in its dialog, must empty both the stored history and the screen.
        history.findViewById(R.id.text_hostory_delete).performClick();
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(0);
        assertTrue(DBManager.getInstance(app).queyHostory().isEmpty());
        assertTrue(!AppDriver.texts(history).contains("阿司匹林"));
    }

    @Test
    public void aReminderWithoutANameIsNotSaved() {
        Activity list = openList();
        list.findViewById(R.id.iv_add_remind).performClick();
        AddReminderActivity add = AppDriver.follow(list);
        // With the name empty, save is refused with the 请输入名字 toast, leaving no row and no alarm.
        add.findViewById(R.id.imageView_saveremind).performClick();
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        assertTrue(alarms().isEmpty());
    }
}
