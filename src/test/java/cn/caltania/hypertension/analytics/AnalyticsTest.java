package cn.caltania.hypertension.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import com.umeng.analytics.MobclickAgent;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.LogoActivity;
import cn.caltania.hypertension.activity.ReqFeedBackActivity;

/** Umeng analytics (the served MobclickAgent jar) behind AnalyticsFactory, as the screens use it. */
@RunWith(HypertensionTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        // Mark the app as launched before, so the splash leads to the main screen and not the
        // guide.
        AppDriver.launchedBefore();
    }

    @After
    public void tearDown() {
        // Debug mode is global to the SDK, so switch it off again to keep later tests' logs
        // unchanged.
        MobclickAgent.setDebugMode(false);
        AppDriver.stopServer();
    }

    @Test
    public void theScreensReportToUmengAndGoOn() {
        Activity logo = AppDriver.open(LogoActivity.class, null);
        AppDriver.run(2000);
        Activity home = AppDriver.follow(logo);
        // Switch debug mode on before the pages below resume, or a failed key lookup would never
        // reach the log being checked.
        MobclickAgent.setDebugMode(true); // Umeng's own log, which the splash switched off
        home.findViewById(R.id.ll_left_menu_system_setting).performClick(); // page and event reports
        Activity me = AppDriver.follow(home);
        me.findViewById(R.id.k_profile_feedback).performClick();
        Activity feedback = AppDriver.follow(me);
        assertEquals(ReqFeedBackActivity.class, feedback.getClass());

        // the pages resumed above reported to Umeng, which found its app key
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // ShadowLog holds every message logged so far in this test. A single one containing
            // "getAppkey failed" fails it.
            assertFalse(item.msg, item.msg.contains("getAppkey failed"));
        }
    }
}
