/*
 * Serializable holder of today's steps and energy, a step-day count and an average step count, all
 * ints that start at 0.
 */
package cn.caltania.hypertension.bean;

public class StepReport implements java.io.Serializable {
	
	/**
	 * Package-private, so same-package code can bypass the setters.
	 */
	int todayStep;
	
	int todayEnergy;
	
	int stepDays;
	
	int avgStep;

	public int getTodayStep() {
		return todayStep;
	}

	public void setTodayStep(int todayStep) {
		this.todayStep = todayStep;
	}

	public int getTodayEnergy() {
		return todayEnergy;
	}

	public void setTodayEnergy(int todayEnergy) {
		this.todayEnergy = todayEnergy;
	}

	public int getStepDays() {
		return stepDays;
	}

	public void setStepDays(int stepDays) {
		this.stepDays = stepDays;
	}

	public int getAvgStep() {
		return avgStep;
	}

	public void setAvgStep(int avgStep) {
		this.avgStep = avgStep;
	}

}
