/*
 * Tests pressure reports. Each test starts with a fresh app logged in to a newly registered
 * account and seeds readings straight into the local database. It then drives the report list and
 * its generate dialog, and checks the database, the server's report list and the detail screen.
 * Generation and deletion finish asynchronously, so confirm and the deletion test poll the local
 * report rows. Going offline clears the active network in the connectivity shadow; setOnline(true)
 * restores the network saved in setUp, and tearDown always does so. The sync service is run by
 * hand through Robolectric's intent service controller.
 */
package cn.caltania.hypertension.activity.presurereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.presurereport.bean.PressureReportItem;
import cn.caltania.hypertension.activity.presurereport.views.AnnularView;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.services.SyncPressureReportService;
import cn.caltania.hypertension.util.LoginUtil;

/** Blood-pressure reports: list, generate, open, delete, and the offline sync. */
@RunWith(HypertensionTestRunner.class)
public class ReportTest {

    /**
     * Opened for each test on the application context; readings go in and report rows come back
     * out through it.
     */
    private DBManager db;
    /**
     * Static so the static setOnline can restore it; saved in setUp before any test goes offline.
     */
    private static NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        AppDriver.startServer();
        // The shared application keeps the login flag and the family list; both are reset before
        // the new account registers and logs in.
        KApplication.getSharedApplication().setLogin(false);
        KApplication.getSharedApplication().clearAllFamilyUserList();
        AppDriver.registerUser("13800000008", "secret8", "老李");
        AppDriver.logIn("13800000008", "secret8");
        db = new DBManager(RuntimeEnvironment.getApplication());
        network = connectivity().getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        setOnline(true);
        AppDriver.stopServer();
    }

    /** The report list, opened from the side menu of the main screen. */
    private static ReportListActivity openList() {
        Activity home = AppDriver.open(HypertensionHosActivity.class, null);
        home.findViewById(R.id.ll_left_menu_pressure_report).performClick();
        return AppDriver.follow(home);
    }

    /**
     * Today minus daysAgo in yyyy-MM-dd, the form used for reading times and report periods;
     * day(0) is today.
     */
    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** The start of the 最近一个月 preset: a month and a day ago. */
    private static String monthStart() {
        // Calendar clamps the day when the earlier month is shorter, so from the 31st the month
        // step lands on that month's last day before the extra day is taken off.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private void reading(int daysAgo, String time, int sbp, int dbp, int pulse, int indicator) {
        // The date and time are joined with a space. family_id is the logged-in user's id, so the
        // readings belong to 我自己. indicator is set explicitly to the value given.
        HealthRecord r = new HealthRecord(sbp, dbp, pulse, day(daysAgo) + " " + time, "");
        r.family_id = LoginUtil.getCurrentUserId();
        r.indicator = indicator;
        db.insertHealthRecord(r);
    }

    private static AlertDialog openGenerateDialog(ReportListActivity list) {
        // ll_right opens the generate dialog; run(0) lets the dialog show before AppDriver.dialog
        // returns it.
        list.findViewById(R.id.ll_right).performClick();
        AppDriver.run(0);
        return (AlertDialog) AppDriver.dialog();
    }

    /** Taps 确定 of the generate dialog and waits for the report to be stored. */
    private List<PressureReportItem> confirm(AlertDialog dialog, final int rows) {
        // Polls until the user's stored reports number exactly rows, then runs the looper once
        // more so queued screen updates apply before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                // Report rows are looked up by the user id as a string.
                return db.getPressureReportItems("" + LoginUtil.getCurrentUserId()).size() == rows;
            }
        });
        AppDriver.run(0);
        return db.getPressureReportItems("" + LoginUtil.getCurrentUserId());
    }

    private static JSONArray serverReports() throws Exception {
        // Uses the same token the app's screens send, so the list is this account's.
        return new JSONObject(AppDriver.http("GET", "/service/report/get-reports?token=" + CommonActivity.getToken(), null))
                .getJSONArray("records");
    }

    private static void setOnline(boolean online) {
        // null makes the app see no network; the saved info brings it back online.
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void sync() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncPressureReportService.class);
        // create then handleIntent runs the sync on this thread, so its server calls are done when
        // sync returns.
        Robolectric.buildIntentService(SyncPressureReportService.class, intent).create().handleIntent();
    }

    /** The swipe menu's 删除 of the first row, then the confirmation. */
    private static void deleteFirstRow(ReportListActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.lv_pressure_report_list);
        // Measuring and laying out the list at a fixed 720 by 1200 creates its row views. findText
        // then locates the 删除 text, leading space included, and returns its parent to click.
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 1200);
        findText(lv, " 删除").performClick();
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View findText(View v, String text) {
        // Depth-first search that returns the parent of the first TextView whose text matches
        // exactly, or null when there is none.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (View) v.getParent();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> ring(Activity detail) {
        // Reads the private numbers list of the ring chart view, holding one count per reading
        // class it draws.
        return (List<Integer>) ReflectionHelpers.getField(detail.findViewById(R.id.av_pressure_chart), "numbers");
    }

    @Test
    public void aMonthReportIsGeneratedListedAndShowsTheMonthsReadings() throws Exception {
        // Three readings fall inside the month preset; the fourth, 40 days back, is before
        // monthStart and must be left out.
        reading(2, "08:30:00", 160, 100, 70, 4);
        reading(5, "15:00:00", 120, 80, 65, 1);
        reading(10, "23:00:00", 134, 88, 130, 2);
        reading(40, "09:00:00", 200, 120, 90, 5); // before the month

        ReportListActivity list = openList();
        assertTrue(AppDriver.texts(list).contains("暂无"));
        AlertDialog dialog = openGenerateDialog(list);
        // The dialog's default values make a 最近一个月 report for the account itself, as the row texts
        // below show.
        confirm(dialog, 1);
        assertFalse(dialog.isShowing());
        assertEquals("生成报告成功", ShadowToast.getTextOfLatestToast());
        String row = AppDriver.texts(list.findViewById(R.id.lv_pressure_report_list));
        assertTrue(row, row.contains("最近一个月血压报告") && row.contains("数据：我自己")
                && row.contains("时间：" + monthStart() + "到" + day(1)));
        JSONArray onServer = serverReports();
        assertEquals(1, onServer.length());
        assertEquals(monthStart(), onServer.getJSONObject(0).getString("startTime"));

        ListView lv = (ListView) list.findViewById(R.id.lv_pressure_report_list);
        // A fresh row view for position 0 is passed as the clicked view.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Activity detail = AppDriver.follow(list);
        AppDriver.run(1000);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_report_detail_pages);
        String texts = AppDriver.texts(detail);
        assertTrue(texts, texts.contains("数据条数：3条") && texts.contains("2.血压分布图"));
        assertEquals(3, ((List<?>) ReflectionHelpers.getField(detail.findViewById(R.id.mrcv_pressure_chart),
                "healthRecords")).size()); // page 2 plots the period's readings
        pager.setCurrentItem(2);
        AppDriver.run(200);
        // Average of the three in-period systolic values: (160 + 120 + 134) / 3 = 138; the maximum
        // is 160 and the minimum 120.
        assertEquals("138", ((TextView) detail.findViewById(R.id.tv_choose_average_systolic)).getText().toString());
        assertEquals("160", ((TextView) detail.findViewById(R.id.tv_choose_max_systolic)).getText().toString());
        assertEquals("120", ((TextView) detail.findViewById(R.id.tv_choose_min_systolic)).getText().toString());
        // Only the readings 2 and 5 days back fall in the last week: (160 + 120) / 2 = 140.
        assertEquals("140", ((TextView) detail.findViewById(R.id.tv_lastweek_average_systolic)).getText().toString());
        // Page index 4 holds the ring chart.
        pager.setCurrentItem(4);
        AppDriver.run(200);
        assertEquals(Arrays.asList(1, 1, 1), ring(detail)); // 理想, 正常高值, 2级
        // Away and back: the pager attaches the same page again, and its counts stay.
        pager.setCurrentItem(0);
        AppDriver.run(200);
        pager.setCurrentItem(4);
        AppDriver.run(200);
        assertEquals(Arrays.asList(1, 1, 1), ring(detail));
    }

    @Test
    public void anEndDateBeforeTheStartIsRefusedAndTheDialogStaysOpen() {
        ReportListActivity list = openList();
        AlertDialog dialog = openGenerateDialog(list);
        EditText toYear = (EditText) dialog.findViewById(R.id.et_to_date_year);
        toYear.requestFocus();
        toYear.setText("2000");
        // The end year just typed puts the end before the default start; the positive button then
        // shows a toast and keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(200);
        assertTrue(dialog.isShowing());
        assertEquals("开始日期要在结束日期之前，请重新输入", ShadowToast.getTextOfLatestToast());
        // No report is stored when the dates are refused.
        assertEquals(0, db.getPressureReportItems("" + LoginUtil.getCurrentUserId()).size());
    }

    @Test
    public void reopeningTheDialogMakesTheReportForThePersonShown() {
        FamilyDataBean mother = new FamilyDataBean();
        mother.setName("妈妈");
        // A second family entry added to the shared list becomes spinner position 1 in the
        // generate dialog.
        mother.setFid("9999");
        KApplication.getSharedApplication().addFamilyUser(mother);
        ReportListActivity list = openList();
        AlertDialog dialog = openGenerateDialog(list);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.sp_user_name);
        spinner.setSelection(1);
        AppDriver.run(100);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.run(100);

        dialog = openGenerateDialog(list);
        // The spinner found in the first dialog is read after reopening, and the generated row
        // must carry the name it shows.
        String shown = ((FamilyDataBean) spinner.getSelectedItem()).getName();
        List<PressureReportItem> rows = confirm(dialog, 1);
        assertEquals(shown, rows.get(0).name);
    }

    @Test
    public void aReportDeletedOnlineLeavesTheServerAtOnce() throws Exception {
        ReportListActivity list = openList();
        // While online, generating also posts the report to the server.
        confirm(openGenerateDialog(list), 1);
        assertEquals(1, serverReports().length());
        deleteFirstRow(list);
        // The local row disappears first; the server is checked only after that.
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return db.getPressureReportItems("" + LoginUtil.getCurrentUserId()).isEmpty();
            }
        });
        assertEquals(0, serverReports().length());
    }

    @Test
    public void offlineReportsAndDeletionsReachTheServerOnceAtTheNextSync() throws Exception {
        ReportListActivity list = openList();
        setOnline(false);
        List<PressureReportItem> rows = confirm(openGenerateDialog(list), 1);
        // Generated offline, the row keeps hid -1 and the server has no report.
        assertEquals(-1, rows.get(0).hid);
        assertEquals(0, serverReports().length());

        setOnline(true);
        sync();
        // A second sync uploads nothing more, because the first one replaced hid -1 with the
        // server's id.
        sync();
        assertEquals(1, serverReports().length());
        rows = db.getPressureReportItems("" + LoginUtil.getCurrentUserId());
        assertEquals(1, rows.size());
        assertEquals(serverReports().getJSONObject(0).getInt("id"), rows.get(0).hid);

        setOnline(false);
        list = openList();
        deleteFirstRow(list);
        AppDriver.run(200);
        assertTrue(db.getPressureReportItems("" + LoginUtil.getCurrentUserId()).isEmpty());
        // Deleting offline removes the row locally and records one DELETE entry; the server copy
        // stays until the next sync deletes it and clears the entry.
        assertEquals(1, db.getOfflineReport("" + LoginUtil.getCurrentUserId(), DBManager.OfflineType.DELETE).size());
        assertEquals(1, serverReports().length());
        setOnline(true);
        sync();
        assertEquals(0, serverReports().length());
        assertEquals(0, db.getOfflineReport("" + LoginUtil.getCurrentUserId(), DBManager.OfflineType.DELETE).size());
    }
}
