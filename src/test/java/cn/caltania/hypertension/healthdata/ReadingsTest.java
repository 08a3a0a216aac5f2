/*
 * Checks how blood-pressure readings move through the app: the add screen in typed and wheel mode,
 * saving to the local database and to the local HTTP server started by AppDriver, the history
 * tree, the trend charts and the home tab's figures. Each test first resets statics that outlive a
 * single test, then logs in through the UI or stays logged out. It adds readings with openAdd,
 * type or pick, and save, then compares screen text, server JSON from serverReadings and single
 * database rows from one. Charts and popups that are not reachable through the screen's view tree
 * are read by reflection on their private fields.
 */
package cn.caltania.hypertension.healthdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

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

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.AddBloodPressureActivity;
import cn.caltania.hypertension.activity.BatchImportActivity;
import cn.caltania.hypertension.db.DBHelper;
import cn.caltania.hypertension.frame.tab.BloodPressureActivity;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.frame.tab.TabHostActivity;
import cn.caltania.hypertension.healthdata.kline.entity.BPEntity;
import cn.caltania.hypertension.healthdata.view.kchart.SlipCandleStickChart;
import cn.caltania.hypertension.services.SyncFamilyMebService;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

/** Blood-pressure readings: added by hand, edited, the history tree, the trend charts, the home figures. */
@RunWith(HypertensionTestRunner.class)
public class ReadingsTest {

    /**
     * Every test that logs in uses this phone number, so registerUser and logIn refer to the same
     * account.
     */
    public static final String MOBILE = "13800000071";

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        resetStatics();
        AppDriver.launchedBefore();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /** Statics that outlive one test: the shared DB manager and the history screen's state. */
    public static void resetStatics() throws Exception {
        // AppDriver.freshApp runs first, before the screen statics are cleared; those statics
        // would otherwise carry a chosen family, chart track or tab into the next test.
        AppDriver.freshApp();
        HealthDataActivity.familyId = null;
        BloodPressureActivity.track = 0;
        TabHostActivity.radio = 1;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void aReadingTypedOnTheHomeTabIsPostedAndStoredAsUploaded() throws Exception {
        // Registers the user, logs in and opens a separate home-tab activity on which the add
        // button can be clicked.
        Activity home = logInHome();
        AddBloodPressureActivity add = openAdd(tab(home));
        type(add, "135", "85", "72");
        ((EditText) add.findViewById(R.id.et_weight)).setText("61.5");
        ((EditText) add.findViewById(R.id.et_note)).setText("饭后");
        save(add);

        // An empty familyID asks the server for the user's own readings; the one just saved is
        // expected at index 0.
        JSONObject posted = serverReadings("").getJSONObject(0);
        assertEquals(135, posted.getInt("sbp"));
        assertEquals(61.5, posted.getDouble("weight"), 0.01);
        assertEquals("饭后", posted.getString("note"));
        // The local row stores the server's id as hId and isUpload 1, and a logged-in user's own
        // reading uses the user id as family_id.
        assertEquals(posted.getInt("id") + "|135|85|72|1|" + LoginUtil.getCurrentUserId(),
                one("select hId, sbp, dbp, pulse, isUpload, family_id from HealthRecord"));
    }

    @Test
    public void aWrongOrEmptyValueIsRefusedWithTheToastAndNothingIsSaved() throws Exception {
        Activity home = logInHome();
        AddBloodPressureActivity add = openAdd(tab(home));
        // A systolic value of 80 below a diastolic of 90 is refused before the empty-field check
        // runs.
        type(add, "80", "90", "70");
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowToast.showedToast("高压值应大于低压值！"));
        type(add, "", "90", "70");
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowToast.showedToast("请输入收缩压（高压）值"));
        AppDriver.run(300);
        assertFalse(add.isFinishing());
        // Neither refused save may leave a row, and the add screen stays open.
        assertEquals("0", one("select count(*) from HealthRecord"));
    }

    @Test
    public void aReadingPickedOnTheWheelsIsKeptOnThePhoneWhenLoggedOut() {
        // false switches the add screen from typed fields to picker wheels.
        SharedPreferencesUtil.savePressureInputMode(app(), false);
        Activity home = AppDriver.open(HypertensionHosActivity.class, null);
        AddBloodPressureActivity add = openAdd(tab(home));
        // Saving before any wheel has been turned is refused with the toast.
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowToast.showedToast("请选择血压值"));
        pick(add, R.id.tv_bp, R.id.double_num_picker_1, 146, R.id.double_num_picker_2, 92);
        pick(add, R.id.tv_heartbeat, R.id.single_num_picker, 81, 0, 0);
        // The weight wheels give whole kilos and tenths, so 70 and 5 are stored as 70.5.
        pick(add, R.id.tv_weight, R.id.double_num_picker_1, 70, R.id.double_num_picker_2, 5);
        assertEquals("146 / 92 mmHg", text(add, R.id.tv_bp));
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowToast.showedToast("保存成功"));
        // Logged out, the reading is kept only on the phone: family_id -1000 and isUpload 0.
        assertEquals("146|92|81|70.5|-1000|0",
                one("select sbp, dbp, pulse, weight, family_id, isUpload from HealthRecord"));
    }

    @Test
    public void readingsOfTwoDaysShowInTheTreeAndInBothCharts() throws Exception {
        Activity home = logInHome();
        AddBloodPressureActivity add = openAdd(tab(home));
        type(add, "120", "80", "70");
        // The first reading is dated yesterday, so the tree and the charts get two separate days.
        pickDate(add, daysAgo(1));
        save(add);
        add = openAdd(tab(home));
        type(add, "140", "90", "80");
        save(add);

        home.findViewById(R.id.k_btn_hypertension_host_title_right_two).performClick();
        HealthDataActivity history = AppDriver.follow(home);
        List<String> rows = rows(history); // month, day, reading; newest first
        // The day header is built from daysAgo(0): characters 5–7 are the two-digit month and the
        // rest is the two-digit day, matching the row text.
        int today = rows.indexOf(daysAgo(0).substring(5, 7) + "月" + daysAgo(0).substring(8) + "日\n▼\n");
        assertTrue(rows.get(today + 1).contains("140/90mmHg"));
        // Yesterday's reading sits at +3 after yesterday's header, or at +4 when yesterday falls
        // in the previous month and a month row comes between the days.
        assertTrue(rows.get(today + 3).contains("120/80mmHg") || rows.get(today + 4).contains("120/80mmHg"));

        history.findViewById(R.id.health_data_group_2).performClick();
        // This view has one chart point per reading, and the label text carries spaces around its
        // number.
        assertEquals("2 条记录 ", text(history, R.id.chart_one_data_total));
        List<BPEntity> perReading = chartData(history, R.id.partchart);
        assertEquals(70, perReading.get(0).getMinPulse()); // oldest first, heart rate min = max = avg
        View bp = history.findViewById(R.id.chart_blood_two);
        // A down and an up at the chart's right edge, x = width − 1, select the last of the two
        // points, index 1.
        bp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bp.getWidth() - 1, 50, 0));
        bp.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, bp.getWidth() - 1, 50, 0));
        assertEquals(1, field(bp, "cursorIndex")); // the tapped reading, in both linked charts
        assertEquals(1, field(history.findViewById(R.id.partchart), "cursorIndex"));
        history.findViewById(R.id.k_chart_day).performClick();
        // The per-day view shows its own label, with no spaces, and one point per day, oldest
        // first, so index 1 is today with systolic 140.
        assertEquals("2条记录", text(history, R.id.chart_one_data_total));
        List<BPEntity> perDay = chartData(history, R.id.chart_blood_two);
        assertEquals(2, perDay.size());
        assertEquals(daysAgo(1), perDay.get(0).getTime());
        assertEquals(140, perDay.get(1).getS_high());
    }

    @Test
    public void aReadingAddedWhileViewingAMemberIsTheMembersAndStaysSoWhenEdited() throws Exception {
        Activity home = logInHome();
        // Creates the member on the server and runs the member sync so the app knows the member
        // before the history screen opens.
        String member = addMember("小明");
        AddBloodPressureActivity add = openAdd(tab(home));
        type(add, "130", "85", "70");
        // Saved before any member is chosen, this reading is the user's own; the member's count
        // below must therefore be 0.
        save(add);

        home.findViewById(R.id.k_btn_hypertension_host_title_right_two).performClick();
        HealthDataActivity history = AppDriver.follow(home);
        history.findViewById(R.id.health_data_group_2).performClick();
        history.findViewById(R.id.k_chart_day).performClick();
        assertEquals("1条记录", text(history, R.id.chart_one_data_total));
        history.findViewById(R.id.k_health_data_title_w).performClick();
        ListView members = (ListView) popup(history, "popView").findViewById(R.id.k_health_pop_list_view);
        // Picks the second row of the member popup's list, which is expected to be the member just
        // added.
        members.performItemClick(null, 1, 1);
        assertEquals("小明", text(history, R.id.k_health_data_title_tv));
        assertEquals("0条记录", text(history, R.id.chart_one_data_total)); // the member has none yet

        // Adding from the history screen while the member is shown makes the new reading the
        // member's, on the server and in the local row.
        history.findViewById(R.id.k_health_data_title_add_data).performClick();
        add = AppDriver.follow(history);
        type(add, "150", "95", "88");
        save(add);
        JSONObject posted = serverReadings(member).getJSONObject(0);
        assertEquals(150, posted.getInt("sbp"));
        assertEquals(member, one("select family_id from HealthRecord where sbp = 150"));

        history.findViewById(R.id.k_health_data_title_w).performClick();
        // Choosing the member again shows the tree with the member's reading at index 2, after the
        // month and day rows.
        members.performItemClick(null, 1, 1);
        ListView tree = (ListView) history.findViewById(R.id.k_tree_list_view);
        // Tapping the reading row opens the add screen filled with that reading for editing.
        tree.getAdapter().getView(2, null, tree).performClick();
        add = AppDriver.follow(history);
        assertEquals("150", ((EditText) add.findViewById(R.id.et_bp)).getText().toString());
        type(add, "145", "95", "88");
        save(add);

        // The edit must change the server's record in place: still one record, now with systolic
        // 145.
        JSONArray now = serverReadings(member);
        assertEquals(1, now.length());
        assertEquals(145, now.getJSONObject(0).getInt("sbp"));
        assertEquals(now.getJSONObject(0).getInt("id") + "|" + member + "|1",
                one("select hId, family_id, isUpload from HealthRecord where sbp = 145"));
        // Locally the edit also leaves a single row for the member, with the server id and
        // isUpload 1.
        assertEquals("1", one("select count(*) from HealthRecord where family_id = ?", member));
    }

    @Test
    public void aMemberChosenInTheHistoryStaysChosenWhenTheScreenComesBack() throws Exception {
        Activity home = logInHome();
        addMember("小明");
        AddBloodPressureActivity add = openAdd(tab(home));
        type(add, "118", "76", "70");
        save(add); // the user's own reading
        home.findViewById(R.id.k_btn_hypertension_host_title_right_two).performClick();
        // Built through an ActivityController rather than follow, so the test can run the screen's
        // lifecycle steps one by one.
        ActivityController<HealthDataActivity> history =
                Robolectric.buildActivity(HealthDataActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        history.get().findViewById(R.id.k_health_data_title_w).performClick();
        ((ListView) popup(history.get(), "popView").findViewById(R.id.k_health_pop_list_view)).performItemClick(null, 1, 1);
        // The member chosen before the screen went to the background must still be shown after it
        // comes back.
        history.pause().stop().restart().start().resume(); // back from a screen opened here
        assertEquals("小明", text(history.get(), R.id.k_health_data_title_tv));
        // The user's own 118/76 reading must not appear in the member's tree.
        assertFalse(rows(history.get()).toString().contains("118/76mmHg"));
    }

    @Test
    public void aTypedDateRangeEndsOnItsLastDayAndStaysSoOnEachConfirm() throws Exception {
        // Both readings are dated in the previous month, so the range and the three-month choice
        // cover them.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        String ym = new SimpleDateFormat("yyyy-MM").format(month.getTime());
        Activity home = AppDriver.open(HypertensionHosActivity.class, null);
        for (String day : new String[]{"05", "20"}) {  // logged out: kept on the phone only
            AddBloodPressureActivity add = openAdd(tab(home));
            type(add, "125", "82", "70");
            pickDate(add, ym + "-" + day);
            add.findViewById(R.id.btn_save).performClick();
            // Logged out, the save finishes at once, with no server call to wait for.
            assertTrue(add.isFinishing());
        }
        assertEquals("-1000", one("select distinct family_id from HealthRecord"));

        home.findViewById(R.id.k_btn_hypertension_host_title_right_two).performClick();
        HealthDataActivity history = AppDriver.follow(home);
        history.findViewById(R.id.k_health_data_title_date_time).performClick();
        View pop = popup(history, "datePopView");
        // The three-month choice covers both readings: one month row, two day rows and two reading
        // rows give five.
        pop.findViewById(R.id.k_health_three_month).performClick();
        pop.findViewById(R.id.k_btn_true).performClick();
        assertEquals(5, rows(history).size()); // the month, two days and their readings
        int[] fields = {R.id.k_health_data_from_year, R.id.k_health_data_from_month, R.id.k_health_data_from_day,
                R.id.k_health_data_to_year, R.id.k_health_data_to_month, R.id.k_health_data_to_day};
        // The range runs from the 1st to the 5th of that month, so only the 5th's reading falls
        // inside it, and only if the end day is inclusive.
        String[] range = {ym.substring(0, 4), ym.substring(5), "01", ym.substring(0, 4), ym.substring(5), "05"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) pop.findViewById(fields[i])).setText(range[i]);
        }
        pop.findViewById(R.id.k_btn_true).performClick();
        assertEquals(3, rows(history).size()); // the month, the 5th and its reading
        // Confirming the same range again must leave the end day at "05" and the rows unchanged.
        pop.findViewById(R.id.k_btn_true).performClick();
        assertEquals("05", ((EditText) pop.findViewById(R.id.k_health_data_to_day)).getText().toString());
        assertEquals(3, rows(history).size());
        ((EditText) pop.findViewById(R.id.k_health_data_from_day)).setText("5"); // typed without its zero
        pop.findViewById(R.id.k_btn_true).performClick();
        assertEquals(3, rows(history).size());
    }

    @Test
    public void batchImportOpensFromTheAddScreenAndGoesBack() throws Exception {
        Activity home = logInHome();
        AddBloodPressureActivity add = openAdd(tab(home));
        add.findViewById(R.id.tv_import).performClick();
        // The import screen opens from the add screen; its return button finishes it.
        BatchImportActivity batch = AppDriver.follow(add);
        assertEquals("批量导入", text(batch, R.id.k_hypertension_header_title));
        batch.findViewById(R.id.k_hypertension_header_return).performClick();
        assertTrue(batch.isFinishing());
    }

    @Test
    public void theHomeCardsShowTheWeeksReadingsFetchedOnTheFirstLogin() throws Exception {
        AppDriver.registerUser(MOBILE, "secret7", "老张");
        String token = new JSONObject(AppDriver.http("POST", "/service/user/login", "userName=" + MOBILE
                + "&password=secret7")).getString("token");
        // Three readings, three, two and one days old, are placed on the server before the app's
        // first login, so the home tab has to fetch them.
        postReading(token, "", "150", "95", daysAgo(3) + " 08:00:00");
        postReading(token, "", "118", "76", daysAgo(2) + " 08:00:00");
        postReading(token, "", "132", "84", daysAgo(1) + " 08:00:00");
        Activity tab = tab(logInHome0());
        // The figures arrive asynchronously after the login, so the test waits until the maximum
        // shows 150 before reading the others.
        AppDriver.waitFor(() -> text(tab, R.id.max_value_blood).startsWith("150"));
        assertEquals("132/84mmHg", text(tab, R.id.new_data_blood));
        assertEquals("正常高值", text(tab, R.id.new_data_date));
        assertEquals("118/76mmHg", text(tab, R.id.min_blood_value));
        // Average: (150+118+132)/3 = 133.33, shown as 133; (95+76+84)/3 = 85.
        assertEquals("133/85mmHg", text(tab, R.id.avg_blood));
        // Two of the three are expected to count as normal, all but 150/95.
        assertEquals("最近7天录入数据：3条;正常值:2条。", text(tab, R.id.k_tv_hypertension_normal_data));
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Activity logInHome() throws Exception {
        AppDriver.registerUser(MOBILE, "secret7", "老张");
        return logInHome0();
    }

    /** Logs in, runs the member sync the login starts, and opens the main screen. */
    public static Activity logInHome0() {
        // logIn returns a screen whose next started activity is the main screen; follow returns
        // that screen.
        Activity home = AppDriver.follow(AppDriver.logIn(MOBILE, "secret7"));
        drainStarted();
        return home;
    }

    public static void drainStarted() {
        // Takes every queued started intent off the application's list, so a later follow or
        // getNextStartedActivity sees only starts made after this call.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the login screen opens the main screen twice
        }
    }

    /** The home tab, as the main screen starts it in its tab host. */
    public static Activity tab(Activity home) {
        // A separate instance of the home-tab activity, built from an intent naming it, gives
        // direct access to the add button and the home figures.
        return AppDriver.open(BloodPressureActivity.class, new android.content.Intent(home, BloodPressureActivity.class));
    }

    public static AddBloodPressureActivity openAdd(Activity tab) {
        tab.findViewById(R.id.btn_add_pressure).performClick();
        // drainStarted then clears other starts queued by the click, so later follows find the
        // right screen.
        AddBloodPressureActivity add = AppDriver.follow(tab);
        drainStarted();
        return add;
    }

    /**
     * Empty strings are set as given, which lets a test check the empty-field refusal.
     */
    public static void type(Activity add, String sbp, String dbp, String pulse) {
        ((EditText) add.findViewById(R.id.et_bp)).setText(sbp);
        ((EditText) add.findViewById(R.id.et_dp)).setText(dbp);
        ((EditText) add.findViewById(R.id.et_heartbeat)).setText(pulse);
    }

    /** Picks the date in the wheel dialog, as a user taps the date field. */
    private static void pickDate(Activity add, String yyyyMMdd) {
        // The date field opens a dialog holding a DatePicker, which AppDriver.dialog returns.
        add.findViewById(R.id.tv_date).performClick();
        android.app.Dialog dialog = AppDriver.dialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(Integer.parseInt(yyyyMMdd.substring(0, 4)),
                Integer.parseInt(yyyyMMdd.substring(5, 7)) - 1, Integer.parseInt(yyyyMMdd.substring(8)));
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /** Taps a picker field and turns the wheels of the dialog it opens. */
    private static void pick(Activity add, int field, int wheel1, int value1, int wheel2, int value2) {
        add.findViewById(field).performClick();
        android.app.Dialog dialog = AppDriver.dialog();
        ((NumberPicker) dialog.findViewById(wheel1)).setValue(value1);
        // A wheel2 of 0 means the dialog has a single wheel, as for the heart rate.
        if (wheel2 != 0) {
            ((NumberPicker) dialog.findViewById(wheel2)).setValue(value2);
        }
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    public static void save(final Activity add) {
        // With a login, saving posts to the server before the screen finishes, so the test waits
        // for isFinishing instead of checking it straight away.
        add.findViewById(R.id.btn_save).performClick();
        AppDriver.waitFor(add::isFinishing);
        drainStarted();
    }

    public static String addMember(String name) throws Exception {
        // The server returns the new member's familyId, which tests then use as the family_id in
        // queries.
        String id = new JSONObject(AppDriver.http("POST", "/service/family/add-member?token=" + LoginUtil.getToken(),
                "familyName=" + java.net.URLEncoder.encode(name, "UTF-8"))).getString("familyId");
        android.content.Intent sync = new android.content.Intent(app(), SyncFamilyMebService.class);
        // Runs the member sync service's work on the test thread, so the member list is up to date
        // when addMember returns.
        org.robolectric.Robolectric.buildIntentService(SyncFamilyMebService.class, sync).create().handleIntent();
        return id;
    }

    public static void postReading(String token, String familyID, String sbp, String dbp, String time) throws Exception {
        // Pulse is always 70 and measureType 1; the time is URL-encoded because it contains a
        // space and colons.
        AppDriver.http("POST", "/service/health/add-record?token=" + token, "familyID=" + familyID + "&sbp=" + sbp
                + "&dbp=" + dbp + "&pulse=70&measureType=1&measureTime=" + java.net.URLEncoder.encode(time, "UTF-8"));
    }

    public static JSONArray serverReadings(String familyID) throws Exception {
        // An empty familyID returns the user's own records, and a member id returns that member's.
        return new JSONObject(AppDriver.http("GET", "/service/health/get-records?token=" + LoginUtil.getToken()
                + "&familyID=" + familyID, null)).getJSONArray("records");
    }

    /** The first row of a query on the app's database, its columns joined by "|". */
    public static String one(String sql, String... args) {
        // Values are bound from args, and every column is read with getString, so numbers come
        // back as text, for example "146|92|81|70.5|-1000|0".
        Cursor c = new DBHelper(app()).getReadableDatabase().rawQuery(sql, args);
        try {
            // An empty result gives null, not an empty string.
            if (!c.moveToFirst()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            return sb.toString();
        } finally {
            // The cursor is closed in finally, so a failing read does not leave it open.
            c.close();
        }
    }

    public static String daysAgo(int days) {
        // 86400000L keeps the product in long: as an int, 25 days × 86,400,000 = 2,160,000,000
        // would pass Integer.MAX_VALUE.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows of the history tree as the user sees them, one string each. */
    private static List<String> rows(Activity history) {
        // The adapter count covers every row of the tree; getView builds each one afresh, so rows
        // that are off screen are read too.
        ListView tree = (ListView) history.findViewById(R.id.k_tree_list_view);
        ListAdapter adapter = tree.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(AppDriver.texts(adapter.getView(i, null, tree)));
        }
        return rows;
    }

    /** A popup's content, which lives outside the screen's view tree. */
    private static View popup(Activity history, String field) throws Exception {
        // Reads the screen's private field that holds the popup's root view, since findViewById on
        // the activity does not reach it.
        Field f = HealthDataActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (View) f.get(history);
    }

    private static Object field(View chart, String name) throws Exception {
        // cursorIndex is the private field that holds the chart's selected point, so both linked
        // charts can be checked after one tap.
        Field f = SlipCandleStickChart.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(chart);
    }

    @SuppressWarnings("unchecked")
    private static List<BPEntity> chartData(Activity history, int id) throws Exception {
        // ohlcData is the chart's private list of points, oldest first, as the assertions on index
        // 0 and 1 depend on.
        Field f = SlipCandleStickChart.class.getDeclaredField("ohlcData");
        f.setAccessible(true);
        return (List<BPEntity>) f.get(history.findViewById(id));
    }
}
