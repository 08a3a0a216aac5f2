/*
 * Holder for one user's score record: base information, blood pressure entry, habit and total
 * scores, each behind a plain getter and setter. Nothing here keeps the total equal to the sum of
 * the parts, so callers must set it themselves.
 */
package cn.caltania.hypertension.score;

/**
 * 总分
 */
public class HighScore {

	private int userId;
	private float baseScore;	//基础信息评分
	private float healthScore;	//录入的血压评分
	private float habitScore;	//设置的习惯评分
	/**
	 * Holds exactly what setTotalScore was given and is never derived from the other three fields.
	 */
	private float totalScore;	//总分
	
	
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public float getBaseScore() {
		return baseScore;
	}
	public void setBaseScore(float baseScore) {
		this.baseScore = baseScore;
	}
	public float getHealthScore() {
		return healthScore;
	}
	public void setHealthScore(float healthScore) {
		this.healthScore = healthScore;
	}
	public float getHabitScore() {
		return habitScore;
	}
	public void setHabitScore(float habitScore) {
		this.habitScore = habitScore;
	}
	public float getTotalScore() {
		return totalScore;
	}
	@Override
	public String toString() {
		return "HighScore [userId=" + userId + ", baseScore=" + baseScore + ", healthScore=" + healthScore + ", habitScore=" + habitScore
				+ ", totalScore=" + totalScore + "]";
	}
	public void setTotalScore(float totalScore) {
		this.totalScore = totalScore;
	}
	
}
