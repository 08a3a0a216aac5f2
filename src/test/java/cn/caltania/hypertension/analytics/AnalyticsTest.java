package cn.caltania.hypertension.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.LogoActivity;
import cn.caltania.hypertension.activity.ReqFeedBackActivity;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

/** Umeng analytics (the served MobclickAgent jar) behind AnalyticsFactory, as the screens use it. */
@RunWith(HypertensionTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferencesUtil.saveLaunchState(RuntimeEnvironment.getApplication(), false); // the guide was seen
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    @Test
    public void theScreensReportToUmengAndGoOn() {
        Context app = RuntimeEnvironment.getApplication();
        // Umeng's own record of this install's analytics session
        String umeng = "umeng_general_config";
        assertNull(app.getSharedPreferences(umeng, Context.MODE_PRIVATE).getString("session_id", null));

        Activity logo = AppDriver.open(LogoActivity.class, null);
        AppDriver.run(2000);
        Activity home = AppDriver.follow(logo);
        home.findViewById(R.id.ll_left_menu_system_setting).performClick(); // page and event reports
        Activity me = AppDriver.follow(home);
        me.findViewById(R.id.k_profile_feedback).performClick();
        Activity feedback = AppDriver.follow(me);
        assertEquals(ReqFeedBackActivity.class, feedback.getClass());

        // the pages resumed above opened a session: Umeng found its app key and took the reports
        assertNotNull(app.getSharedPreferences(umeng, Context.MODE_PRIVATE).getString("session_id", null));
    }
}
