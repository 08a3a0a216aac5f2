/*
 * Serializable container grouping one 24-hour, step, week and month report, each set and read on
 * its own and null until set; serializing it succeeds only if every non-null report held is itself
 * Serializable, as StepReport is.
 */
package cn.caltania.hypertension.bean;

import java.io.Serializable;

public class HealthReportBean implements Serializable{

	/**
	 * Fixed so serialized forms keep matching this class.
	 */
	private static final long serialVersionUID = 9031026156962971084L;
	
	private Hour24Report hour24Report;
	
	private StepReport stepReport;
	
	private WeekReport WeekReport;
	
	private MonthReport MonthReport;

	public Hour24Report getHour24Report() {
		return hour24Report;
	}

	public void setHour24Report(Hour24Report hour24Report) {
		this.hour24Report = hour24Report;
	}

	public StepReport getStepReport() {
		return stepReport;
	}

	public void setStepReport(StepReport stepReport) {
		this.stepReport = stepReport;
	}

	public WeekReport getWeekReport() {
		return WeekReport;
	}

	public void setWeekReport(WeekReport weekReport) {
		WeekReport = weekReport;
	}

	public MonthReport getMonthReport() {
		return MonthReport;
	}

	public void setMonthReport(MonthReport monthReport) {
		MonthReport = monthReport;
	}

}
