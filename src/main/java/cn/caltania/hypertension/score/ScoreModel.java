/*
 * Computes three separate scores: a base score from a ten-year ICVD risk percentage, a health
 * score from weekly blood pressure and heart rate statistics, and a habit score from reminder
 * switches and check-in counts. The base score sums integer risk points for age, BMI, smoking,
 * diabetes, cholesterol and systolic pressure, then looks the sum up in one of two gender tables.
 * All methods are static and stateless apart from those two read-only tables, so they can be
 * called in any order. Each part and total is logged through KLog.p.
 */
package cn.caltania.hypertension.score;

import android.util.SparseArray;

import cn.caltania.hypertension.base.KLog;

public class ScoreModel {

    /**
     * Risk percentages for gender 1, keyed by point sum; every integer from -1 to 17 has an entry,
     * so the clamped lookup in get10YearICVD always finds a value.
     */
    private static SparseArray<Double> M_ICVD = new SparseArray<Double>() {
        {
            put(-1,0.3);put(0,0.5);put(1,0.6);put(2,0.8);put(3,1.1);
            put(4,1.5);put(5,2.1);put(6,2.9);put(7,3.9);put(8,5.4);
            put(9,7.3);put(10,9.7);put(11,12.8);put(12,16.8);put(13,21.7);
            put(14,27.7);put(15,35.3);put(16,44.3);put(17,52.6);
        }
    };

    /**
     * Risk percentages for every gender other than 1, with an entry for each integer from -2 to
     * 13.
     */
    private static SparseArray<Double> F_ICVD = new SparseArray<Double>() {
        {
            put(-2,0.1);put(-1,0.2);put(0,0.2);put(1,0.2);put(2,0.3);
            put(3,0.5);put(4,1.5);put(5,2.1);put(6,2.9);put(7,3.9);
            put(8,5.4);put(9,7.3);put(10,9.7);put(11,12.8);put(12,16.8);put(13,21.7);
        }
    };

    /**
     * Turns risk into points out of 50, minus 1. A risk of 5.4 gives 50 * 0.946 - 1 = 46.3, and
     * the highest table value, 52.6, gives 22.7.
     */
    public static double getBaseScore(BaseInfo baseInfo){
        double score = 50 * (1 - get10YearICVD(baseInfo) / 100) - 1;
        KLog.p("基础得分-总分数:"+score);
        return score;
    }

    /**
     * Sums seven weekly health parts. Its highest possible total is 30: 8 for count, 12 for level,
     * 4 for variance, 2 for standard deviation, and 1 each for mean squared error and heart rate
     * variance, plus 2 for heart rate level.
     */
    public static double getHealthScore(WeekHealth week){
        double score = getWeekMeasureScore(week.count)
                + getBloodPressLevelScore(week.blood_pressure_level)
                + getBloodPressVarianceScore(week.blood_pressure_variance)
                + getBloodPressStandardVarianceScore(week.blood_pressure_standard_deviation)
                + getBloodPressMeanSquaredErrorScore(week.blood_pressure_mean_squared_error)
                + getHeartRateLevelScore(week.heart_rate_level)
                + getHeartRateVarianceScore(week.heart_rate_variance);
        KLog.p("健康得分-总分数:"+score);
        return score;
    }

    /**
     * Sums six habit parts; medicine and measure scores also use the weekly average systolic
     * pressure from health.
     */
    public static double getHabitScore(WeekHabit week,WeekHealth health){
        double score = getMedicineScore(week,health)
                + getMeasureScore(week,health)
                + getSportScore(week)
                + getFoodScore(week)
                + getWeekBmiScore(week,health)
                + getOtherHabitScore(week);
        KLog.p("习惯得分-总分数:"+score);
        return score;
    }

    private static double getMedicineScore(WeekHabit week,WeekHealth health){
        double score = 0;
        if(week.use_medicine_mind){
            // A reminder adds 3 plus a check-in bonus. With clock 3 the bonus is 3 * 4 / 8 = 1.5,
            // giving 4.5.
            score += 3 + getClockStore(3,week.medicine_mind_clock);
        }
        if(health.blood_pressure_systolic < 40){
            score += 0;
        }else if(health.blood_pressure_systolic < 120){
            score += 4;
        }else if(health.blood_pressure_systolic < 140){
            score += 2;
        }else{
            score += 0;
        }
        // Caps the sum. A reminder with clock 7 (3 + 3) plus 4 for a systolic of 110 gives 10,
        // which is cut to 5.
        score = score > 5 ? 5 : score;
        KLog.p("习惯得分-服药得分= [设置服药提醒:"+week.use_medicine_mind+"服药打卡:"+getClockStore(1,week.medicine_mind_clock)+",周平均收缩压:"+health.blood_pressure_systolic+",分数:"+score+"]");
        return score;
    }

    private static double getMeasureScore(WeekHabit week,WeekHealth health){
        double score = 0;
        if(week.use_measure_mind){
            score += 2 + getClockStore(2,week.measure_mind_clock);
        }
        // an invalid systolic value voids the whole measure score
        if(health.blood_pressure_systolic < 40){
            score = 0;
        }else if(health.blood_pressure_systolic < 120){
            score += 2;
        }else if(health.blood_pressure_systolic < 140){
            score += 1;
        }else{
            score += 0;
        }
        // A reminder with clock 7 gives 4, plus 1 for a systolic of 130, so 5 is capped to 3.
        score = score > 3 ? 3 : score;
        KLog.p("习惯得分-测量得分= [设置测量提醒:"+week.use_measure_mind+"测量打卡:"+getClockStore(2,week.measure_mind_clock)+",周平均收缩压:"+health.blood_pressure_systolic+",分数:"+score+"]");
        return score;
    }

    private static double getSportScore(WeekHabit week){
        double score = 0;
        if(week.use_pedometer){
            // Only counts when the pedometer is on; clock 7 gives 1 + 1 = 2.
            score += 1 + getClockStore(1,week.sport_clock);
        }
        KLog.p("习惯得分-运动得分= [开启计步器:"+week.use_pedometer+"运动打卡:"+getClockStore(1,week.sport_clock)+",分数:"+score+"]");
        return score;
    }

    private static double getFoodScore(WeekHabit week){
        // 少盐，1分，不油腻，1分，水果0.5分，蔬菜0.5分
        double score = 0;
        if(week.use_less_salt){
            score += getClockStore(1,week.less_salt_clock);
            KLog.p("习惯得分-少盐得分= [少盐打卡:"+week.less_salt_clock+",分数:"+getClockStore(1,week.less_salt_clock)+"]");
        }
        if(week.use_anti_fatness){
            KLog.p("习惯得分-不油腻得分= [不油腻打卡:"+week.anti_fatness_clock+",分数:"+getClockStore(1,week.anti_fatness_clock)+"]");
            score += getClockStore(1,week.anti_fatness_clock);
        }

        if(week.use_eat_fruit){
            KLog.p("习惯得分-水果得分= [水果打卡:"+week.eat_fruit_clock+",分数:"+getClockStore(0.5,week.eat_fruit_clock)+"]");
            score += getClockStore(0.5,week.eat_fruit_clock);
        }
        if(week.use_eat_vegetable){
            KLog.p("习惯得分-蔬菜得分= [蔬菜打开:"+week.eat_vegetable_clock+",分数:"+getClockStore(0.5,week.eat_vegetable_clock)+"]");
            score += getClockStore(0.5,week.eat_vegetable_clock);
        }
        return score;
    }

    private static double getWeekBmiScore(WeekHabit week,WeekHealth health){
        double score = 0;
        // BMI bands: 18.5 to under 24 scores 2, the bands on either side score 1, and 28 or more,
        // zero or negative scores 0.
        if(health.week_mean_bmi <= 0){
            score = 0;
        }else if(health.week_mean_bmi < 18.5){
            score = 1;
        }else if(health.week_mean_bmi < 24){
            score = 2;
        }else if(health.week_mean_bmi < 28){
            score = 1;
        }else{
            score = 0;
        }
        KLog.p("习惯得分-控制体重得分= [周平均BMI:"+health.week_mean_bmi+",分数:"+score+"]");
        return score;
    }

    private static double getOtherHabitScore(WeekHabit week){
        double score = 0;
        if(week.use_anti_smoking){
            score += getClockStore(1,week.anti_smoking_clock);
            KLog.p("习惯得分-戒烟得分= [戒烟打卡:"+week.anti_smoking_clock+",分数:"+score+"]");
        }
        if(week.use_anti_wine){
            score += getClockStore(1,week.anti_wine_clock);
            KLog.p("习惯得分-戒酒得分= [戒酒打卡:"+week.anti_wine_clock+",分数:"+getClockStore(1,week.anti_wine_clock)+"]");
        }
        // the other habits share 3 points evenly
        int size = week.otherHabitClock.size();
        // Iterates by index, so keys are ignored. With two habits each is worth 1.5 before the
        // clock factor, and an empty collection skips the loop without dividing by zero.
        for(int i=0;i<size;i++){
            score += getClockStore(3.0/size,week.otherHabitClock.valueAt(i));
        }
        KLog.p("习惯得分-其他习惯 = [习惯个数:"+size+",分数+戒烟+戒酒:"+score+"]");
        return score;
    }

    private static double getClockStore(double score,int clock){
        // Scales a full score by (clock + 1) / 8, so clock 7 gives the full score and clock 0
        // gives one eighth. For example, 0.5 with clock 3 gives 0.25.
        return score * (clock + 1) / 8.0;
    }

    private static double getWeekMeasureScore(int count){
        // A logarithmic curve. A count of 10 gives ln 10 * 2.16 - 0.5 ≈ 4.47, and 50 gives about
        // 7.95. A count of 1 gives -0.5, and anything over 50 is pinned at 8.
        if(count <= 0){
            return 0;
        }else if(count > 50){
            return 8;
        }else{
            return Math.log(count) * 2.16 - 0.5;
        }
    }

    private static double getHeartRateVarianceScore(double heartRateVariance){
        double score = 0;
        // A variance under 20 scores 1. Negative values and values of 20 or more leave 0.
        if(heartRateVariance < 0){
            score = 0;
        }else if(heartRateVariance < 20){
            score = 1;
        }
        KLog.p("健康得分-心率波动得分 = [周方差:"+heartRateVariance+",分数:"+score+"]");
        return score;
    }


    public static double get10YearICVD(BaseInfo baseInfo){
        int score = get10YearICVDScore(baseInfo);
        double icvd = 0;
        // A point sum outside the table range is clamped to its nearest end. A male total of 20
        // reads the value for 17, and a female total of -5 reads the value for -2.
        if(baseInfo.gender == 1){
            if(score <= -1){
                icvd = M_ICVD.get(-1);
            }else if(score >= 17){
                icvd = M_ICVD.get(17);
            }else{
                icvd = M_ICVD.get(score);
            }
        }else{
            if(score <= -2){
                icvd = F_ICVD.get(-2);
            }else if(score >= 13){
                icvd = F_ICVD.get(13);
            }else{
                icvd = F_ICVD.get(score);
            }
        }
        KLog.p("基础得分-ICVD比例 = [得分:"+score+",风险率:"+icvd+"]");
        return icvd;
    }

    private static int get10YearICVDScore(BaseInfo baseInfo){
        // Example: a man aged 55 scores 4 for age, with BMI 26 adding 1, smoking 2, cholesterol
        // 5.0 adding 0 and systolic 145 adding 2. The total of 9 maps to 7.3 percent.
        int score = ageScore(baseInfo.age) + baseBmiScore(baseInfo.height,baseInfo.weight) + smokeScore(baseInfo.gender,baseInfo.isSmoke) + diabetesScore(baseInfo.gender,baseInfo.hasDiabetes) + cholesterolScore(baseInfo.cholesterol) + systolicScore(baseInfo.gender,baseInfo.systolic);
        KLog.p("基础得分-ICVD得分 = [分数:"+score+"]");
        return score;
    }

    private static int ageScore(int age){
        int score = 0;
        if(age >= 40){
            // Integer division floors the result, so ages 40 to 44 give 1 and age 62 gives 27 / 5
            // = 5. Ages under 40 give 0.
            score = (age - 35) / 5;
        }
        KLog.p("基础得分-年龄 = [年龄:"+age+",分数:"+score+"]");
        return score;
    }

    private static int baseBmiScore(double height,double weight){
        int score = 0;
        // Height is taken in centimetres. Implausible height or weight returns 0 early, without
        // logging, and also keeps the division away from a zero height.
        if(height <= 40 || weight <= 3){
            return score;
        }
        // Converts cm² to m². A height of 170 and weight of 75 give 75 / 2.89 ≈ 25.95, which
        // scores 1.
        double bmi = weight / (height * height / 10000.0);
        if(bmi >= 28){
            score = 2;
        }else if(bmi >= 24){
            score = 1;
        }
        KLog.p("基础得分-BMI = [身高:"+height+",体重:"+weight+",分数:"+score+"]");
        return score;
    }

    private static int smokeScore(int gender,boolean Smoke){
        int score = 0;
        // Smoking scores 1 for gender 0 and 2 for gender 1. Any other gender value scores 0.
        if(Smoke && gender == 0){
            score = 1;
        }
        if(Smoke && gender == 1){
            score = 2;
        }
        KLog.p("基础得分-吸烟 = [是否吸烟:"+Smoke+",性别:"+gender+",分数:"+score+"]");
        return score;
    }

    private static int diabetesScore(int gender,boolean hasDiabetes){
        int score = 0;
        // Diabetes weighs the other way round: 2 for gender 0 and 1 for gender 1.
        if(hasDiabetes && gender == 0){
            score = 2;
        }
        if(hasDiabetes && gender == 1){
            score = 1;
        }
        KLog.p("基础得分-糖尿病 = [是否糖尿病:"+hasDiabetes+",性别:"+gender+",分数:"+score+"]");
        return score;
    }

    private static int cholesterolScore(double cholesterol){
        int score = 0;
        // A cholesterol value outside the closed range 2.86 to 5.98 adds one point, whether it is
        // too low or too high.
        if(cholesterol < 2.86 || cholesterol > 5.98){
            score = 1;
        }
        KLog.p("基础得分-胆固醇 = [胆固醇:"+cholesterol+",分数:"+score+"]");
        return score;
    }

    private static int systolicScore(int gender,int systolic){
        // Below 40 counts as no reading and scores 0, while under 120 lowers risk by 2. From 160
        // up, gender 1 scores higher: 165 gives 5 for gender 1 and 3 otherwise.
        int score = 1;
        if(systolic < 40){
            score = 0;
        }else if (systolic < 120) {
            score = -2;
        }else if (systolic >= 120 && systolic <= 129) {
            score = 0;
        }else if (systolic >= 130 && systolic <= 139) {
            score = 1;
        }else if (systolic >= 140 && systolic <= 159) {
            score = 2;
        }else if (systolic >= 160 && systolic <= 179) {
            if (gender == 1) {
                score = 5;
            } else {
                score = 3;
            }
        }else if (systolic >= 180) {
            if (gender == 1) {
                score = 8;
            } else {
                score = 4;
            }
        }else{
            score = 0;
        }
        KLog.p("基础得分-收缩压 = [性别:"+gender+",收缩压:"+systolic+",分数:"+score+"]");
        return score;
    }

    private static double getBloodPressLevelScore(int answer){
        double score = 0;
        // Maps answers 0 to 5 to points, with 1 highest at 12. Negative answers and answers above
        // 5 score 0.
        if(answer >= 0){
            if(answer == 0){
                score = 9;
            }else if(answer == 1){
                score = 12;
            }else if(answer == 2){
                score = 10;
            }else if(answer == 3){
                score = 8;
            }else if(answer == 4){
                score = 4;
            }else if(answer == 5){
                score = 2;
            }
        }else{
            score = 0;
        }
        return score;
    }

    private static double getBloodPressMeanSquaredErrorScore(double errorVar){
        double score = 0;
        // Only values from 0 up to under 0.5 earn the single point.
        if(errorVar < 0){
            score = 0;
        }else if(errorVar < 0.5){
            score = 1;
        }else{
            score = 0;
        }
        return score;
    }

    private static double getBloodPressStandardVarianceScore(double answer){
        double score = 0;
        // Only a standard deviation from 0 up to under 5 earns 2 points.
        if(answer < 0){
            score = 0;
        }else if(answer < 5){
            score = 2;
        }else{
            score = 0;
        }
        return score;
    }

    private static double getBloodPressVarianceScore(double answer){
        double score = 0;
        // Variance from 0 to under 20 earns 4, and 20 to under 40 earns 2.
        if(answer < 0){
            score = 0;
        }else if(answer < 20){
            score = 4;
        }else if(answer < 40){
            score = 2;
        }else{
            score = 0;
        }
        return score;
    }

    private static double getHeartRateLevelScore(int answer){
        double score = 0;
        if(answer < 0){
            score = 0;
        }else if(answer == 2){
            score = 1;
        }else{
            score = 2;
        }
        return score;
    }
}
