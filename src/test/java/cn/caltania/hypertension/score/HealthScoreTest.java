/*
 * Checks the health score card reached from the home tab. It seeds a known BaseInfo profile and
 * three recent readings into the local database, opens the home tab of HypertensionHosActivity and
 * follows the score entry to the card. After the card's score text leaves its placeholder, it
 * checks the base part against ScoreModel.getBaseScore, compares the shown parts and total with
 * what the local server saved for the token, and checks the count of readings. Finally it follows
 * the detail button to the rules screen.
 */
package cn.caltania.hypertension.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.util.LoginUtil;

/** The health score card from the home tab, and its rules. */
@RunWith(HypertensionTestRunner.class)
public class HealthScoreTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        // The login flag is cleared before registering so logIn starts from a logged-out
        // application in every test.
        KApplication.getSharedApplication().setLogin(false);
        AppDriver.registerUser("13800000018", "secret8", "老赵");
        AppDriver.logIn("13800000018", "secret8");
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /** The screen a bottom tab of the main screen hosts (Robolectric's TabHost starts none itself). */
    private static Activity tab(TabActivity host, int buttonId) throws Exception {
        // Clicking the tab button only selects a tab spec, so the helper reads that spec's content
        // intent and starts the named activity class itself with the same intent.
        host.findViewById(buttonId).performClick();
        Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        return AppDriver.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theScoreCardShowsAndSavesTheThreePartsOfAKnownProfile() throws Exception {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        // The risk evaluation's profile: a cholesterol of 2.9 is inside the normal 2.86-5.98.
        BaseInfo profile = new BaseInfo();
        profile.userId = LoginUtil.getCurrentUserId();
        profile.age = 52;
        profile.gender = 1;
        profile.height = 170.5; // BMI 24.04: over 24 only with the fractions
        profile.weight = 69.9;
        profile.cholesterol = 2.9;
        profile.systolic = 130;
        profile.diastole = 85;
        profile.heartRate = 70;
        profile.queryDate = "2026-01-01";
        db.insertScoreModle(profile);
        // Three readings, one for each of the three days before today at 08:00, all under the
        // current user; the card later reports their count.
        for (int i = 1; i <= 3; i++) {
            Calendar c = Calendar.getInstance();
            // Days are counted back from the current date, so the readings stay recent whenever
            // the test runs.
            c.add(Calendar.DAY_OF_MONTH, -i);
            HealthRecord r = new HealthRecord(125, 80, 70,
                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " 08:00:00", "");
            r.family_id = LoginUtil.getCurrentUserId();
            r.indicator = 1;
            db.insertHealthRecord(r);
        }

        Activity home = tab(AppDriver.open(HypertensionHosActivity.class, null), R.id.btn_fg_one);
        home.findViewById(R.id.k_tv_hypertension_press_blood_health).performClick();
        final Activity card = AppDriver.follow(home);
        // The card shows a placeholder until its scores are filled in; waiting until the text
        // differs keeps the assertions from reading it too early.
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return !text(card, R.id.k_tv_hypertension_press_blood_health).equals("快去测评吧");
            }
        });
        // Lets further queued work run before the individual parts are read.
        AppDriver.run(200);

        // base is narrowed to float before formatting, and the same value is compared with the
        // saved baseScore within 0.01.
        float base = (float) ScoreModel.getBaseScore(profile);
        assertEquals("+" + ScoreUtil.formatStore(base), text(card, R.id.k_base_scrore));
        String health = text(card, R.id.k_health_scrore);
        String habit = text(card, R.id.k_habbit_scrore);
        // The health part depends on the seeded readings, so only its plus sign and that it is not
        // zero are checked.
        assertTrue(health, health.startsWith("+") && !health.equals("+0.0"));
        // The server keeps the saved score under highScore; each part must match the card's text
        // after the same formatting, while the total is shown without a plus sign.
        JSONObject saved = new JSONObject(AppDriver.http("GET", "/service/score/get-health-score?token="
                + CommonActivity.getToken(), null)).getJSONObject("highScore");
        assertEquals(base, saved.getDouble("baseScore"), 0.01);
        assertEquals(health, "+" + ScoreUtil.formatStore(saved.getDouble("healthScore")));
        assertEquals(habit, "+" + ScoreUtil.formatStore(saved.getDouble("habitScore")));
        assertEquals(ScoreUtil.formatStore(saved.getDouble("totalScore")), text(card, R.id.k_hypertension_host_score));
        // Three readings were seeded above, so the count text must hold 3.
        assertTrue(text(card, R.id.k_tv_hypertension_normal_data).contains("3条"));

        card.findViewById(R.id.btn_score_detatil).performClick();
        Activity rules = AppDriver.follow(card);
        assertEquals(HealthScoreDetailAcitivty.class, rules.getClass());
        String texts = AppDriver.texts(rules);
        assertTrue(texts, texts.contains("评分规则") && texts.contains("基础信息"));
    }
}
