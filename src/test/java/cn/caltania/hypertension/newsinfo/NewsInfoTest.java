/*
 * Drives the health-tips screens end to end under Robolectric against a server started for each
 * test. Each test reaches the tips list through the host's second tab and the control screen's
 * task row. It then checks the banner and list, paging and refresh, a tapped tip marked read in
 * the database, and the detail screen loaded online, from its file and database cache offline, or
 * behind a mobile-data prompt. setUp and tearDown set and then reset static fields on the screens,
 * because these statics outlive each test in the same process. The helpers unwrap the list's
 * header adapter and swap the active network the app is given.
 */
package cn.caltania.hypertension.newsinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.frame.freshview.PullToRefreshListView;
import cn.caltania.hypertension.frame.tab.ControllerPressureActivity;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.frame.tab.TabHostActivity;
import cn.caltania.hypertension.newsinfo.bean.HealthTipsBean;
import cn.caltania.hypertension.util.FileUtil;

/** Health tips: the list with its banner, and one tip read from the server or its cache. */
@RunWith(HypertensionTestRunner.class)
public class NewsInfoTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        KApplication.isload = true; // the app was started from its launcher
        // Selected tab index set before the host opens; tearDown puts the same value back for
        // later tests.
        TabHostActivity.radio = 1;
        // Granted on the shadow application up front, so any runtime check for phone-state or
        // external-storage permission passes during these tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
        // the screens' static state back as a fresh start has it, for the tests after these
        KApplication.isload = false;
        TabHostActivity.radio = 1;
        ControllerPressureActivity.canChangeTab = false;
        // A static refresh time would otherwise carry from this test's list into the next test's.
        NewsInfoActivity.currentRefeshTime = null;
    }

    @Test
    public void tipsShowInTheBannerAndListPageByPageAndATapMarksOneRead() throws Exception {
        ActivityController<NewsInfoActivity> screen = openTips();
        NewsInfoActivity tips = screen.get();
        PullToRefreshListView pull = tips.findViewById(R.id.pullToRefreshListView);
        // The rows live in the pull-to-refresh wrapper's inner ListView, whose adapter is wrapped
        // for the banner header; rows() unwraps it.
        ListView list = pull.getRefreshableView();
        AppDriver.waitFor(() -> rows(list).getCount() == 6); // nine of eleven: three in the banner
        ViewPager banner = tips.findViewById(R.id.home_viewpager);
        assertEquals(3, banner.getAdapter().getCount());
        assertTrue(AppDriver.texts(banner).contains("戒烟限酒护血管")); // the newest
        // Index 5 is the last of the six rows on the first page.
        assertEquals("降压药能不能自行停用", ((HealthTipsBean) rows(list).getItem(5)).getTitle());

        // The count rising from 6 to 8 shows the next page appended two rows behind the first six.
        AppDriver.drag(pull, pull.getHeight() - 10, -1000); // to the end: the next page
        AppDriver.waitFor(() -> rows(list).getCount() == 8);
        assertEquals("高血压患者每天吃多少盐合适", ((HealthTipsBean) rows(list).getItem(7)).getTitle());

        AppDriver.drag(pull, 10, 1600); // back to the top, then pull down for new ones
        AppDriver.drag(pull, 10, 400);
        // A pull-down with nothing newer on the server is expected to end in the no-updates toast,
        // which the test waits for.
        AppDriver.waitFor(() -> ShadowToast.showedToast("暂无更新！"));

        // Position 1 because the banner header takes position 0 in the ListView; the same value is
        // passed as the row id.
        list.performItemClick(list.getChildAt(1), 1, 1); // the first row under the banner
        Activity detail = AppDriver.follow(tips);
        assertEquals(HealthTipsDetailActivity.class, detail.getClass());
        // Index 3 of the database query is the tip behind the first list row, with the three
        // banner tips ahead of it in that query's order.
        HealthTipsBean read = new DBManager(tips).queryHealthTips().get(3);
        assertTrue(read.isRead());
        // The list is checked after a pause and resume of the tips screen, the point at which the
        // test expects the read state to be picked up.
        screen.pause().resume();
        assertTrue(((HealthTipsBean) rows(list).getItem(0)).isRead());
    }

    @Test
    public void aTipIsReadFromTheServerAndThenFromItsCacheOffline() throws Exception {
        NewsInfoActivity tips = openTips().get();
        ListView list = ((PullToRefreshListView) tips.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        AppDriver.waitFor(() -> rows(list).getCount() == 6);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The started intent is kept so the same tip can be opened twice, first online and then
        // offline.
        Intent open = shadowOf(tips).getNextStartedActivity();
        Activity detail = AppDriver.open(HealthTipsDetailActivity.class, open);
        // The source line is taken as the sign that the tip's content has arrived from the server.
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("来自：健康资讯"));
        assertTrue(AppDriver.texts(detail).contains("淡茶无妨"));
        // Reading online leaves two cache traces: a JSON file named by the tip id in the tips
        // cache directory, and a CacheData row of data_type 3000 holding the tip's title.
        assertTrue(new File(FileUtil.getTipsCacheDataDir(), "8.json").exists());
        Cursor row = new DBManager(tips).getReadableDatabase().rawQuery(
                "select title from CacheData where data_id = '8' and data_type = 3000", null);
        assertTrue(row.moveToFirst());
        assertEquals("喝茶对血压有影响吗", row.getString(0));
        row.close();

        // A null active network; the second open must take the text from the cache and raise no
        // network-error toast.
        network(null);
        Activity cached = AppDriver.open(HealthTipsDetailActivity.class, open);
        AppDriver.waitFor(() -> AppDriver.texts(cached).contains("淡茶无妨"));
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.neterror)));
    }

    @Test
    public void offlineAnUncachedTipSaysTheNetworkIsDownAndOnMobileDataItIsFetched() throws Exception {
        NewsInfoActivity tips = openTips().get();
        ListView list = ((PullToRefreshListView) tips.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        AppDriver.waitFor(() -> rows(list).getCount() == 6);
        // Offline before the tap, and this tip has not been opened earlier in this test, so the
        // detail screen has nothing to show and the network-error toast is expected.
        network(null);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity offline = AppDriver.follow(tips);
        AppDriver.run(500);
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.neterror)));

        // Mobile data connected with the app's notify-on-mobile setting on, so opening a tip
        // should raise the dialog about switching to Wi-Fi.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                0, true, NetworkInfo.State.CONNECTED));
        KApplication.getSharedApplication().setNotifyMobileNet(true);
        Intent push = new Intent(tips, HealthTipsDetailActivity.class).putExtra("push_id", "2"); // as a push opens it
        Activity detail = AppDriver.open(HealthTipsDetailActivity.class, push);
        AlertDialog ask = (AlertDialog) AppDriver.dialog();
        assertTrue(ask.isShowing()); // 您正在使用2G/3G网络,是否需要切换到WIFI?
        // The dialog is left unanswered: the text arriving under it shows the fetch does not wait
        // for the choice.
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("早晨测血压的正确方法"));
    }

    // ---------------------------------------------------------------- helpers

    /** The 控压 tab's 健康资讯 row, tapped. */
    private static ActivityController<NewsInfoActivity> openTips() {
        TabHostActivity host = AppDriver.open(HypertensionHosActivity.class, null);
        host.findViewById(R.id.btn_fg_two).performClick();
        // Robolectric runs no LocalActivityManager: the tab's screen is opened from the tab's own intent
        Activity control = AppDriver.open(ControllerPressureActivity.class, new Intent(host, ControllerPressureActivity.class));
        AppDriver.run(300);
        ListView rows = control.findViewById(R.id.lv_pressure_control_list);
        control.findViewById(R.id.tv_tasks_tab).performClick(); // 当前任务
        AppDriver.run(300);
        // Each matching row is clicked, but only the first started intent is read; with no
        // matching row that intent is null and the check fails with a NullPointerException.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.texts(rows.getChildAt(i)).contains("健康资讯")) {
                rows.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(control).getNextStartedActivity();
        assertEquals(NewsInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent instead of followed, so the tests get the controller they
        // need for pause and resume.
        return Robolectric.buildActivity(NewsInfoActivity.class, intent).setup();
    }

    private static ListAdapter rows(ListView list) {
        // The tips adapter's count and positions leave out the header; the cast throws if the list
        // has no header or footer, since ListView only wraps its adapter then.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null info makes getActiveNetworkInfo return null to the app.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

}
