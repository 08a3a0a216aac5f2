/*
 * Drives the points page, its rules, the shop tab, the gift exchange and its history, and the
 * about page against a local server started before each test. Every test starts from a fresh,
 * logged-out app with the static TabHostActivity.radio set to 1, and tearDown resets the shared
 * static state again so the next test begins the same way. Logged-in tests register and log in one
 * account whose day's login earns 5 points, so totals read 5 and the 5-point gift brings them to
 * 0. The helpers wait for list data to arrive, then read the rows' texts past any header views.
 */
package cn.caltania.hypertension.appscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.ProductMsgActivity;
import cn.caltania.hypertension.auth.MyProfileActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.frame.tab.ShoppingMallActivity;
import cn.caltania.hypertension.frame.tab.TabHostActivity;

/** Points, their rules, the gift exchange and its history, the shop tab, and the about page. */
@RunWith(HypertensionTestRunner.class)
public class PointsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        // Logged out here so loggedOutPointsShowThePublicRules sees the public rules, whatever an
        // earlier test left in the shared application.
        KApplication.getSharedApplication().setLogin(false);
        TabHostActivity.radio = 1;
        // The static radio is set before the fresh app starts, so the main screen built from it
        // starts on the same tab in every test.
        AppDriver.freshApp();
    }

    @After
    public void tearDown() {
        TabHostActivity.radio = 1; // the shop tab is remembered for the next main screen
        // isload is a static field and would otherwise carry over into the next test in the same
        // process.
        KApplication.isload = false;
        AppDriver.stopServer();
    }

    private static void logIn() throws Exception {
        AppDriver.registerUser("13800000028", "secret8", "老周"); // the login earns 每日登录 +5
        AppDriver.logIn("13800000028", "secret8");
    }

    /** The Me page, from the side menu's 系统设置. */
    private static Activity mePage() {
        Activity home = AppDriver.open(HypertensionHosActivity.class, null);
        home.findViewById(R.id.ll_left_menu_system_setting).performClick();
        return AppDriver.follow(home);
    }

    /**
     * Starts at the header count because the list's adapter then counts header views too; with one
     * header and three items, getCount is 4 and positions 1 to 3 are read. Each row is built fresh
     * with a null convertView.
     */
    private static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            sb.append(AppDriver.texts(adapter.getView(i, null, list)));
        }
        return sb.toString();
    }

    private static String waitForRows(final Activity a, int listId) {
        final ListView list = (ListView) a.findViewById(listId);
        // Polls until at least one non-header row exists, then runs the app 200 ms more so later
        // UI updates land before the rows are read.
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        });
        AppDriver.run(200);
        return rows(list);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void myPointsShowTheTotalAndTheDatedHistoryThenTheRulesWithMyState() throws Exception {
        logIn();
        Activity me = mePage();
        me.findViewById(R.id.k_profile_my_app_score).performClick();
        Activity points = AppDriver.follow(me);
        assertEquals(MyAppScoreActivity.class, points.getClass());
        String history = waitForRows(points, R.id.k_app_score_listview);
        assertEquals("5分", text(points, R.id.tv_app_score_two));
        assertTrue(history, history.contains("每日登录") && history.contains("+5分"));

        points.findViewById(R.id.k_hypertension_header_share).performClick();
        Activity rules = AppDriver.follow(points);
        assertEquals(AppScoreRulesActivity.class, rules.getClass());
        String list = waitForRows(rules, R.id.k_app_score_listview);
        // the day's login is done; a reading is still to do
        assertTrue(list, list.startsWith("每日登录\n+5分\n"));
        assertTrue(list, list.contains("录入血压\n+2分\n待完成"));
        // Together with the line above, this means the login row carries a done mark rather than
        // the to-do mark the reading row shows.
        assertFalse(list.startsWith("每日登录\n+5分\n待完成"));

        rules.findViewById(R.id.k_app_score_three).performClick();
        assertEquals(ExchangeScoreActivity.class, AppDriver.follow(rules).getClass());
    }

    @Test
    public void loggedOutPointsShowThePublicRules() {
        Activity points = AppDriver.open(MyAppScoreActivity.class, null);
        String rules = waitForRows(points, R.id.k_app_score_listview);
        // The total shows a prompt instead of a number when nobody is logged in, and the header
        // button to the rules is hidden.
        assertEquals("请登录查看", text(points, R.id.tv_app_score_two));
        assertTrue(rules, rules.contains("每日登录\n+5分\n每天1次"));
        assertEquals(View.GONE, points.findViewById(R.id.k_hypertension_header_share).getVisibility());
    }

    @Test
    public void theShopTabLinksToTheServersPagesAndExchangesPointsForAGift() throws Exception {
        logIn();
        TabActivity host = AppDriver.open(HypertensionHosActivity.class, null);
        host.findViewById(R.id.btn_fg_three).performClick();
        // Opens ShoppingMallActivity directly with the intent the selected tab holds, read from
        // the tab spec, so the shop gets the same extras it gets inside the tab.
        Intent content = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        ShoppingMallActivity shop = AppDriver.open(ShoppingMallActivity.class, content);
        AppDriver.run(1500);
        assertEquals("康康商城", text(shop, R.id.tv_top_title));
        // browse registers a browser for that exact address, so the started view intent resolves
        // and its data string can be compared with the returned address.
        String site = browse(shop, R.id.k_shopping_site, "/shop/site.html");
        assertEquals(site, shadowOf(shop).getNextStartedActivity().getDataString());
        String index = browse(shop, R.id.iv_top_advertisement, "/shop/index.html");
        assertEquals(index, shadowOf(shop).getNextStartedActivity().getDataString());
        // no WeChat on this phone: the mini program reaches nothing
        while (shadowOf(shop).getNextStartedActivity() != null) {
            // screens started before (the login's main screen)
        }
        // The loop above empties the queue of started screens, so the null here reflects only this
        // tap.
        shop.findViewById(R.id.k_shopping_taobao).performClick();
        assertNull(shadowOf(shop).getNextStartedActivity());

        shop.findViewById(R.id.k_exchange_score).performClick();
        final Activity exchange = AppDriver.follow(shop);
        String goods = waitForRows(exchange, R.id.lv_exchange_score_list);
        String ad = browse(exchange, R.id.iv_ad, "/shop/exchange.html");
        assertEquals(ad, shadowOf(exchange).getNextStartedActivity().getDataString());
        // 5 points come from the day's login only.
        assertEquals("我的积分：5", text(exchange, R.id.tv_my_points));
        assertTrue(goods, goods.contains("电子血压计\n500积分\n剩余5台\n兑换"));
        ListView list = (ListView) exchange.findViewById(R.id.lv_exchange_score_list);
        // Positions index the list's adapter, header views included; 500 points against 5 held
        // gives the shortage toast below.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_exchange).performClick(); // 电子血压计
        assertEquals("积分不足，无法兑换", ShadowToast.getTextOfLatestToast());
        list.getAdapter().getView(4, null, list).findViewById(R.id.btn_exchange).performClick(); // 控压食谱电子书
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The exchange completes over the network, so the test waits for the total to drop from 5
        // to 0 before rereading the rows.
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return text(exchange, R.id.tv_my_points).equals("我的积分：0");
            }
        });
        AppDriver.run(200);
        assertTrue(rows(list), rows(list).contains("控压食谱电子书\n5积分\n剩余49本\n已兑换"));

        exchange.findViewById(R.id.tv_exchange_history).performClick();
        Activity history = AppDriver.follow(exchange);
        String done = waitForRows(history, R.id.lv_exchang_score_history_list);
        // The history row reports the deducted points, the quantity and the done state of the
        // single exchange above.
        assertTrue(done, done.contains("控压食谱电子书") && done.contains("已扣除5积分\n1本\n已完成"));
    }

    /** Taps a link with a browser on the phone; returns the full address it should open, a page of the server. */
    private static String browse(Activity shop, int id, String path) throws Exception {
        // The address joins the server's base URL with the path, so the comparison in the caller
        // matches whatever port the server uses.
        String url = AppDriver.serverUrl() + path;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(shop.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)), browser);
        shop.findViewById(id).performClick();
        // Also fetches the page from the server, to show the link points at a page that is really
        // served.
        assertTrue(AppDriver.http("GET", path, null).contains("</h1>"));
        return url;
    }

    @Test
    public void aboutShowsTheAppAndItsVersionAndGoesBackToTheMePage() {
        Activity me = mePage();
        me.findViewById(R.id.k_profile_about).performClick();
        Activity about = AppDriver.follow(me);
        assertEquals(ProductMsgActivity.class, about.getClass());
        String texts = AppDriver.texts(about);
        assertTrue(texts, texts.contains("关于康康") && texts.contains("高血压管家") && texts.contains("版本：1.0"));
        // Return starts MyProfileActivity as a new screen, which is what the next started activity
        // records.
        about.findViewById(R.id.k_header_layout_return).performClick();
        assertEquals(MyProfileActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
