/*
 * Holds one week's habit picture for scoring: boolean use_ flags for whether each system habit,
 * the pedometer or a reminder is in use, and check-in counts for the current week. ScoreUtil fills
 * it in two passes over local and server habit lists, then from tools and reminders, and
 * ScoreModel reads it. A new instance has every flag false, every count 0 and an empty map for
 * other habits.
 */
package cn.caltania.hypertension.score;

import android.util.SparseIntArray;

/**
 * 习惯
 */
public class WeekHabit {

    /**
     * 按服药提醒
     */
    public boolean use_medicine_mind;

    /**
     * 按提醒测量
     */
    public boolean use_measure_mind;

    /**
     * 使用计步器
     */
    public boolean use_pedometer;

    /**
     * 低盐饮食
     */
    public boolean use_less_salt;

    /**
     * 抗肥胖
     */
    public boolean use_anti_fatness;

    /**
     * 多吃水果
     */
    public boolean use_eat_fruit;

    /**
     * 多吃绿叶蔬菜
     */
    public boolean use_eat_vegetable;

    /**
     * BMI正常
     */
    public boolean use_slim_bmi;

    /**
     * 拒绝吸烟
     */
    public boolean use_anti_smoking;

    /**
     * 限酒
     */
    public boolean use_anti_wine;

    /**
     * 运动 运动时间
     */
    public boolean use_sport;

    /**
     * 按时服药次数
     */
    public int medicine_mind_clock;

    /**
     * 按时测量次数
     */
    public int measure_mind_clock;

    /**
     * 低盐饮食打卡次数
     */
    public int less_salt_clock;

    /**
     * 运动时间打卡次数
     */
    public int sport_clock;

    /**
     * 抗肥胖打卡
     */
    public int anti_fatness_clock;
    /**
     * 多吃水果打卡
     */
    public int eat_fruit_clock;
    /**
     * 多吃绿叶蔬菜打卡
     */
    public int eat_vegetable_clock;
    /**
     * 保持BMI正常次数
     */
    public double slim_bmi;
    /**
     * 无烟打卡
     */
    public int anti_smoking_clock;
    /**
     * 限酒次数
     */
    public int anti_wine_clock;

    /**
     * Maps the id of each non-system habit with a positive score to its check-in count this week;
     * the value stays 0 when only the local pass added that habit.
     */
    public SparseIntArray otherHabitClock;

    public WeekHabit() {
        // Created here so callers can put entries into it without a null check.
        otherHabitClock = new SparseIntArray();
    }

    @Override
    public String toString() {
        // Used for debug logging of the habit data, including the other-habit map.
        return "WeekHabit{" +
                "use_medicine_mind=" + use_medicine_mind +
                ", use_measure_mind=" + use_measure_mind +
                ", use_pedometer=" + use_pedometer +
                ", use_less_salt=" + use_less_salt +
                ", use_anti_fatness=" + use_anti_fatness +
                ", use_eat_fruit=" + use_eat_fruit +
                ", use_eat_vegetable=" + use_eat_vegetable +
                ", use_slim_bmi=" + use_slim_bmi +
                ", use_anti_smoking=" + use_anti_smoking +
                ", use_anti_wine=" + use_anti_wine +
                ", medicine_mind_clock=" + medicine_mind_clock +
                ", measure_mind_clock=" + measure_mind_clock +
                ", less_salt_clock=" + less_salt_clock +
                ", sport_clock=" + sport_clock +
                ", anti_fatness_clock=" + anti_fatness_clock +
                ", eat_fruit_clock=" + eat_fruit_clock +
                ", eat_vegetable_clock=" + eat_vegetable_clock +
                ", slim_bmi=" + slim_bmi +
                ", anti_smoking_clock=" + anti_smoking_clock +
                ", anti_wine_clock=" + anti_wine_clock +
                ", otherHabitClock=" + otherHabitClock +
                '}';
    }
}
