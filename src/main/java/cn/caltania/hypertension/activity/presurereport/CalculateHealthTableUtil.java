/*
 * Builds a PressureTable of minimum, maximum and integer-mean systolic, diastolic and pulse values
 * for one user. The caller's record list for the chosen report period is summarised as a whole and
 * also split into morning, afternoon and night buckets by time of day. The method also runs two
 * DBManager queries of its own, one for the eight days ending yesterday and one for the month
 * ending yesterday, and summarises each without a time split. All the work happens in a single
 * call to getPressureReportTable, and ReportDetailActivity runs that call on a background thread.
 */
package cn.caltania.hypertension.activity.presurereport;

import android.content.Context;
import android.text.TextUtils;

import cn.caltania.hypertension.activity.presurereport.bean.PressureTable;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.LoginUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalculateHealthTableUtil {
	private Context context = null;
	private List<HealthRecord> healthRecords = null;
	/**
	 * User id for the two database queries; an empty value is replaced by the logged-in user's id
	 * on the first call to getPressureReportTable.
	 */
	private String fid = "";
	
	/**
	 * healthRecords may be null or empty; the chosen-period and time-of-day fields of the table
	 * are then left untouched.
	 */
	public CalculateHealthTableUtil(Context context, List<HealthRecord> healthRecords, String fid) {
		super();
		this.context = context;
		this.healthRecords = healthRecords;
		this.fid = fid;
	}

	/**
	 * 产生各个相关时段内的血压
	 */
	public PressureTable getPressureReportTable() {
		// Writes the fallback back into the field, so later calls on the same instance reuse that
		// id.
		if (TextUtils.isEmpty(fid)) {
			fid = LoginUtil.getCurrentUserId() + "";
		}
		DBManager dbManager = new DBManager(context);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// The week window ends at yesterday 23:59:59 and starts eight days before today: if today
		// is day 20 of a month, it covers days 12 to 19 of that month.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_MONTH, -1);
		String lastDate = sdf.format(now.getTime());
		
		// Moves on from the already shifted calendar, so the -7 adds to the earlier -1.
		now.add(Calendar.DAY_OF_MONTH, -7);
		String lastWeekDate = sdf.format(now.getTime());
		List<HealthRecord> healRecoreList = dbManager.findHealthRecords(fid, lastWeekDate, lastDate + " 23:59:59");
		
		// A fresh calendar is used so the month window is not offset by the week arithmetic above.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		String toDate = sdf.format(c.getTime());
		// Calendar clamps the day of month when the earlier month is shorter, so day 31 becomes
		// day 30 after a 30-day month.
		c.add(Calendar.MONTH, -1);
		String monthDate = sdf.format(c.getTime());
		List<HealthRecord> monthHealthRecordList = dbManager.findHealthRecords(fid, monthDate, toDate + " 23:59:59");
		
		PressureTable table = new PressureTable();
		
		if(healthRecords != null && healthRecords.size() > 0) {
			
			
			// Min and max start from the first record rather than 0; otherwise every minimum would
			// stay at 0.
			HealthRecord tempHealthRecord = healthRecords.get(0);
			table.choose_max_systolic = table.choose_min_systolic = tempHealthRecord.sbp_value;
			table.choose_max_diastolic = table.choose_min_diastolic = tempHealthRecord.dbp_value;
			table.choose_max_heartrate = table.choose_min_heartrate = tempHealthRecord.pulse_value;
			
			int totalSTotal = 0;
			int totalDTotal = 0;
			int totalHTotal = 0;
			
			// Parsing only "HH:mm" puts the boundaries and every record time on the same base day,
			// so before and after compare time of day alone.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			Date morningStart = null, afternoonStart = null, nightStart = null;
			try {
				morningStart = simpleDateFormat.parse("06:00");
				afternoonStart = simpleDateFormat.parse("14:00");
				nightStart = simpleDateFormat.parse("22:00");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int morningRecordsCount = 0;
			int morningSTotal = 0;
			int morningDTotal = 0;
			int morningHTotal = 0;
						
			int afternoonRecordsCount = 0;
			int afternoonSTotal = 0;
			int afternoonDTotal = 0;
			int afternoonHTotal = 0;
			
			int nightRecordsCount = 0;
			int nightSTotal = 0;
			int nightDTotal = 0;
			int nightHTotal = 0;
						
			for (HealthRecord healthRecord : healthRecords) {
				//收缩压
				totalSTotal += healthRecord.sbp_value;
				if(table.choose_max_systolic < healthRecord.sbp_value){
					table.choose_max_systolic = healthRecord.sbp_value;
				}
				if(table.choose_min_systolic > healthRecord.sbp_value){
					table.choose_min_systolic = healthRecord.sbp_value;
				}
				
				//舒张压
				totalDTotal += healthRecord.dbp_value;
				if(table.choose_max_diastolic < healthRecord.dbp_value){
					table.choose_max_diastolic = healthRecord.dbp_value;
				}
				if(table.choose_min_diastolic > healthRecord.dbp_value){
					table.choose_min_diastolic = healthRecord.dbp_value;
				}
				
				//心率
				totalHTotal += healthRecord.pulse_value;
				if(table.choose_max_heartrate < healthRecord.pulse_value){
					table.choose_max_heartrate = healthRecord.pulse_value;
				}
				if(table.choose_min_heartrate > healthRecord.pulse_value){
					table.choose_min_heartrate = healthRecord.pulse_value;
				}
				
				//按各个不同的时段进行数据处理
				Date currentRecordDate = null;
				try {
					// Characters 11 to 16 hold the HH:mm part of a "yyyy-MM-dd HH:mm:ss"
					// timestamp, so "...07:45:10" yields "07:45"; the code expects this layout.
					currentRecordDate = simpleDateFormat.parse(healthRecord.record_datetime.substring(11, 16));
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
				// Morning covers 06:00 up to but not including 14:00, so a 14:00 reading counts as
				// afternoon and 05:59 counts as night.
				if(currentRecordDate.equals(morningStart) || (currentRecordDate.after(morningStart) && currentRecordDate.before(afternoonStart))) {
					//早晨的值
					if(table.morning_max_systolic == 0 && table.morning_min_systolic == 0
							 && table.morning_max_diastolic == 0 
							 && table.morning_min_diastolic == 0
							 && table.morning_max_heartrate == 0 
							 && table.morning_min_heartrate == 0) {
						// Runs while all six morning fields still read zero, which is before the
						// first morning record; it seeds min and max from that record, as the
						// whole-set seed does above.
						table.morning_max_systolic = table.morning_min_systolic = healthRecord.sbp_value;
						table.morning_max_diastolic = table.morning_min_diastolic = healthRecord.dbp_value;
						table.morning_max_heartrate = table.morning_min_heartrate = healthRecord.pulse_value;
					}
					
					// Per-bucket count, used as the divisor for that bucket's averages.
					morningRecordsCount ++;
					
					//收缩压
					morningSTotal += healthRecord.sbp_value;
					if(table.morning_max_systolic < healthRecord.sbp_value){
						table.morning_max_systolic = healthRecord.sbp_value;
					}
					if(table.morning_min_systolic > healthRecord.sbp_value){
						table.morning_min_systolic = healthRecord.sbp_value;
					}
					
					//舒张压
					morningDTotal += healthRecord.dbp_value;
					if(table.morning_max_diastolic < healthRecord.dbp_value){
						table.morning_max_diastolic = healthRecord.dbp_value;
					}
					if(table.morning_min_diastolic > healthRecord.dbp_value){
						table.morning_min_diastolic = healthRecord.dbp_value;
					}
					
					//心率
					morningHTotal += healthRecord.pulse_value;
					if(table.morning_max_heartrate < healthRecord.pulse_value){
						table.morning_max_heartrate = healthRecord.pulse_value;
					}
					if(table.morning_min_heartrate > healthRecord.pulse_value){
						table.morning_min_heartrate = healthRecord.pulse_value;
					}
				} else if(currentRecordDate.equals(afternoonStart) || (currentRecordDate.after(afternoonStart) && currentRecordDate.before(nightStart))) {
					//白昼的值
					if(table.afternoon_max_systolic == 0 && table.afternoon_min_systolic == 0
						 && table.afternoon_max_diastolic == 0 
						 && table.afternoon_min_diastolic == 0
						 && table.afternoon_max_heartrate == 0 
						 && table.afternoon_min_heartrate == 0) {
						// Seeds the afternoon min and max from the first reading between 14:00 and
						// 21:59.
						table.afternoon_max_systolic = table.afternoon_min_systolic = healthRecord.sbp_value;
						table.afternoon_max_diastolic = table.afternoon_min_diastolic = healthRecord.dbp_value;
						table.afternoon_max_heartrate = table.afternoon_min_heartrate = healthRecord.pulse_value;
					}
					afternoonRecordsCount ++;
					
					//收缩压
					afternoonSTotal += healthRecord.sbp_value;
					if(table.afternoon_max_systolic < healthRecord.sbp_value){
						table.afternoon_max_systolic = healthRecord.sbp_value;
					}
					if(table.afternoon_min_systolic > healthRecord.sbp_value){
						table.afternoon_min_systolic = healthRecord.sbp_value;
					}
					
					//舒张压
					afternoonDTotal += healthRecord.dbp_value;
					if(table.afternoon_max_diastolic < healthRecord.dbp_value){
						table.afternoon_max_diastolic = healthRecord.dbp_value;
					}
					if(table.afternoon_min_diastolic > healthRecord.dbp_value){
						table.afternoon_min_diastolic = healthRecord.dbp_value;
					}
					
					//心率
					afternoonHTotal += healthRecord.pulse_value;
					if(table.afternoon_max_heartrate < healthRecord.pulse_value){
						table.afternoon_max_heartrate = healthRecord.pulse_value;
					}
					if(table.afternoon_min_heartrate > healthRecord.pulse_value){
						table.afternoon_min_heartrate = healthRecord.pulse_value;
					}
				} else {
					//夜间的值
					if(table.night_max_systolic == 0 && table.night_min_systolic == 0
						 && table.night_max_diastolic == 0 
						 && table.night_min_diastolic == 0
						 && table.night_max_heartrate == 0 
						 && table.night_min_heartrate == 0) {
						// Night is every remaining time, 22:00 through 05:59 across midnight, so
						// every record lands in exactly one bucket.
						table.night_max_systolic = table.night_min_systolic = healthRecord.sbp_value;
						table.night_max_diastolic = table.night_min_diastolic = healthRecord.dbp_value;
						table.night_max_heartrate = table.night_min_heartrate = healthRecord.pulse_value;
					}
					
					nightRecordsCount ++;
					
					//收缩压
					nightSTotal += healthRecord.sbp_value;
					if(table.night_max_systolic < healthRecord.sbp_value){
						table.night_max_systolic = healthRecord.sbp_value;
					}
					if(table.night_min_systolic > healthRecord.sbp_value){
						table.night_min_systolic = healthRecord.sbp_value;
					}
					
					//舒张压
					nightDTotal += healthRecord.dbp_value;
					if(table.night_max_diastolic < healthRecord.dbp_value){
						table.night_max_diastolic = healthRecord.dbp_value;
					}
					if(table.night_min_diastolic > healthRecord.dbp_value){
						table.night_min_diastolic = healthRecord.dbp_value;
					}
					
					//心率
					nightHTotal += healthRecord.pulse_value;
					if(table.night_max_heartrate < healthRecord.pulse_value){
						table.night_max_heartrate = healthRecord.pulse_value;
					}
					if(table.night_min_heartrate > healthRecord.pulse_value){
						table.night_min_heartrate = healthRecord.pulse_value;
					}
				}
			}
			//全天的平均值
			table.choose_average_systolic = totalSTotal / healthRecords.size();
			// The averages use int division and truncate: systolic readings 121 and 124 sum to 245
			// and give 122. The list is non-empty here, so the divisor is at least 1.
			table.choose_average_diastolic = totalDTotal / healthRecords.size();
			table.choose_average_heartrate = totalHTotal / healthRecords.size();
			//早晨的平均值
			if(morningRecordsCount > 0){
				// The count guard avoids dividing by zero; a bucket with no records keeps the
				// table's default average fields.
				table.morning_average_systolic = morningSTotal / morningRecordsCount; 
				table.morning_average_diastolic = morningDTotal / morningRecordsCount;
				table.morning_average_heartrate = morningHTotal / morningRecordsCount;
			}
			//下午的平均值
			if(afternoonRecordsCount > 0){
				table.afternoon_average_systolic = afternoonSTotal / afternoonRecordsCount; 
				table.afternoon_average_diastolic = afternoonDTotal / afternoonRecordsCount;
				table.afternoon_average_heartrate = afternoonHTotal / afternoonRecordsCount;
			}
			//晚间的平均值
			if(nightRecordsCount > 0){
				table.night_average_systolic = nightSTotal / nightRecordsCount; 
				table.night_average_diastolic = nightDTotal / nightRecordsCount;
				table.night_average_heartrate = nightHTotal / nightRecordsCount;
			}
			
		} 
		// The database result for the eight-day window gets the same seeded min/max and truncated
		// mean, without a time-of-day split.
		if(healRecoreList != null && healRecoreList.size() > 0) {
			int totalSTotal = 0;
			int totalDTotal = 0;
			int totalHTotal = 0;
			HealthRecord tempHealthRecord = healRecoreList.get(0);
			table.lastweek_max_systolic = table.lastweek_min_systolic = tempHealthRecord.sbp_value;
			table.lastweek_max_diastolic = table.lastweek_min_diastolic = tempHealthRecord.dbp_value;
			table.lastweek_max_heartrate = table.lastweek_min_heartrate = tempHealthRecord.pulse_value;
			for (HealthRecord healthRecord : healRecoreList) {
				//收缩压
				totalSTotal += healthRecord.sbp_value;
				if(table.lastweek_max_systolic < healthRecord.sbp_value){
					table.lastweek_max_systolic = healthRecord.sbp_value;
				}
				if(table.lastweek_min_systolic > healthRecord.sbp_value){
					table.lastweek_min_systolic = healthRecord.sbp_value;
				}
				
				//舒张压
				totalDTotal += healthRecord.dbp_value;
				
				if(table.lastweek_max_diastolic < healthRecord.dbp_value){
					table.lastweek_max_diastolic = healthRecord.dbp_value;
				}
				if(table.lastweek_min_diastolic > healthRecord.dbp_value){
					table.lastweek_min_diastolic = healthRecord.dbp_value;
				}
				
				//心率
				totalHTotal += healthRecord.pulse_value;
				if(table.lastweek_max_heartrate < healthRecord.pulse_value){
					table.lastweek_max_heartrate = healthRecord.pulse_value;
				}
				if(table.lastweek_min_heartrate > healthRecord.pulse_value){
					table.lastweek_min_heartrate = healthRecord.pulse_value;
				}
			}
			//近一周的平均值
			table.lastweek_average_systolic = totalSTotal / healRecoreList.size();
			table.lastweek_average_diastolic = totalDTotal / healRecoreList.size();
			table.lastweek_average_heartrate = totalHTotal / healRecoreList.size();
		}
		// The month window is handled like the week window; the two ranges overlap, so a record
		// can count in both.
		if(monthHealthRecordList != null && monthHealthRecordList.size() > 0) {
			int totalSTotal = 0;
			int totalDTotal = 0;
			int totalHTotal = 0;
			HealthRecord tempHealthRecord = monthHealthRecordList.get(0);
			table.lastmonth_max_systolic = table.lastmonth_min_systolic = tempHealthRecord.sbp_value;
			table.lastmonth_max_diastolic = table.lastmonth_min_diastolic = tempHealthRecord.dbp_value;
			table.lastmonth_max_heartrate = table.lastmonth_min_heartrate = tempHealthRecord.pulse_value;
			for (HealthRecord healthRecord : monthHealthRecordList) {
				//收缩压
				totalSTotal += healthRecord.sbp_value;
				if(table.lastmonth_max_systolic < healthRecord.sbp_value){
					table.lastmonth_max_systolic = healthRecord.sbp_value;
				}
				if(table.lastmonth_min_systolic > healthRecord.sbp_value){
					table.lastmonth_min_systolic = healthRecord.sbp_value;
				}
				
				//舒张压
				totalDTotal += healthRecord.dbp_value;
				if(table.lastmonth_max_diastolic < healthRecord.dbp_value){
					table.lastmonth_max_diastolic = healthRecord.dbp_value;
				}
				if(table.lastmonth_min_diastolic > healthRecord.dbp_value){
					table.lastmonth_min_diastolic = healthRecord.dbp_value;
				}
				
				//心率
				totalHTotal += healthRecord.pulse_value;
				if(table.lastmonth_max_heartrate < healthRecord.pulse_value){
					table.lastmonth_max_heartrate = healthRecord.pulse_value;
				}
				if(table.lastmonth_min_heartrate > healthRecord.pulse_value){
					table.lastmonth_min_heartrate = healthRecord.pulse_value;
				}
			}
			//近一月的平均值
			table.lastmonth_average_systolic = totalSTotal / monthHealthRecordList.size();
			table.lastmonth_average_diastolic = totalDTotal / monthHealthRecordList.size();
			table.lastmonth_average_heartrate = totalHTotal / monthHealthRecordList.size();	
		}	
		
		// The fields for any source that was null or empty are returned as the table holds them by
		// default.
		return table;
	}
}
