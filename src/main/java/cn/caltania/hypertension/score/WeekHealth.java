/*
 * Carries statistics over the last week's blood pressure records for ScoreModel: mean systolic
 * pressure and heart rate, their levels, spread measures and the user's BMI. Every field except
 * count starts at -1, and ScoreUtil leaves them so when there is no user or no record, so -1 marks
 * a value not computed while count stays 0.
 */
package cn.caltania.hypertension.score;

public class WeekHealth {

    /**
     * 当前周总记录数
     */
    public int count;
    /**
     * 本周平均收缩压
     */
    public int blood_pressure_systolic = -1;
    /**
     * bmi值
     */
    public double week_mean_bmi = -1;
    /**
     * 当前血压水平
     */
    public int blood_pressure_level = -1;
    /**
     * 收缩压方差
     */
    public double blood_pressure_variance = -1;
    /**
     * 收缩压标准差
     */
    public double blood_pressure_standard_deviation = -1;
    /**
     * 收缩压均方差
     */
    public double blood_pressure_mean_squared_error = -1;
    /**
     * 平均心率等级
     */
    public int heart_rate_level = -1;
    /**
     * 心率方差
     */
    public double heart_rate_variance = -1;
    /**
     * 本周平均心率
     */
    public int hear_rate = -1;

    @Override
    public String toString() {
        // Used in debug logs; prints every field, -1 markers included.
        return "WeekHealth{" +
                "count=" + count +
                ", blood_pressure_systolic=" + blood_pressure_systolic +
                ", week_mean_bmi=" + week_mean_bmi +
                ", blood_pressure_level=" + blood_pressure_level +
                ", blood_pressure_variance=" + blood_pressure_variance +
                ", blood_pressure_standard_deviation=" + blood_pressure_standard_deviation +
                ", blood_pressure_mean_squared_error=" + blood_pressure_mean_squared_error +
                ", heart_rate_level=" + heart_rate_level +
                ", heart_rate_variance=" + heart_rate_variance +
                ", hear_rate=" + hear_rate +
                '}';
    }
}
