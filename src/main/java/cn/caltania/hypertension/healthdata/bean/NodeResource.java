/*
 * Plain data record for one tree entry. Its parent and current ids, title, value and icon id are
 * set together by the five-argument constructor, alongside the same reading and summary fields as
 * Node and two first-of-day and first-of-month flags. The only logic is in setOneDateInterval,
 * which stores not the given timestamp but the month range it falls in, built by getDayDateString.
 */
package cn.caltania.hypertension.healthdata.bean;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Silences the Android lint warning about a SimpleDateFormat created without an explicit Locale;
 * every formatter in getDayDateString uses the default locale.
 */
@SuppressLint("SimpleDateFormat")
public class NodeResource {
	private String parentId;
	private String curId;
	private String oneMonth;
	private int oneTotal;
	private String oneDateInterval;
	private int oneMaxSBP;

	private String twoDate;

	private int threeInditor;

	private int sbpValue;
	private int dbpValue;
	private int pulseValue;

	private String time;
	/**
	 * Both flags are only stored and printed; nothing in this class computes them.
	 */
	private boolean ifDayFirstData;
	private boolean ifMonthFirstData;
	private String date_time;

	private int _id;

	private int measureType;

	public int getMeasureType() {
		return measureType;
	}

	public void setMeasureType(int measureType) {
		this.measureType = measureType;
	}

	private int hId;
	private String title;
	private String value;
	private int iconId;
	/**
	 * Public with no accessors, yet included in toString.
	 */
	public String tag;
	public NodeResource() {
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Leaves every reading and summary field at its default (0, null or false).
	 */
	public NodeResource(String parentId, String curId, String title,
			String value, int iconId) {
		this.parentId = parentId;
		this.title = title;
		this.value = value;
		this.iconId = iconId;
		this.curId = curId;

	}

	public boolean isIfDayFirstData() {
		return ifDayFirstData;
	}

	public void setIfDayFirstData(boolean ifDayFirstData) {
		this.ifDayFirstData = ifDayFirstData;
	}

	public boolean isIfMonthFirstData() {
		return ifMonthFirstData;
	}

	public void setIfMonthFirstData(boolean ifMonthFirstData) {
		this.ifMonthFirstData = ifMonthFirstData;
	}

	public int gethId() {
		return hId;
	}

	public void sethId(int hId) {
		this.hId = hId;
	}

	public String getParentId() {
		return parentId;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public int getIconId() {
		return iconId;
	}

	public String getCurId() {
		return curId;
	}

	public String getOneMonth() {
		return oneMonth;
	}

	public void setOneMonth(String oneMonth) {
		this.oneMonth = oneMonth;
	}

	public int getOneTotal() {
		return oneTotal;
	}

	public void setOneTotal(int oneTotal) {
		this.oneTotal = oneTotal;
	}

	public String getOneDateInterval() {
		return oneDateInterval;
	}

	public void setOneDateInterval(String oneDateInterval) {
		// Converts before storing, so getOneDateInterval returns a range such as
		// "2016.02.01-02.29" rather than the value passed in.
		this.oneDateInterval = getDayDateString(oneDateInterval);
	}

	// 将日期转换为所在月份的区间，如 "yyyy.MM.01-MM.31"
	public static String getDayDateString(String dateStr) {
		Date date = new Date();
		SimpleDateFormat dateFormatServer = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Expects yyyy-MM-dd HH:mm:ss. On a mismatch the stack trace is printed and date keeps the
		// current time set above.
		try {
			date = dateFormatServer.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The digits 01 and the dash are literals, so the first day of the month is printed
		// without moving the calendar.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.01-");
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Date firstDay = cal.getTime();

		SimpleDateFormat finalDateFormat = new SimpleDateFormat("MM.");
		Calendar lastCal = Calendar.getInstance();
		lastCal.setTime(date);
		// The same instant as firstDay; only its month is printed, so it does not need to be the
		// last day.
		Date lastDay = cal.getTime();
		// Days in that month, with leap years counted. "2016-02-10 08:30:00" gives 29 and yields
		// "2016.02.01-02.29", while the same date in 2017 gives 28.
		int day = lastCal.getActualMaximum(Calendar.DATE);
		return dateFormat.format(firstDay) + finalDateFormat.format(lastDay)
				+ day;
	}

	public int getOneMaxSBP() {
		return oneMaxSBP;
	}

	public void setOneMaxSBP(int oneMaxSBP) {
		this.oneMaxSBP = oneMaxSBP;
	}

	public String getTwoDate() {
		return twoDate;
	}

	public void setTwoDate(String twoDate) {
		this.twoDate = twoDate;
	}

	public int getThreeInditor() {
		return threeInditor;
	}

	public void setThreeInditor(int threeInditor) {
		this.threeInditor = threeInditor;
	}

	public int getSbpValue() {
		return sbpValue;
	}

	public void setSbpValue(int sbpValue) {
		this.sbpValue = sbpValue;
	}

	public int getDbpValue() {
		return dbpValue;
	}

	public void setDbpValue(int dbpValue) {
		this.dbpValue = dbpValue;
	}

	public int getPulseValue() {
		return pulseValue;
	}

	public void setPulseValue(int pulseValue) {
		this.pulseValue = pulseValue;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setCurId(String curId) {
		this.curId = curId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	@Override
	public String toString() {
		// Unlike Node.toString, this covers every field except _id, including tag and measureType.
		return "NodeResource [parentId=" + parentId + ", curId=" + curId
				+ ", oneMonth=" + oneMonth + ", oneTotal=" + oneTotal
				+ ", oneDateInterval=" + oneDateInterval + ", oneMaxSBP="
				+ oneMaxSBP + ", twoDate=" + twoDate + ", threeInditor="
				+ threeInditor + ", sbpValue=" + sbpValue + ", dbpValue="
				+ dbpValue + ", pulseValue=" + pulseValue + ", time=" + time
				+ ", ifDayFirstData=" + ifDayFirstData + ", ifMonthFirstData="
				+ ifMonthFirstData + ", date_time=" + date_time + ", hId="
				+ hId + ", title=" + title + ", value=" + value + ", iconId="
				+ iconId + ", tag=" + tag + ",measureType=" + measureType + "]";
	}

}
