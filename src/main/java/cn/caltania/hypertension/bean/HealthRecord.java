/*
 * Holds one blood pressure reading with its systolic, diastolic and pulse values plus owner,
 * timing, note, risk and upload fields, all public and mutable. The copy constructor duplicates
 * every field, and getContentValues turns a record into a ContentValues column map whose keys
 * partly differ from the field names.
 */
package cn.caltania.hypertension.bean;

import android.content.ContentValues;

public class HealthRecord {
	
	public static final String HEALTH_RECORD_TABLE = "HealthRecord";
	// 是否上传
	public static final int NOTUPLOAD = 0;
	public static final int UPLOADED = 1;
	
	/**
	 * Every String field starts as an empty string rather than null, so getContentValues writes
	 * text for each unless a caller sets null.
	 */
	public String user_name = "";
	// 时间
	public String record_datetime = "";
	// 收缩压
	public int sbp_value;
	// 舒张压
	public int dbp_value;
	// 脉率
	public int pulse_value;
	// 脉率状态
	public int pulse_class = 1;
	// 备注
	public String note = "";
	// 是否上传
	public int isUpload = NOTUPLOAD;
	// 血压表中的主键
	public int id = -1;
	// 测量类型
	public String measureType = "";
	// 血压表中的主键（返回的，更新时的主键）
	public int hId = -1;
	// 房颤
	public int Afib = -1;
	public boolean day_first_record = false;
	// 测量日期
	public String date = "";
	// 测量时间
	public String time = "";
	// 风险指数
	public int indicator;
	// 血压评估值
	public int evaluation;
	// 家庭成员id
	public int family_id ;
	// 用户id
	public int user_id;
	// 用户手机号
	public String mobile = "";
	//脉压差
	public int pp;
	//体重
	public double weight;
	
	
	public HealthRecord() {
		super();
	}
	
	public HealthRecord(int sbp_value, int dbp_value, int pulse_value) {
		super();
		this.sbp_value = sbp_value;
		this.dbp_value = dbp_value;
		this.pulse_value = pulse_value;
	}

	public HealthRecord(int sbp_value, int dbp_value, int pulse_value,
			String record_datetime, String note) {
		super();
		this.sbp_value = sbp_value;
		this.dbp_value = dbp_value;
		this.pulse_value = pulse_value;
		this.record_datetime = record_datetime;
		this.note = note;
	}
	
	/**
	 * Copies every field of hr, including id and hId; a null hr leaves all defaults in place, such
	 * as id -1 and empty strings.
	 */
	public HealthRecord(HealthRecord hr) {
		super();
		if (hr != null) {
			this.user_name = hr.user_name;
			this.record_datetime = hr.record_datetime;
			this.sbp_value = hr.sbp_value;
			this.dbp_value = hr.dbp_value;
			this.pulse_value = hr.pulse_value;
			this.pulse_class = hr.pulse_class;
			this.note = hr.note;
			this.isUpload = hr.isUpload;
			this.id = hr.id;
			this.measureType = hr.measureType;
			this.hId = hr.hId;
			this.Afib = hr.Afib;
			this.day_first_record = hr.day_first_record;
			this.date = hr.date;
			this.time = hr.time;
			this.indicator = hr.indicator;
			this.evaluation = hr.evaluation;
			this.family_id = hr.family_id ;
			this.user_id = hr.user_id;
			this.mobile = hr.mobile;
			this.pp = hr.pp;
			this.weight = hr.weight;
		}
	}

	@Override
	public String toString() {
		return "HealthRecord [user_name=" + user_name + ", record_datetime="
				+ record_datetime + ", sbp_value=" + sbp_value
				+ ", dbp_value=" + dbp_value + ", pulse_value=" + pulse_value
				+ ", pulse_class=" + pulse_class + ", note=" + note
				+ ", isUpload=" + isUpload + ", id=" + id + ", measureType="
				+ measureType + ", hId=" + hId + ", Afib=" + Afib
				+ ", day_first_record=" + day_first_record + ", date=" + date
				+ ", time=" + time + ", indicator=" + indicator
				+ ", evaluation=" + evaluation + ", family_id="
				+ family_id + ", user_id=" + user_id
				+ ", mobile=" + mobile + ", pp="
				+ pp + ", weight=" + weight + "]";
	}

	/**
	 * Puts _id only when id is 0 or more, so a record still at its default -1 yields no _id entry.
	 * The map omits pulse_class, Afib, day_first_record, date, time, user_id and the pp field, and
	 * renames record_datetime to exam_time, indicator to risk and evaluation to evaluation_value.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		
		if (this.id >= 0) {
			values.put("_id", id);
		}
		
		values.put("hId", hId);
		values.put("user_name", user_name);
		values.put("dbp", dbp_value);
		values.put("sbp", sbp_value);
		// Pulse pressure is derived here instead of read from pp: sbp 130 and dbp 85 store 45.
		values.put("pp", sbp_value - dbp_value);
		values.put("pulse", pulse_value);
		values.put("note", note);
		values.put("isUpload", isUpload);
		values.put("exam_time", record_datetime);
		values.put("family_id", family_id);
		values.put("measure_type", measureType);
		values.put("risk", indicator);
		values.put("evaluation_value", evaluation);
		values.put("mobile", mobile);
		values.put("weight", weight);
		
		return values;
	}

}
