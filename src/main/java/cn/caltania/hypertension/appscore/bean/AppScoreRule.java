/*
 * Mutable holder shared by three kinds of list entries: a scoring rule (id, name, points, limit),
 * the same rule with a completion flag for a logged-in user, and a score record whose timestamp is
 * split into date and time. An entry with day_first_score set carries only a date and serves as a
 * day header in the history list.
 */
package cn.caltania.hypertension.appscore.bean;

/**
 * 积分规则(登录进入,未登录进入)
 */
public class AppScoreRule {

	private int rulesId;
	private String ruleName;
	private String points;
	private String limit;

	/** 总分 */
	private String totalPoints;
	/** 是否获取过分数,0--没有获取过，1--获取过 */
	private int hasReceived;

	/** 积分记录的完整时间 */
	private String dateTime;
	/** 日期部分 */
	private String date;
	/** 时间部分 */
	private String time;
	/** 是否为每天第一条的日期标记项 */
	private boolean day_first_score = false;

	/**
	 * True only for header entries built by AppScoreUtil.myAppScores; every other entry keeps the
	 * default false.
	 */
	public boolean isDay_first_score() {
		return day_first_score;
	}

	public void setDay_first_score(boolean day_first_score) {
		this.day_first_score = day_first_score;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(String totalPoints) {
		this.totalPoints = totalPoints;
	}

	public int getHasReceived() {
		return hasReceived;
	}

	/**
	 * The parser reads this with optInt, so a missing key leaves 0 and the adapter shows the rule
	 * as not yet completed.
	 */
	public void setHasReceived(int hasReceived) {
		this.hasReceived = hasReceived;
	}

	public int getRulesId() {
		return rulesId;
	}

	public void setRulesId(int rulesId) {
		this.rulesId = rulesId;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getPoints() {
		return points;
	}

	/**
	 * Points are kept as text and shown as given after a plus sign; they are never parsed as a
	 * number.
	 */
	public void setPoints(String points) {
		this.points = points;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	@Override
	public String toString() {
		return "AppScoreRule [rulesId=" + rulesId + ", ruleName=" + ruleName + ", points=" + points + ", limit="
				+ limit + ", totalPoints=" + totalPoints + ", hasReceived=" + hasReceived + ", dateTime=" + dateTime
				+ ", date=" + date + ", time=" + time + ", day_first_score=" + day_first_score + "]";
	}

}
