/*
 * Carries summary statistics of a user's readings over a chosen cycle and time-of-day period:
 * minimum, maximum and average of systolic, diastolic, pulse pressure and pulse, plus a start and
 * end time. It computes nothing itself and only keeps what callers pass to its setters; toString
 * lists every field.
 */
package cn.caltania.hypertension.bean;

public class HealthRecordTrack {
	private int userID;
	// 保存记录周期 1：7天 2:1个月 3:3个月 4:半年 5:1年
	private int cycle;
	// 保存记录的时段 0:not 1:早晨血压 2:白天血压 3:晚间血压 4-24:全天血压
	private int period;
	private int hid;
	// date只精度到天，单位ms
	private String time;

	/**
	 * All statistics are ints, so averages must already be rounded or truncated by whoever
	 * computes them before they are set; unset values stay 0.
	 */
	private int minSbp;
	private int maxSbp;
	private int avgSbp;

	private int minDbp;
	private int maxDbp;
	private int avgDbp;

	private int minPp;
	private int maxPp;
	private int avgPp;

	private int minPulse;
	private int maxPulse;
	private int avgPulse;
	
	/**
	 * Stored as ints, unlike the String time field above.
	 */
	private int startTime;
	private int endTime;
	
	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	/**
	 * Returns whatever setCycle stored; nothing here checks it against the 1 to 5 codes listed on
	 * the field.
	 */
	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public int getPeriod() {
		return period;
	}

	/**
	 * Accepts any int; the 0 to 24 codes listed on the field are not enforced.
	 */
	public void setPeriod(int period) {
		this.period = period;
	}

	public int getHid() {
		return hid;
	}

	public void setHid(int hid) {
		this.hid = hid;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Stored as given; the day precision described on the field is left to the caller.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	public int getMinSbp() {
		return minSbp;
	}

	public void setMinSbp(int minSbp) {
		this.minSbp = minSbp;
	}

	public int getMaxSbp() {
		return maxSbp;
	}

	public void setMaxSbp(int maxSbp) {
		this.maxSbp = maxSbp;
	}

	public int getAvgSbp() {
		return avgSbp;
	}

	public void setAvgSbp(int avgSbp) {
		this.avgSbp = avgSbp;
	}

	public int getMinDbp() {
		return minDbp;
	}

	public void setMinDbp(int minDbp) {
		this.minDbp = minDbp;
	}

	public int getMaxDbp() {
		return maxDbp;
	}

	public void setMaxDbp(int maxDbp) {
		this.maxDbp = maxDbp;
	}

	public int getAvgDbp() {
		return avgDbp;
	}

	public void setAvgDbp(int avgDbp) {
		this.avgDbp = avgDbp;
	}

	public int getMinPp() {
		return minPp;
	}

	public void setMinPp(int minPp) {
		this.minPp = minPp;
	}

	public int getMaxPp() {
		return maxPp;
	}

	public void setMaxPp(int maxPp) {
		this.maxPp = maxPp;
	}

	public int getAvgPp() {
		return avgPp;
	}

	public void setAvgPp(int avgPp) {
		this.avgPp = avgPp;
	}

	public int getMinPulse() {
		return minPulse;
	}

	public void setMinPulse(int minPulse) {
		this.minPulse = minPulse;
	}

	public int getMaxPulse() {
		return maxPulse;
	}

	public void setMaxPulse(int maxPulse) {
		this.maxPulse = maxPulse;
	}

	public int getAvgPulse() {
		return avgPulse;
	}

	public void setAvgPulse(int avgPulse) {
		this.avgPulse = avgPulse;
	}

	public int getStartTime() {
		return startTime;
	}

	/**
	 * The parameter is named startInt but sets startTime.
	 */
	public void setStartTime(int startInt) {
		this.startTime = startInt;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		return "HealthRecordTrack [userID=" + userID + ", cycle=" + cycle
				+ ", period=" + period + ", hid=" + hid + ", time=" + time
				+ ", minSbp=" + minSbp + ", maxSbp=" + maxSbp + ", avgSbp="
				+ avgSbp + ", minDbp=" + minDbp + ", maxDbp=" + maxDbp
				+ ", avgDbp=" + avgDbp + ", minPp=" + minPp + ", maxPp="
				+ maxPp + ", avgPp=" + avgPp + ", minPulse=" + minPulse
				+ ", maxPulse=" + maxPulse + ", avgPulse=" + avgPulse
				+ ", startTime=" + startTime + ", endTime=" + endTime + "]";
	}

	
	
}
