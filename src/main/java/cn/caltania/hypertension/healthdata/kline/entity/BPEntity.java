/*
 * Plain data holder for one summarised blood-pressure entry shown at the lower-left of the chart,
 * with highest, lowest and average values for four measures plus an index and a time label. It
 * computes nothing; callers fill it through the full constructor or the setters, and toString
 * prints every field for logging.
 */
package cn.caltania.hypertension.healthdata.kline.entity;

/**
 * 血压 一个月(显示) 左下角的数据
 *
 */

public class BPEntity {
    private int position;
    /**
     * The s_ group (high, low, average) belongs to the value marked 收缩压; nothing enforces s_low <=
     * s_avg <= s_high, so callers must compute the three consistently.
     */
    private int s_high;
    private int s_low;
    private int s_avg;         //收缩压
    private int d_high;
    private int d_low;
    private int d_avg;         //舒张压
    /**
     * The pulse-pressure group marked 脉压差 is stored as passed and not derived here, though pulse
     * pressure is commonly systolic minus diastolic, e.g. 140 and 90 give 50.
     */
    private int ppMax;
    private int ppMin;
    private int ppAvg;         //脉压差
    private int maxPulse;
    private int minPulse;
    private int avgPulse;
    /**
     * Free-text label with no format parsed or checked; it is null after the no-argument
     * constructor.
     */
    private String time;

    public BPEntity(){}

    /**
     * Each group is given as high, low, average (ppMax, ppMin, ppAvg; maxPulse, minPulse,
     * avgPulse), with position first and time last; all are ints, so a swapped pair compiles
     * unnoticed.
     */
    public BPEntity(int position, int s_high, int s_low, int s_avg, int d_high, int d_low, int d_avg, int ppMax, int ppMin, int ppAvg, int maxPulse, int minPulse, int avgPulse, String time) {
        this.position = position;
        this.s_high = s_high;
        this.s_low = s_low;
        this.s_avg = s_avg;
        this.d_high = d_high;
        this.d_low = d_low;
        this.d_avg = d_avg;
        this.ppMax = ppMax;
        this.ppMin = ppMin;
        this.ppAvg = ppAvg;
        this.maxPulse = maxPulse;
        this.minPulse = minPulse;
        this.avgPulse = avgPulse;
        this.time = time;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getS_high() {
        return s_high;
    }

    public void setS_high(int s_high) {
        this.s_high = s_high;
    }

    public int getS_low() {
        return s_low;
    }

    public void setS_low(int s_low) {
        this.s_low = s_low;
    }

    public int getS_avg() {
        return s_avg;
    }

    public void setS_avg(int s_avg) {
        this.s_avg = s_avg;
    }

    public int getD_high() {
        return d_high;
    }

    public void setD_high(int d_high) {
        this.d_high = d_high;
    }

    public int getD_low() {
        return d_low;
    }

    public void setD_low(int d_low) {
        this.d_low = d_low;
    }

    public int getD_avg() {
        return d_avg;
    }

    public void setD_avg(int d_avg) {
        this.d_avg = d_avg;
    }

    public int getPpMax() {
        return ppMax;
    }

    public void setPpMax(int ppMax) {
        this.ppMax = ppMax;
    }

    public int getPpMin() {
        return ppMin;
    }

    public void setPpMin(int ppMin) {
        this.ppMin = ppMin;
    }

    public int getPpAvg() {
        return ppAvg;
    }

    public void setPpAvg(int ppAvg) {
        this.ppAvg = ppAvg;
    }

    public int getMaxPulse() {
        return maxPulse;
    }

    public void setMaxPulse(int maxPulse) {
        this.maxPulse = maxPulse;
    }

    public int getMinPulse() {
        return minPulse;
    }

    public void setMinPulse(int minPulse) {
        this.minPulse = minPulse;
    }

    public int getAvgPulse() {
        return avgPulse;
    }

    public void setAvgPulse(int avgPulse) {
        this.avgPulse = avgPulse;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "BPEntity [position=" + position + ", s_high=" + s_high + ", s_low=" + s_low + ", s_avg=" + s_avg
                + ", d_high=" + d_high + ", d_low=" + d_low + ", d_avg=" + d_avg + ", ppMax=" + ppMax + ", ppMin="
                + ppMin + ", ppAvg=" + ppAvg + ", maxPulse=" + maxPulse + ", minPulse=" + minPulse + ", avgPulse="
                + avgPulse + ", time=" + time + "]";
    }


}
