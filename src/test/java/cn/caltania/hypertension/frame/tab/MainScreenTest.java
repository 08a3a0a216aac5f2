/*
 * Drives the app's main screen against a local HTTP server that AppDriver starts before and stops
 * after each test, and checks each of the four bottom tabs and the side menu. Tests seed data
 * either straight into the local database through saveReading or through the server's HTTP
 * endpoints. They then open HypertensionHosActivity with openHome, switch tabs through
 * AppDriver.tab and compare the visible text. List contents are read with rows once waitForRows
 * has seen at least one row beyond headers and footers, so the asynchronous load has finished
 * first.
 */
package cn.caltania.hypertension.frame.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.FamilyListActivity;
import cn.caltania.hypertension.activity.UserInfoActivity;
import cn.caltania.hypertension.activity.presurereport.ReportListActivity;
import cn.caltania.hypertension.appscore.MyAppScoreActivity;
import cn.caltania.hypertension.auth.LoginActivity;
import cn.caltania.hypertension.auth.MyProfileActivity;
import cn.caltania.hypertension.auth.RegisterActivity;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.community.HypertensionMyCommunityActivity;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.healthdata.HealthDataActivity;
import cn.caltania.hypertension.util.KUtil;

/** The main screen: each bottom tab with its content, and the side menu's rows. */
@RunWith(HypertensionTestRunner.class)
public class MainScreenTest {

    /**
     * Set by openHome; each test and the row helper work on this instance of the host screen.
     */
    private HypertensionHosActivity host;

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        // A static field keeps its value from one test to the next in the same JVM, so it is reset
        // here to give every test the same starting value.
        TabHostActivity.radio = 1;
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    private void openHome() {
        host = AppDriver.open(HypertensionHosActivity.class, null);
        // Lets the host and its first tab finish their start-up work, including any loads from the
        // database or the server, before a test reads them.
        AppDriver.run(1000);
    }

    /** A reading saved as AddBloodPressureActivity saves one without a login. */
    private static void saveReading(int sbp, int dbp, int daysAgo) {
        HealthRecord r = new HealthRecord(sbp, dbp, 70);
        // The time is now minus daysAgo whole days minus one more minute, so a daysAgo of 0 still
        // lies a minute before the call. For daysAgo 2 that is now − 172,800,000 − 60,000 ms, and
        // the long literal keeps the product from overflowing int.
        r.record_datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - daysAgo * 86400000L - 60000));
        // Only entries 0 and 2 of the evaluation array are stored, as the record's indicator and
        // evaluation; entry 1 is not used here.
        int[] evaluation = KUtil.getBloodPressEvaluation(sbp, dbp);
        r.indicator = evaluation[0];
        r.evaluation = evaluation[2];
        // -1000 is the family id a logged-out reading gets; ReadingsTest checks the same value for
        // readings saved without a login.
        r.family_id = -1000;
        // Writes through the app's own DBManager so the home tab reads the row exactly as it would
        // read one saved by the app.
        new DBManager(RuntimeEnvironment.getApplication()).insertHealthRecord(r);
    }

    /** Every row of a list as a user scrolls through it. */
    private static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        // The count includes any header and footer positions, and getView with a null convert view
        // builds a fresh view for each position, so off-screen rows are read too.
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(AppDriver.texts(adapter.getView(i, null, list)));
        }
        return sb.toString();
    }

    private void waitForRows(final ListView list) {
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                // A list with only headers or footers also has an adapter, so the count has to
                // exceed those fixed rows before any real data row can be present.
                return list.getAdapter() != null
                        && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
    }

    @Test
    public void homeTabSummarisesTheWeeksReadingsFromTheDb() {
        saveReading(150, 96, 2);
        saveReading(120, 78, 1);
        saveReading(135, 84, 0);
        // Falls outside the seven-day window, so it must not change the max, min, average or count
        // asserted below.
        saveReading(180, 110, 10); // older than a week
        openHome();
        Activity home = AppDriver.tab(host, R.id.btn_fg_one);
        String texts = AppDriver.texts(home);
        // Newest is the daysAgo 0 reading, 135/84. The highest is 150/96 and the lowest 120/78;
        // the 180/110 reading is excluded as too old.
        assertTrue(texts, texts.contains("最新血压\n135/84mmHg\n正常高值"));
        assertTrue(texts, texts.contains("最高值\n150/96mmHg"));
        assertTrue(texts, texts.contains("最低值\n120/78mmHg"));
        // The average is taken over the three readings in the window: (150+120+135)/3 = 135 and
        // (96+78+84)/3 = 86.
        assertTrue(texts, texts.contains("平均值\n135/86mmHg"));
        // Three readings fall within the last seven days, and the expected count of normal ones is
        // 2, which leaves out the 150/96 reading.
        assertTrue(texts, texts.contains("最近7天录入数据：3条;正常值:2条。"));
    }

    @Test
    public void pressureTabListsTheStandInsToolsAndTheTasks() {
        openHome();
        ControllerPressureActivity control = AppDriver.tab(host, R.id.btn_fg_two);
        assertTrue(AppDriver.texts(host).startsWith("控压\n")); // the title bar
        ListView list = (ListView) control.findViewById(R.id.lv_pressure_control_list);
        // The tools list is filled asynchronously, so the test waits for a data row and then runs
        // another 500 ms before reading it.
        waitForRows(list);
        AppDriver.run(500);
        // no reminders or habits yet: the screen turns to the tools, all six unused
        String tools = rows(list);
        assertTrue(tools, tools.startsWith("未使用：\n风险评估\n0人使用\n评估未来十年心脑血管病风险\n"));
        assertTrue(tools, tools.contains("习惯管理") && tools.contains("提醒管理"));
        // The six tools shown are also expected to be stored in the local database after the load.
        assertEquals(6, new DBManager(control).queryControllertools().size()); // kept for offline use

        // Switching to the tasks tab refills the same ListView, so rows reads the new content.
        control.findViewById(R.id.tv_tasks_tab).performClick();
        String tasks = rows(list);
        // the news row carries the stand-in's newest tip
        assertTrue(tasks, tasks.contains("坚持用药治疗\n健康资讯\n戒烟限酒护血管\n"));
        assertTrue(tasks, tasks.contains("康康计步器\n已经走了0步"));
        assertTrue(tasks, tasks.contains("良好的生活习惯"));
    }

    @Test
    public void shopTabTakesItsLinksFromTheStandIn() {
        openHome();
        ShoppingMallActivity shop = AppDriver.tab(host, R.id.btn_fg_three);
        AppDriver.run(1500);
        assertTrue(AppDriver.texts(host).startsWith("康康商城\n"));
        String site = AppDriver.serverUrl() + "/shop/site.html";
        // The URL comes from the local server's base address, so the link the shop opens must have
        // been fetched from that server.
        Intent view = new Intent("android.intent.action.VIEW").setData(android.net.Uri.parse(site));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity that can handle a VIEW of this URL, so the package manager finds a
        // handler when the shop's link is clicked.
        shadowOf(shop.getPackageManager()).addResolveInfoForIntent(view, browser);

        shop.findViewById(R.id.k_shopping_site).performClick();
        // The click must start an activity whose data is exactly the site URL from the server.
        assertEquals(site, shadowOf(shop).getNextStartedActivity().getDataString());
    }

    @Test
    public void communityTabShowsTheNewestAndTheEditorsPicks() throws Exception {
        // The question is posted as a real user through the HTTP API, so it reaches the community
        // list the same way a question from another device would.
        AppDriver.registerUser("13800000005", "secret5", "小李");
        String token = new JSONObject(AppDriver.http("POST", "/service/user/login",
                "userName=13800000005&password=secret5")).getString("token");
        // The title is URL-encoded because the form body carries Chinese characters.
        AppDriver.http("POST", "/service/bbs/add-question?token=" + token,
                "questionTitle=" + java.net.URLEncoder.encode("运动后血压升高怎么办", "UTF-8"));
        openHome();
        CommunityActivity community = AppDriver.tab(host, R.id.btn_fg_four);
        assertTrue(AppDriver.texts(host).startsWith("高血压社区\n"));

        ListView[] lists = listsOf(community);
        waitForRows(lists[0]);
        String all = rows(lists[0]);
        // The newest list puts the question just posted first, ahead of the two questions the
        // server already holds.
        assertTrue(all, all.startsWith("运动后血压升高怎么办\n"));
        assertTrue(all, all.contains("吃降压药会不会伤肾") && all.contains("血压早上高晚上低正常吗"));

        // Switching to the picks tab fills the second list, which the test waits on separately.
        community.findViewById(R.id.btn_radio_edit_choiceness).performClick();
        waitForRows(lists[1]);
        String picks = rows(lists[1]);
        assertTrue(picks, picks.contains("吃降压药会不会伤肾") && picks.contains("血压早上高晚上低正常吗"));
        // A newly posted question is not among the picks, while the two older questions are.
        assertFalse(picks, picks.contains("运动后血压升高怎么办"));
    }

    private static ListView[] listsOf(CommunityActivity community) {
        // Each tab's list is the ListView inside a pull-to-refresh wrapper, reached through
        // getRefreshableView; index 0 is the newest questions and index 1 the picks.
        return new ListView[] {
                ((cn.caltania.hypertension.frame.freshview.PullToRefreshListView) community
                        .findViewById(R.id.hypertension_listview)).getRefreshableView(),
                ((cn.caltania.hypertension.frame.freshview.PullToRefreshListView) community
                        .findViewById(R.id.hypertension_listview_two)).getRefreshableView() };
    }

    /** Opens the side menu's row and the screen it starts. */
    private Activity row(int id) {
        host.findViewById(id).performClick();
        // Returns the activity the click started, so the caller can check which screen a row leads
        // to.
        Activity next = AppDriver.follow(host);
        AppDriver.run(300);
        return next;
    }

    @Test
    public void sideMenuRowsOpenTheirScreensOrTheLoginFirst() throws Exception {
        openHome();
        // With no login yet, the opened menu shows the login prompt in place of a user name.
        host.findViewById(R.id.k_btn_hypertension_host_title_open_menu).performClick();
        assertTrue(AppDriver.texts(host).contains("请登录"));

        // Logged out, the head image, member management, pressure report and Q&A rows all lead to
        // LoginActivity. The health data, app score and settings rows open their own screens
        // without a login.
        assertEquals(LoginActivity.class, row(R.id.k_host_left_menu_head_img).getClass());
        assertEquals(RegisterActivity.class, row(R.id.k_left_btn_register).getClass());
        assertEquals(LoginActivity.class, row(R.id.k_left_btn_login).getClass());
        assertEquals(LoginActivity.class, row(R.id.ll_left_menu_member_management).getClass());
        assertEquals(HealthDataActivity.class, row(R.id.ll_left_menu_my_health_management).getClass());
        assertEquals(LoginActivity.class, row(R.id.ll_left_menu_pressure_report).getClass());
        assertEquals(LoginActivity.class, row(R.id.ll_left_menu_my_qa).getClass());
        assertEquals(MyAppScoreActivity.class, row(R.id.ll_left_menu_my_app_score).getClass());
        assertEquals(MyProfileActivity.class, row(R.id.ll_left_menu_system_setting).getClass());
        // The order row starts no screen; it only shows a toast with the row's title.
        host.findViewById(R.id.ll_left_menu_my_order).performClick();
        assertEquals("我的订单", ShadowToast.getTextOfLatestToast());

        // logged in, the rows that asked for the login open their screens
        AppDriver.registerUser("13800000006", "secret6", "老张");
        // Logging in changes what the rows open, so the host is opened again to rebuild the menu
        // with the user's name.
        AppDriver.logIn("13800000006", "secret6");
        openHome();
        host.findViewById(R.id.k_btn_hypertension_host_title_open_menu).performClick();
        assertTrue(AppDriver.texts(host).contains("老张"));
        assertEquals(UserInfoActivity.class, row(R.id.k_host_left_menu_head_img).getClass());
        assertEquals(FamilyListActivity.class, row(R.id.ll_left_menu_member_management).getClass());
        assertEquals(ReportListActivity.class, row(R.id.ll_left_menu_pressure_report).getClass());
        assertEquals(HypertensionMyCommunityActivity.class, row(R.id.ll_left_menu_my_qa).getClass());
        Activity score = row(R.id.ll_left_menu_my_app_score);
        AppDriver.run(1500);
        // After run(1500) the score screen has loaded its total, which is expected to be 5 points
        // from the day's login.
        assertTrue(AppDriver.texts(score), AppDriver.texts(score).contains("我的积分\n5分\n")); // the day's login
    }
}
