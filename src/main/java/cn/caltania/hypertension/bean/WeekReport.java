/*
 * Empty serializable type; its fixed serialVersionUID replaces the computed default.
 */
package cn.caltania.hypertension.bean;

import java.io.Serializable;

/**
 * 周报告（HealthReportBean 的成员，须可序列化）
 */
public class WeekReport implements Serializable {

	private static final long serialVersionUID = 1L;
}
