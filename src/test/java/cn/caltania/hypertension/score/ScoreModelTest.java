/*
 * Pins ScoreModel's 10-year ICVD risk lookup and the base score to exact values. One pair of cases
 * straddles the systolic band edge between 139 and 140; the other pushes a male total past the top
 * of its table and a female total to the bottom of hers, showing that results are clamped.
 */
package cn.caltania.hypertension.score;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import android.app.Application;

import cn.caltania.hypertension.HypertensionTestRunner;

@RunWith(HypertensionTestRunner.class)
@Config(application = Application.class)
public class ScoreModelTest {

    /**
     * Builds a male profile worth 6 points before blood pressure, so the systolic argument alone
     * moves the total.
     */
    private static BaseInfo man(int systolic) {
        BaseInfo info = new BaseInfo();
        info.gender = 1;
        info.age = 50;          // (50 - 35) / 5 = 3
        info.height = 170;
        info.weight = 70;       // BMI 24.2: 1
        info.isSmoke = true;    // male smoker: 2
        info.cholesterol = 5.2; // inside 2.86..5.98: 0
        info.systolic = systolic;
        return info;
    }

    @Test
    public void riskAndBaseScoreOnEitherSideOfASystolicBand() {
        // 139 is the top of the 130-139 band (1 point): 3 + 1 + 2 + 1 = 7 -> 3.9 %
        assertEquals(3.9, ScoreModel.get10YearICVD(man(139)), 1e-9);
        // Here the base score is 50 × (1 − risk / 100) − 1: a risk of 3.9 gives 50 × 0.961 − 1 =
        // 47.05.
        assertEquals(50 * (1 - 0.039) - 1, ScoreModel.getBaseScore(man(139)), 1e-9);
        // 140 opens the 140-159 band (2 points): 8 -> 5.4 %
        assertEquals(5.4, ScoreModel.get10YearICVD(man(140)), 1e-9);
        // The next band lowers it: 50 × 0.946 − 1 = 46.3.
        assertEquals(50 * (1 - 0.054) - 1, ScoreModel.getBaseScore(man(140)), 1e-9);
    }

    @Test
    public void scoresBeyondEachTableAreClampedToItsEnds() {
        BaseInfo high = man(185);       // 185 for a man: 8
        high.age = 80;                  // 9
        high.hasDiabetes = true;        // 1: 9 + 1 + 2 + 1 + 8 = 21, past the male table's 17
        // A total of 21 is looked up as the table's top entry, giving 52.6.
        assertEquals(52.6, ScoreModel.get10YearICVD(high), 1e-9);

        BaseInfo low = new BaseInfo();  // gender 0: the female table
        low.age = 30;
        low.cholesterol = 4;
        low.systolic = 110;             // -2, the female table's lowest key
        assertEquals(0.1, ScoreModel.get10YearICVD(low), 1e-9);
    }
}
