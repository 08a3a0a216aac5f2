/*
 * Drives two tool screens through Robolectric against a local test server that AppDriver starts
 * before each test and stops after it. The risk test fills the three input panels of
 * RiskModelActivity in order and checks the band shown on the confirm panel. It then confirms and
 * reads back, by reflection, what the server recorded and what the local database scored for the
 * logged-in user. The knowledge test expands the first group of the knowledge list, clicks its
 * second child and checks that the detail screen shows the same title and a string resource's
 * content.
 */
package cn.caltania.hypertension.pressuretools;

import static cn.caltania.hypertension.AppDriver.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;

/** The 10-year risk test and the hypertension knowledge pages. */
@RunWith(HypertensionTestRunner.class)
public class ToolsTest {

    @Before
    public void setUp() throws Exception {
        // freshApp runs before startServer so each test begins from a fresh app state; every
        // startServer here is paired with the stopServer in tearDown.
        AppDriver.freshApp();
        AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }


    /** What the stand-in stored for the risk test; it has no URL that reads it back. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> riskModels() throws Exception {
        // The server sits in a private static field of AppDriver, so f.get(null) reads it without
        // an instance; renaming that field, or riskModels on the server class, makes this helper
        // fail at run time with NoSuchFieldException.
        Field f = AppDriver.class.getDeclaredField("server");
        f.setAccessible(true);
        Object server = f.get(null);
        Field models = server.getClass().getDeclaredField("riskModels");
        models.setAccessible(true);
        return (List<Map<String, Object>>) models.get(server);
    }

    @Test
    public void theRiskTestShowsTheBandSavesItAndSendsTheTypedName() throws Exception {
        AppDriver.registerUser("13800000029", "secret9", "老孙");
        AppDriver.logIn("13800000029", "secret9");
        final Activity risk = AppDriver.open(RiskModelActivity.class, null);
        risk.findViewById(R.id.button_risk_start).performClick();
        type(risk, R.id.editText_risk_name, "孙大爷");
        // An empty age must block the first panel, so the click that follows should only raise the
        // toast checked below.
        type(risk, R.id.editText_risk_age, "");
        risk.findViewById(R.id.button_risk_first).performClick();
        assertEquals("请输入年龄", ShadowToast.getTextOfLatestToast()); // stays on the panel
        type(risk, R.id.editText_risk_age, "62");
        // Gender is chosen before the second click on the first button, so the panel now advances
        // with both age and gender set.
        risk.findViewById(R.id.but_risk_man).performClick();
        risk.findViewById(R.id.button_risk_first).performClick();
        type(risk, R.id.editText_risk_hight, "170");
        type(risk, R.id.editText_risk_wei, "80");
        risk.findViewById(R.id.button_risk_second).performClick();
        type(risk, R.id.editText_risk_sbp, "165");
        type(risk, R.id.editText_risk_dbp, "100");
        type(risk, R.id.editText_risk_hrt, "80");
        risk.findViewById(R.id.but_risksomk_yes).performClick();
        risk.findViewById(R.id.but_riskmellitus_yes).performClick();
        risk.findViewById(R.id.button_risk_thr).performClick();
        // The confirm layout becoming visible marks that the third panel accepted every input and
        // the result is on screen.
        assertEquals(View.VISIBLE, risk.findViewById(R.id.linearlayout_ensure).getVisibility());
        String texts = AppDriver.texts(risk);
        assertTrue(texts, texts.contains("高危风险"));

        risk.findViewById(R.id.button_risk_confirm).performClick();
        // The server's list is read only once the activity is finishing, which the test takes as
        // the end of the confirm step.
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return risk.isFinishing();
            }
        });
        // get(0) is the first stored model; with a fresh app and server per test it is the one
        // this confirm sent.
        Map<String, Object> sent = riskModels().get(0);
        assertEquals("孙大爷", sent.get("nickname"));
        assertEquals("62", sent.get("age"));
        assertEquals("0", sent.get("isSmoking")); // the server's inverted flag: 0 = smokes
        int me = KApplication.getSelf().getLoginInfo()._id;
        // The local score row for the logged-in user must exceed 20, in line with the high-risk
        // band shown above.
        assertTrue(DBManager.getInstance(RuntimeEnvironment.getApplication()).queydateScoreModle(me).result > 20);
    }

    @Test
    public void aKnowledgeArticleIsOpenedFromTheList() {
        Activity list = AppDriver.open(HyKnowledgeActivity.class, null);
        ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.listView_hynowledge);
        lv.expandGroup(0);
        // run(0) lets work posted by the expansion run before the list's texts are read.
        AppDriver.run(0);
        assertTrue(AppDriver.texts(list).contains("血压正常了就可以停药"));
        // getPackedPositionForChild(0, 1) names the second child of the first group, and
        // getFlatListPosition turns it into the row index performItemClick expects, which only
        // exists because the group was expanded.
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        // follow(list) opens the activity that the item click started, so its texts can be read.
        Activity detail = AppDriver.follow(list);
        String texts = AppDriver.texts(detail);
        assertTrue(texts, texts.contains("血压正常了就可以停药"));
        assertTrue(texts, texts.contains(RuntimeEnvironment.getApplication().getString(R.string.content2)));
    }
}
