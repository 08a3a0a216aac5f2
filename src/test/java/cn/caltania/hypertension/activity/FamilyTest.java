/*
 * Tests the family member screens against a local server. Each test starts from a fresh app with a
 * registered account, drives the screens by taps and typing, and checks both what they show and
 * what the server's member list holds. The helpers wait for asynchronous results instead of
 * sleeping: list waits for a non-empty adapter, waitForScreen waits for the next started activity,
 * and runStartedService runs a queued sync service by hand. The last test seeds the server through
 * plain HTTP under a second session, then checks that the list shows the new data only after both
 * sync services have run.
 */
package cn.caltania.hypertension.activity;

import static cn.caltania.hypertension.AppDriver.tap;
import static cn.caltania.hypertension.AppDriver.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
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
import cn.caltania.hypertension.services.SyncFamilyMebService;
import cn.caltania.hypertension.services.SyncHealthRecordService;

/** Family members: added, edited, listed with their reading counts, deleted; the sync after login. */
@RunWith(HypertensionTestRunner.class)
public class FamilyTest {

    /**
     * The account phone number; setUp registers it, and every test logs in with it and the
     * password secret1.
     */
    private static final String MOBILE = "13800000031";

    @Before
    public void setUp() throws Exception {
        // The app state is reset before the server starts, and the user is registered only once
        // the server is up.
        AppDriver.freshApp();
        AppDriver.launchedBefore();
        AppDriver.startServer();
        AppDriver.registerUser(MOBILE, "secret1", "老孙");
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /** Logs in through the login screen and leaves the main screen it opened. */
    private static void logIn() {
        AppDriver.logIn(MOBILE, "secret1");
        AppDriver.run(500);
        // Drains every started-activity intent the login left queued, so a later follow or
        // getNextStartedActivity sees only screens started afterwards; the loop condition does the
        // work.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main screen that the login opened
        }
    }



    private static ListView list(Activity familyList) {
        final ListView list = (ListView) familyList.findViewById(R.id.k_messages);
        // The adapter is filled asynchronously. Waiting for at least one row only proves the
        // account's own row has arrived, so later counts are checked separately.
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // Robolectric does not create list rows on its own; populateItems builds the child views
        // that swipeMenu and AppDriver.texts read.
        shadowOf(list).populateItems();
        return list;
    }

    /** Swipes a row open and taps its menu item (0 编辑, 1 删除). */
    private static void swipeMenu(ListView list, int row, int item) {
        // Each row is a ViewGroup whose child 1 holds the menu buttons, so row is a child index
        // among the created views, not an adapter position.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1);
        menu.getChildAt(item).performClick();
    }

    private static void waitForScreen(final Activity from) {
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                // peek rather than get leaves the intent in place for the AppDriver.follow that
                // comes next.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
    }

    /** Runs the intent service that the app started, as the system would. */
    private static void runStartedService(Class<? extends IntentService> type) throws Exception {
        // Only the first intent whose class name matches is run. If none matches, the method fails
        // with an AssertionError naming the service.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                IntentService service = Robolectric.buildService(type, intent).create().get();
                // onHandleIntent is protected, so it is reached through reflection and invoked on
                // a service built with that same intent.
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
                return;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static JSONArray serverMembers(String token) throws Exception {
        // The records array holds the account's members but not the account itself, so after the
        // last member is deleted its length is 0.
        return new JSONObject(AppDriver.http("GET", "/service/family/get-members?token=" + token, null))
                .getJSONArray("records");
    }

    private static String token() {
        // The token from the app's own login, so server reads use the same session the screens
        // used.
        return KApplication.getSharedApplication().getLoginInfo().token;
    }

    @Test
    public void aMemberIsAddedEditedListedOpenedAndDeleted() throws Exception {
        logIn();
        Activity home = AppDriver.open(HypertensionHosActivity.class, null);
        tap(home, R.id.ll_left_menu_member_management);
        Activity family = AppDriver.follow(home);
        assertEquals(FamilyListActivity.class, family.getClass());
        // Before any member is added, the list already holds one row.
        assertEquals(1, list(family).getAdapter().getCount()); // the account itself

        tap(family, R.id.k_header_im_confirm);
        Activity add = AppDriver.follow(family);
        assertEquals(FamilyAddActivity.class, add.getClass());
        // Saving with an empty name only shows a toast and leaves the add screen open, which is
        // why typing continues into it.
        tap(add, R.id.btn_save);
        assertEquals("请输入成员名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_name, "老伴");
        type(add, R.id.et_height, "160");
        type(add, R.id.et_weight, "55");
        ((RadioButton) add.findViewById(R.id.shake_radio_one1)).setChecked(true);
        // The birthday field opens a date picker; its month is zero based, so updateDate(1950, 4,
        // 1) shows as 1950-05-01.
        tap(add, R.id.et_birthday);
        DatePickerDialog picker = (DatePickerDialog) AppDriver.dialog();
        picker.updateDate(1950, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued click handling so the field shows the chosen date before it is read.
        AppDriver.run(0);
        assertEquals("1950-05-01", ((android.widget.TextView) add.findViewById(R.id.et_birthday)).getText().toString());
        tap(add, R.id.btn_save);
        waitForScreen(add);
        assertEquals("添加成员成功", ShadowToast.getTextOfLatestToast());
        JSONObject member = serverMembers(token()).getJSONObject(0);
        assertEquals("老伴", member.getString("familyName"));
        assertEquals("1950-05-01", member.getString("birthday"));
        // The checked shake_radio_one1 reaches the server as gender 0.
        assertEquals(0, member.getInt("gender"));

        // Following from the add screen gives the reopened list, now with two rows: the account
        // and the new member.
        family = AppDriver.follow(add);
        ListView list = list(family);
        assertEquals(2, list.getAdapter().getCount());
        // A member row shows the name with 的数据 and that member's reading count, 0 for a new
        // member.
        assertTrue(AppDriver.texts(list).contains("老伴的数据\n共 0 条数据"));

        // Row 1 is the new member and menu item 0 opens the edit screen. That screen is built from
        // the captured intent rather than followed, so its controller can pause and resume it.
        swipeMenu(list, 1, 0);
        Intent opened = shadowOf(family).getNextStartedActivity();
        assertEquals(FamilyEditActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<FamilyEditActivity> editing = Robolectric.buildActivity(FamilyEditActivity.class, opened).setup();
        Activity edit = editing.get();
        assertEquals("老伴", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        type(edit, R.id.et_weight, "58");
        editing.pause().resume(); // the head photo dialog opened over it and closed
        tap(edit, R.id.btn_save);
        waitForScreen(edit);
        assertEquals("修改成员成功", ShadowToast.getTextOfLatestToast());
        // The edited weight reaches the server as a number.
        assertEquals(58, serverMembers(token()).getJSONObject(0).getInt("weight"));

        family = AppDriver.follow(edit);
        list = list(family);
        // A plain tap on the member row starts the health data screen and passes the member's
        // server id as family_id.
        shadowOf(list).performItemClick(1);
        Intent data = shadowOf(family).getNextStartedActivity();
        assertEquals(cn.caltania.hypertension.healthdata.HealthDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals(member.getLong("id"), data.getLongExtra("family_id", 0));

        // A new list screen is opened directly, because the health data screen started above is
        // never built.
        family = AppDriver.open(FamilyListActivity.class, null);
        list = list(family);
        // Menu item 1 deletes the member, but only after the AlertDialog is confirmed.
        swipeMenu(list, 1, 1);
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(0);
        final ListView shown = list;
        // Deletion finishes asynchronously; waiting for the count to fall back to one row keeps
        // the server check below from running too early.
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return shown.getAdapter().getCount() == 1;
            }
        });
        assertEquals(0, serverMembers(token()).length());
        assertFalse(AppDriver.texts(family).contains("老伴"));
    }

    @Test
    public void aMemberIsAddedFromTheAddReadingScreen() throws Exception {
        logIn();
        Activity reading = AppDriver.open(AddBloodPressureActivity.class, null);
        // A member can also be added from the add-reading screen, and saving there returns to that
        // screen rather than to the family list.
        tap(reading, R.id.iv_add_family_member);
        Activity add = AppDriver.follow(reading);
        assertEquals(FamilyAddActivity.class, add.getClass());
        type(add, R.id.et_name, "儿子");
        tap(add, R.id.btn_save);
        waitForScreen(add);
        assertEquals(AddBloodPressureActivity.class, AppDriver.follow(add).getClass());
        assertEquals("儿子", serverMembers(token()).getJSONObject(0).getString("familyName"));
    }

    @Test
    public void afterLoginTheMembersAndTheirReadingsComeDownFromTheServer() throws Exception {
        // a second phone of the same account adds a member and a reading of hers
        String other = new JSONObject(AppDriver.http("POST", "/service/user/login",
                "userName=" + MOBILE + "&password=secret1")).getString("token");
        // The member is added under a second session token, so the app's session knows nothing of
        // it until the sync services run. The familyId in the reply ties the reading to her.
        String id = new JSONObject(AppDriver.http("POST", "/service/family/add-member?token=" + other,
                "familyName=" + java.net.URLEncoder.encode("奶奶", "UTF-8")
                        + "&gender=0&height=150&weight=50&birthday=1940-01-01")).getString("familyId");
        AppDriver.http("POST", "/service/health/add-record?token=" + other,
                "sbp=150&dbp=95&pulse=70&measureType=1&familyID=" + id);

        // Logging in queues the sync services, but they stay unrun until runStartedService invokes
        // them below.
        AppDriver.logIn(MOBILE, "secret1");
        ActivityController<FamilyListActivity> family = Robolectric.buildActivity(FamilyListActivity.class).setup();
        final ListView list = list(family.get());
        assertEquals(1, list.getAdapter().getCount()); // opened before the sync ran
        // The screen is stopped around the sync and restarted afterwards, and only then is the
        // list expected to reach two rows.
        family.pause().stop();
        // Both services run on this thread in the order shown: members first, then readings.
        runStartedService(SyncFamilyMebService.class);
        runStartedService(SyncHealthRecordService.class);
        family.restart().start().resume();
        Thread.sleep(1000); // the list reloads on its own thread, and redraws meanwhile
        // the screen above it moves the list down a row's divider, as a layout pass does without measuring it again
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // Rows are built again from the reloaded adapter, so texts reads the new member's row with
        // her one reading; the assertion message shows those texts if it fails.
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(list), AppDriver.texts(list).contains("奶奶的数据\n共 1 条数据"));
    }
}
