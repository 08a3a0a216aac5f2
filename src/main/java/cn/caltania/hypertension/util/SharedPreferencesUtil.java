/*
 * Stores and reads small app settings and session values in Android SharedPreferences, each
 * through a static save or get method that opens a named preferences file and reads or writes one
 * or more keys. Several files are shared by many methods: REMIND_NAME holds the reminder flags and
 * alarm string, SETTINGS holds the recording, reminder-type, do-not-disturb and monthly-report
 * values, and UNICOM_REMINDERS holds service texts and send states. Getters fall back to a fixed
 * or computed default when a key is absent, so calling one before its setter returns that default.
 * Most writers use commit, which writes synchronously; the two system-message writers use apply.
 * getLoginUser also sets a global user type on KApplication, and the kinship methods key their
 * file by the current user id from LoginUtil.
 */
package cn.caltania.hypertension.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.bean.FriendsDataBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * SharedPreferences管理工具类
 *
 */
@SuppressLint("CommitPrefEdits")
public class SharedPreferencesUtil {

	private static final String TAG = "SharedPreferencesUtil";

	// 智能提示语
	private static final String TIPS = "tips";
	/**
	 * TIPS names the preferences file and TIPSCONTENT the single key inside it that holds the tip
	 * text.
	 */
	private static final String TIPSCONTENT = "tipsContent";

	// 寻医问药用户id,openid
	private static final String XunYiWenYao = "XunYiWenYao";
	/**
	 * XunYiWenYao names the file; the user id and open id are kept side by side so getXYWYOpenId
	 * can return the open id only for the matching user.
	 */
	private static final String XYWY_USERID = "XYWY_UserId";
	private static final String XYWY_OPENID = "XYWY_OpenId";

	// 记录添加提醒时上次选择的亲友
	private static final String ADDREMINDSELECTKINSHIPNAME = "AddRemindSelectKinshipName";
	/**
	 * Both kinship keys live in a per-user file named "Kinship" plus the current user id, not in a
	 * shared file.
	 */
	private static final String ADDREMINDSELECTKINSHIPFID = "AddRemindSelectKinshipFid";

	/** 设置已完成的首页同步 */
	public static final String SYN_HEALTH_DATA = "syn_health_data";
	/**
	 * SYN_HEALTH_DATA names the file and SYN_HEALTH_TIME is the key for the stamp that
	 * setSynHealthData writes and isLastSynDataTime compares.
	 */
	public static final String SYN_HEALTH_TIME = "syn_health_time";

	/** 总分 */
	public static final String TOTALSCORE = "total_score";
	/**
	 * TOTALSCORE names the file; the four key constants are public so callers of getTotalScore can
	 * read each score from the returned preferences.
	 */
	public static final String TOTALSCOREKEY = "total_score_key";
	public static final String BASESCOREKEY = "base_score_key";
	public static final String HEALTHSCOREKEY = "health_score_key";
	public static final String HABBITSCOREKEY = "habbit_score_key";
	/** 登录成功的时间 */
	public final static String IS_LOGIN_FIRST_SUCCESS = "is_login_first_success";
	/**
	 * The date of the last login stamp is stored under this key inside the IS_LOGIN_FIRST_SUCCESS
	 * file.
	 */
	private static final String IS_LOGIN_FIRST_SUCCESS_KEY = "is_login_first_success_key";

	/** 测量设备型号 */
	@Deprecated
	private static final String MEASURE_MODEL = "measuremodel";
	/**
	 * DEVICE_INFO is the file that holds the MEASURE_MODEL key.
	 */
	private static final String DEVICE_INFO = "deviceinfo";

	/** 推送clientid */
	public static final String PUSH_CLIENTID = "push_clientid";

	/** 分享的连接 */
	public static final String SHARE_URL = "shareurl";

	/** 关闭下载服务 */
	public static final String CLOSE_DOWNLOAD = "close_download";

	/** qq账户登录标识 */
	public static final String QQUSER_FIRST = "qquser_first";
	/** 保留用户选择的血压录入模式标志位 */
	public static final String PRESSUREINPUTMODE = "PressureInputMode";

	/** 保存健康信息小页面显示 消息编号 */
	private static final String HEALTH_TIPS_PAGE_NUM = "healthTipsPageNum";
	/**
	 * HEALTH_TIPS_PAGE_NUM names the file and HEALTH_TIPS is the key for the page number inside
	 * it.
	 */
	private static final String HEALTH_TIPS = "healthTips";
	/** 设置 */
	private static final String SETTINGS = "settings";

	/** 测量提醒 */
	private static final String MEASURE_REMIND = "measureRemind";

	/**
	 * The measure and medicine reminder methods write the literal strings "measureRemind" and
	 * "medicineRemind", which equal these constant values, so the keys and the constants must
	 * change together.
	 */
	private static final String MEDICINE_REMIND = "medicineRemind";

	/** 自己的测量提醒 */
	private static final String MYREMIND_TOG = "myRemind";

	private static final String FAMILY_REMIND = "familyRemind";

	private static final String OTHERREMIND = "otherRemind";

	/** 语音播报 */
	private static final String VOICE_BROADCAST = "voiceBroadcast";

	/**
	 * REMIND_NAME is the one file shared by the measure, medicine, own, others', family and voice
	 * flags and by the alarm string.
	 */
	private static final String REMIND_NAME = "saveremind";
	private static final String REMIND_ALARM = "remindAlarm";
	/**
	 * This is a separate file from REMIND_NAME, used only for the no-detect reminder alarm id.
	 */
	private static final String NoRiminderAlarm = "NoRiminderAlarm";

	/** 记录体重 */
	private static final String SETTINGS_RECORD_WEIGHT = "settings_record_weight";
	/** 记录测血压时间 */
	private static final String SETTINGS_RECORD_MEASURE_DATETIME = "settings_default_measure_time";
	/** 提醒方式 */
	private static final String SETTINGS_REMIND_TYPE = "settings_remind_type";
	/** 免打扰 */
	private static final String SETTINGS_DONT_DISTURB = "settings_dont_disturb";

	/** 报告监测 */
	private static final String SETTINGS_REPORT_MONTHLY = "settings_report_monthly";

	/** 动态码 */
	private static final String GetCodeTime = "Get_Code_Time";
	// 第一次登陆的标识
	public static final String isFirstLoginSuccess = "isFirstLoginSuccess";
	/**
	 * isFirstLoginSuccess names the file and isFirstLoginInt the key of the login counter that
	 * setFirstLoginSuccess increments.
	 */
	public static final String isFirstLoginInt = "isFirstLoginInt";

	/**
	 * 启动状态
	 */
	private static final String Launch_State = "Launch_State";
	/**
	 * 引导页状态
	 */
	private static final String Guide_State = "Guide_State";

	/**
	 * 同步历史健康记录
	 */
	private static final String Sync_Health_Record = "sync_health_records";

	/**
	 * 推送给联系人及推送提示语状态
	 */
	private static final String PUSH_TO_CONTACT = "pushToContact";
	/**
	 * PUSH_TO_CONTACT and PUSH_TIPS_DATA are file names; the keys inside them are the literals
	 * "push_contact" and "push_tips".
	 */
	private static final String PUSH_TIPS_DATA = "pushTips";
	/**
	 * 保存未注册用户点击发送短信按钮次数
	 */
	private static final String NO_REGISTER_SMS_COUNT = "no_register_sms_count";

	/**
	 * 用户登录保持
	 */
	private static final String LOGIN_USER = "login_user";

	/**
	 * 联系人
	 */
	private static final String CONTACT = "contact_user";

	/**
	 * 保存用户绑定的家庭成员
	 */
	private static final String FAMILYMEB_COUNT = "family_meb";

	/**
	 * 保存血压计设备信息
	 */
	private static final String DEVICEID = "DeviceId";
	private static final String DEVICEUSERID = "DeviceUserId";
	private static final String DEVICENAME = "DeviceName";
	private static final String DEVICESERIALNUMBER = "DeviceSerialNumber";
	private static final String DEVICENICKNAME = "DeviceNickname";
	private static final String DEVICETYPE = "DeviceType";
	private static final String DEVICEISUPLOAD = "DeviceIsUpload";
	private static final String DEVICETRANSMODE = "DeviceTransMode";

	private static final String DEVICEISDEFAULT = "DeviceIsDefault";

	/**
	 * 保存天气信息
	 */
	private static final String WEATHER_INFO = "weather_info";

	/**
	 * 保存运营商提醒信息
	 * 
	 */
	private static final String UNICOM_REMINDERS = "unicom_reminders";
	/**
	 * These six keys are all stored in the UNICOM_REMINDERS file: three introduction texts with
	 * default "" and three int send states with default 0.
	 */
	public static final String SMSSERVICEINTRODUCTION = "smsServiceIntroduction";
	public static final String ADVICESERVICEINTRODUCTION = "adviceServiceIntroduction";
	public static final String ACTIVITYSERVICEINTRODUCTION = "activityServiceIntroduction";
	public static final String ISSENDSMS = "isSendSms";
	public static final String ISSENDADVICE = "isSendAdvice";
	public static final String ISSENDACTIVITY = "isSendActivity";

	/** 系统消息 */
	private static final String RECEIVE_SYSTEM_MESSAGE = "system_message";
	/**
	 * Both keys live in the RECEIVE_SYSTEM_MESSAGE file; the date key holds a "yyyy-MM-dd
	 * HH:mm:ss" string.
	 */
	public static final String ISRECEIVESYSTEMMESSAGE = "is_receive_system_message";
	public static final String LASTRECEIVESYSTEMMESSAGE = "last_receive_system_message";

	/**
	 * 上次体重
	 */
	public static final String WEIGHT_KEY = "weight_key";

	/**
	 * 广告页地址
	 */
	private static final String ADVERTISEMENTADDRESS = "AdvertisementAddress";

	private static final String HYPERTENSIONNUMPAGES = "hypertensionnumpages";

	/**
	 * Stamps the file with the current DateUtil.curTimeSubtrack() value; isLastSynDataTime reports
	 * false until that value changes.
	 */
	public static void setSynHealthData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SYN_HEALTH_DATA, Context.MODE_PRIVATE);
		sp.edit().putString(SYN_HEALTH_TIME, DateUtil.curTimeSubtrack()).commit();
	}

	/**
	 * Returns true whenever the stored stamp differs from the current curTimeSubtrack() value; a
	 * missing stamp reads as "", so the first call before any setSynHealthData goes through the
	 * comparison with the empty string.
	 */
	public static boolean isLastSynDataTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SYN_HEALTH_DATA, Context.MODE_PRIVATE);
		String save_time = sp.getString(SYN_HEALTH_TIME, "");
		if (save_time.equals(DateUtil.curTimeSubtrack())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * All four scores are written in one commit, so a reader never sees a mix of old and new
	 * scores from this call.
	 */
	public static void setTotalScore(Context context, float score, float basescore, float healthscore, float habbitscore) {
		SharedPreferences.Editor sp = context.getSharedPreferences(TOTALSCORE, Context.MODE_PRIVATE).edit();
		sp.putFloat(TOTALSCOREKEY, score);
		sp.putFloat(BASESCOREKEY, basescore);
		sp.putFloat(HEALTHSCOREKEY, healthscore);
		sp.putFloat(HABBITSCOREKEY, habbitscore);
		sp.commit();
	}

	/**
	 * Returns the preferences object itself rather than a value; callers read it with
	 * TOTALSCOREKEY, BASESCOREKEY, HEALTHSCOREKEY and HABBITSCOREKEY, and an absent score reads as
	 * whatever default they pass.
	 */
	public static SharedPreferences getTotalScore(Context context) {
		return context.getSharedPreferences(TOTALSCORE, Context.MODE_PRIVATE);
	}

	public static void setLastDate(Context context) {
		SharedPreferences.Editor sp = context.getSharedPreferences(IS_LOGIN_FIRST_SUCCESS, Context.MODE_PRIVATE).edit();
		// The stored value is the DateUtil.CurDate() string; getLastDate returns "" until this has
		// been called once.
		sp.putString(IS_LOGIN_FIRST_SUCCESS_KEY, DateUtil.CurDate());
		sp.commit();
	}

	public static String getLastDate(Context context) {
		SharedPreferences sp = context.getSharedPreferences(IS_LOGIN_FIRST_SUCCESS, Context.MODE_PRIVATE);
		return sp.getString(IS_LOGIN_FIRST_SUCCESS_KEY, "");
	}

	/**
	 * 设置测量设备型号
	 *
	 */
	@Deprecated
	public static void saveBefdeviceModel(Context context, String modelname) {
		// Writes the model under MEASURE_MODEL in the DEVICE_INFO file; getBefdeviceModel reads
		// the same key and returns "nonedevice" when nothing was saved.
		SharedPreferences.Editor sp = context.getSharedPreferences(DEVICE_INFO, Context.MODE_PRIVATE).edit();
		sp.putString(MEASURE_MODEL, modelname);
		sp.commit();
	}

	@Deprecated
	public static String getBefdeviceModel(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DEVICE_INFO, Context.MODE_PRIVATE);
		String modelname = sp.getString(MEASURE_MODEL, "nonedevice");
		return modelname;

	}

	public static void setPushClientId(Context context, String clientId) {
		// The file name and the key are both PUSH_CLIENTID; getPushClientId returns "" until an id
		// is saved.
		SharedPreferences.Editor sp = context.getSharedPreferences(PUSH_CLIENTID, Context.MODE_PRIVATE).edit();
		sp.putString(PUSH_CLIENTID, clientId);
		sp.commit();
	}

	public static String getPushClientId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CLIENTID, Context.MODE_PRIVATE);
		return sp.getString(PUSH_CLIENTID, "");
	}

	/* 保存分享的链接 */
	public static void saveShareUrl(Context context, String url) {
		SharedPreferences.Editor sp = context.getSharedPreferences(SHARE_URL, Context.MODE_PRIVATE).edit();
		sp.putString(SHARE_URL, url);
		sp.commit();
	}

	public static String getShareUrl(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_URL, Context.MODE_PRIVATE);
		// When no link has been saved this returns a fixed download address instead of an empty
		// string.
		return sp.getString(SHARE_URL, "http://wechat.caltania.cn/wechat/downloadApp.do");
	}

	/*
	 * 初始化关闭后台下载服务
	 */
	public static void initDownloadService(Context context) {
		// The stored flag depends only on the status number: a status of exactly 1 stores -1, and
		// any other status stores 1, the same value killDownloadService writes.
		int netState = NetUtils.getNetworkStatus(context);
		SharedPreferences.Editor sp = context.getSharedPreferences(CLOSE_DOWNLOAD, Context.MODE_PRIVATE).edit();
		if (netState != 1) {
			sp.putInt(CLOSE_DOWNLOAD, 1);
		} else {
			sp.putInt(CLOSE_DOWNLOAD, -1);
		}
		sp.commit();
	}

	/**
	 * 杀死下载服务
	 */
	public static void killDownloadService(Context context) {
		SharedPreferences.Editor sp = context.getSharedPreferences(CLOSE_DOWNLOAD, Context.MODE_PRIVATE).edit();
		// Writes 1 unconditionally, so after this call the flag matches the non-1 branch of
		// initDownloadService regardless of network state.
		sp.putInt(CLOSE_DOWNLOAD, 1);
		sp.commit();
	}

	/*
	 * 删除qq账户信息*
	 */
	public static void deleteQQLoginUserInfo(Context context) {
		SharedPreferences.Editor sp = context.getSharedPreferences(QQUSER_FIRST, Context.MODE_PRIVATE).edit();
		// The delete path stores -1 and the save path below stores 0 under the same key, so the
		// flag is overwritten rather than removed.
		sp.putInt(QQUSER_FIRST, -1);
		sp.commit();
	}

	/*
	 * 保存qq账户信息*
	 */
	public static void saveQQLoginUserInfo(Context context) {
		SharedPreferences.Editor sp = context.getSharedPreferences(QQUSER_FIRST, Context.MODE_PRIVATE).edit();
		sp.putInt(QQUSER_FIRST, 0);
		sp.commit();
	}

	/**
	 * 保存健康小页面提示语页码
	 */
	public static void saveHealthTipsPage(Context context, int page) {
		SharedPreferences.Editor sp = context.getSharedPreferences(HEALTH_TIPS_PAGE_NUM, Context.MODE_PRIVATE).edit();
		// The page is stored under HEALTH_TIPS in the HEALTH_TIPS_PAGE_NUM file; getHealthTipsPage
		// returns 1 before the first save.
		sp.putInt(HEALTH_TIPS, page);
		sp.commit();
	}

	/**
	 * 获取健康页提示语页码
	 */
	public static int getHealthTipsPage(Context context) {
		SharedPreferences sp = context.getSharedPreferences(HEALTH_TIPS_PAGE_NUM, Context.MODE_PRIVATE);
		return sp.getInt(HEALTH_TIPS, 1);
	}

	/* 保存测量提醒消息 */
	public static void saveMeasureRemind(Context context, boolean measure) {
		SharedPreferences.Editor sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE).edit();
		// Uses the literal key "measureRemind"; getMeasureRemind reads the same literal and
		// defaults to false.
		sp.putBoolean("measureRemind", measure);
		sp.commit();
	}

	/**
	 * 获取测量提醒消息
	 */
	public static boolean getMeasureRemind(Context context) {
		SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean("measureRemind", false);
	}

	/* 保存吃药提醒消息 */
	public static void saveMedicineRemind(Context context, boolean medicine) {
		SharedPreferences.Editor sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE).edit();
		// Same reminder file as the measure flag, under "medicineRemind"; getMedicineRemind
		// defaults to false.
		sp.putBoolean("medicineRemind", medicine);
		sp.commit();
	}

	/**
	 * 获取吃药提醒消息
	 */
	public static boolean getMedicineRemind(Context context) {
		SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean("medicineRemind", false);

	}

	/* 保存自己的测量提醒 */
	public static void saveMyRemind(Context context, boolean myremind) {
		SharedPreferences.Editor sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE).edit();
		// Stored under MYREMIND_TOG; unlike the measure and medicine flags, getMyRemind defaults
		// to true.
		sp.putBoolean(MYREMIND_TOG, myremind);
		sp.commit();
	}

	/**
	 * 获取自己的测量提醒
	 */
	public static boolean getMyRemind(Context context) {
		SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(MYREMIND_TOG, true);

	}

	/* 保存他人的测量提醒 */
	public static void saveOthersRemind(Context context, boolean othersremind) {
		SharedPreferences.Editor sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE).edit();
		// Stored under OTHERREMIND in the reminder file; getOthersRemind defaults to true.
		sp.putBoolean(OTHERREMIND, othersremind);
		sp.commit();
	}

	/**
	 * 获取他人的测量提醒
	 */
	public static boolean getOthersRemind(Context context) {
		SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(OTHERREMIND, true);

	}

	/* 保存家人时时提醒 */
	public static void saveFamilyRemind(Context context, boolean familyremind) {
		// Stored under FAMILY_REMIND in the reminder file, read back by getFamilyRemind.
		SharedPreferences.Editor sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE).edit();
		sp.putBoolean(FAMILY_REMIND, familyremind);
		sp.commit();
	}

	/**
	 * 获取家人时时提醒
	 */
	public static boolean getFamilyRemind(Context context) {
		SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
		// 默认开启
		return sp.getBoolean(FAMILY_REMIND, true);

	}

	/* 保存语音播报 */
	public static void saveVoiceBroadcast(Context context, boolean broadcast) {
		SharedPreferences.Editor sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE).edit();
		// Voice broadcast shares the reminder file; getVoiceBroadcast defaults to true.
		sp.putBoolean(VOICE_BROADCAST, broadcast);
		sp.commit();
	}

	/**
	 * 获取语音播报
	 */
	public static boolean getVoiceBroadcast(Context context) {
		SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(VOICE_BROADCAST, true);

	}

	/* 保存是否记录体重 */
	public static void saveWeightSettings(Context context, boolean record) {
		SharedPreferences.Editor sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
		// The weight flag lives in the SETTINGS file; getWeightSettings defaults to true.
		sp.putBoolean(SETTINGS_RECORD_WEIGHT, record);
		sp.commit();
	}

	/**
	 * 是否记录体重
	 */
	public static boolean getWeightSettings(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getBoolean(SETTINGS_RECORD_WEIGHT, true);

	}

	/* 记录测血压时间 */
	public static void saveRecordMeasureTime(Context context, boolean setting) {
		SharedPreferences.Editor sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
		// Stored in SETTINGS under SETTINGS_RECORD_MEASURE_DATETIME; getRecordMeasureTime defaults
		// to true.
		sp.putBoolean(SETTINGS_RECORD_MEASURE_DATETIME, setting);
		sp.commit();
	}

	/**
	 * 获取测血压时间
	 */
	public static boolean getRecordMeasureTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getBoolean(SETTINGS_RECORD_MEASURE_DATETIME, true);
	}

	/* 提醒方式 */
	public static void saveRemindType(Context context, int type) {
		SharedPreferences.Editor sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
		// The remind type is an int with default 0 when nothing has been saved.
		sp.putInt(SETTINGS_REMIND_TYPE, type);
		sp.commit();
	}

	/**
	 * 获取提醒方式
	 */
	public static int getRemindType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getInt(SETTINGS_REMIND_TYPE, 0);

	}

	/* 是否开启免打扰 */
	public static void saveDontDisturb(Context context, boolean disturb) {
		SharedPreferences.Editor sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
		// The do-not-disturb flag defaults to true in getDontDisturb, so it is on until explicitly
		// saved as false.
		sp.putBoolean(SETTINGS_DONT_DISTURB, disturb);
		sp.commit();
	}

	/**
	 * 获取免打扰
	 */
	public static boolean getDontDisturb(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getBoolean(SETTINGS_DONT_DISTURB, true);

	}

	/* 报告监测 */
	public static void saveReportMonthly(Context context, boolean dontDisturb) {
		SharedPreferences.Editor sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
		// The boolean argument is stored as the monthly-report flag; getReportMonthly defaults to
		// false.
		sp.putBoolean(SETTINGS_REPORT_MONTHLY, dontDisturb);
		sp.commit();
	}

	/**
	 * 获取报告监测
	 */
	public static boolean getReportMonthly(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		return sp.getBoolean(SETTINGS_REPORT_MONTHLY, false);

	}

	// 保存提醒clock
	public static void saveReminder(Context context, String alarm) {
		SharedPreferences.Editor sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE).edit();
		// The alarm is kept as one string in the reminder file; getReminder returns "" when none
		// is saved.
		sp.putString(REMIND_ALARM, alarm);
		sp.commit();
	}

	// 获取提醒闹钟
	public static String getReminder(Context context) {
		SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
		return sp.getString(REMIND_ALARM, "");
	}

	// 保存未测量提醒clock Id
	public static void saveAlarmIdOfNoDetectReminder(Context context, String alarmId) {
		SharedPreferences.Editor sp = context.getSharedPreferences(NoRiminderAlarm, Context.MODE_PRIVATE).edit();
		// getAlarmIdOfNoDetectReminder returns null, not "", when no id has been saved, so callers
		// must check for null.
		sp.putString("NoDetectReminderAlarmId", alarmId);
		sp.commit();
	}

	// 获取未测量提醒闹钟
	public static String getAlarmIdOfNoDetectReminder(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NoRiminderAlarm, Context.MODE_PRIVATE);
		return sp.getString("NoDetectReminderAlarmId", null);
	}

	// 保存获取验证码的时间
	public static void saveVerifycodeTime(Context context, long time) {
		SharedPreferences.Editor sp = context.getSharedPreferences(GetCodeTime, Context.MODE_PRIVATE).edit();
		// The time is stored as a long; getVerifycodeTime returns -1 before the first save.
		sp.putLong("VerifycodeTime", time);
		sp.commit();
	}

	// 获取验证码的时间
	public static long getVerifycodeTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(GetCodeTime, Context.MODE_PRIVATE);
		return sp.getLong("VerifycodeTime", -1);
	}

	// 保存带有dialog样式的注册对话框获取验证码的时间
	public static void saveDialogVerifycodeTime(Context context, long time) {
		SharedPreferences.Editor sp = context.getSharedPreferences(GetCodeTime, Context.MODE_PRIVATE).edit();
		// Uses a different key in the same file as saveVerifycodeTime, so the dialog and
		// non-dialog code times never overwrite each other; the getter also defaults to -1.
		sp.putLong("DialogVerifycodeTime", time);
		sp.commit();
	}

	/**
	 * 累计登录成功的次数
	 */
	public static void setFirstLoginSuccess(Context context) {
		SharedPreferences sp = context.getSharedPreferences(isFirstLoginSuccess, Context.MODE_PRIVATE);
		// Reads the counter with default 0 and writes it back plus one: the first call stores 1,
		// the second 2, and so on.
		int i = sp.getInt(isFirstLoginInt, 0);
		i++;
		SharedPreferences.Editor spe = sp.edit();
		spe.putInt(isFirstLoginInt, i);
		spe.commit();
	}
	/**
	 * 获取登录成功的次数
	 */
	public static int getIsFirtInt(Context context){
		// Returns 0 if setFirstLoginSuccess has never run.
		SharedPreferences spf=context.getSharedPreferences(isFirstLoginSuccess, Context.MODE_PRIVATE);
		return spf.getInt(isFirstLoginInt, 0);
	}
	/**
	 * 获取是否第一次登录
	 */
	public static boolean getIsFirstLogin(Context context){
		// True only when the counter is exactly 1, that is after exactly one setFirstLoginSuccess
		// call; 0 or 2 and above both give false.
		if(getIsFirtInt(context)==1)
			return true;
		else
			return false;
	}

	// 获取带有dialog样式的注册对话框获取验证码的时间
	public static long getDialogVerifycodeTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(GetCodeTime, Context.MODE_PRIVATE);
		return sp.getLong("DialogVerifycodeTime", -1);

	}

	// 保存启动状态
	public static void saveLaunchState(Context context, boolean state) {
		// A null context makes the call a no-op, so the launch state keeps its previous value.
		if (context == null)
			return;
		// getLaunchState reads "IS_First_Launch" with default true and has no null check, so it
		// reports true until this method saves false.
		SharedPreferences.Editor sp = context.getSharedPreferences(Launch_State, Context.MODE_PRIVATE).edit();
		sp.putBoolean("IS_First_Launch", state);
		sp.commit();
	}

	// 保存引导页状态
	public static void saveGuideState(Context context, boolean state) {
		// Same null guard as saveLaunchState; the flag is stored in its own Guide_State file.
		if (context == null)
			return;
		SharedPreferences.Editor sp = context.getSharedPreferences(Guide_State, Context.MODE_PRIVATE).edit();
		sp.putBoolean("IS_First_Guide", state);
		sp.commit();
	}

	/* 获取启动状态 */
	public static boolean getLaunchState(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Launch_State, Context.MODE_PRIVATE);
		return sp.getBoolean("IS_First_Launch", true);

	}

	/**
	 * 保存数据是否同步
	 */
	public static void saveSyncHealthRecord(Context context, boolean isSync) {
		SharedPreferences.Editor sp = context.getSharedPreferences(Sync_Health_Record, Context.MODE_PRIVATE).edit();
		// The flag and today's date are written in one commit, so the date records when the flag
		// was last saved, whether it was set true or false.
		sp.putBoolean("sync_records", isSync);
		String today = getTodayString();
		sp.putString("sync_records_date", today); // 保存同步 日期
		sp.commit();
	}

	/**
	 * 是否同步历史数据
	 */
	public static boolean getSyncHealthRecord(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Sync_Health_Record, Context.MODE_PRIVATE);
		// Defaults to false, so history counts as not synced until saveSyncHealthRecord(true) is
		// called.
		return sp.getBoolean("sync_records", false);

	}

	/**
	 * 获取同步时间段
	 */
	public static String getSyncHealthRecordDate(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Sync_Health_Record, Context.MODE_PRIVATE);
		// 默认开始时间是 两个月前
		String date = sp.getString("sync_records_date", getPriorMonthDay());
		// The returned string is either the date saved by saveSyncHealthRecord or, when none
		// exists, the value from getPriorMonthDay, both in yyyy-MM-dd form.
		return date;

	}

	/**
	 * 当前日期
	 */
	private static String getTodayString() {
		Date curDate = new Date();
		// The date is formatted with the device's default locale and time zone, in the same
		// yyyy-MM-dd pattern as getPriorMonthDay.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		cal.setTime(curDate);
		return format.format(cal.getTime());
	}

	/**
	 * 获取两个月前的日期
	 */
	private static String getPriorMonthDay() {
		Date curDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		cal.setTime(curDate);
		// Calendar.add rolls the year back when needed and clamps the day to the target month's
		// length, so a day 31 that lands on a 30-day month becomes day 30.
		cal.add(Calendar.MONTH, -2);
		return format.format(cal.getTime());
	}

	/**
	 * 保存是否允许推送给联系人
	 */
	public static void savePushToContact(Context context, boolean pushToContact) {
		SharedPreferences.Editor sp = context.getSharedPreferences(PUSH_TO_CONTACT, Context.MODE_PRIVATE).edit();
		// getPushToContact defaults to true, so pushing to contacts is allowed until saved as
		// false.
		sp.putBoolean("push_contact", pushToContact);
		sp.commit();
	}

	/**
	 * 是否允许推送给联系人
	 */
	public static boolean getPushToContact(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_TO_CONTACT, Context.MODE_PRIVATE);

		return sp.getBoolean("push_contact", true);

	}

	/**
	 * 保存提示语状态
	 */
	public static void savePushTipsStatus(Context context, boolean pushTips) {
		SharedPreferences.Editor sp = context.getSharedPreferences(PUSH_TIPS_DATA, Context.MODE_PRIVATE).edit();
		sp.putBoolean("push_tips", pushTips);
		sp.commit();
	}

	/**
	 * 获取提示语状态
	 */
	public static boolean getPushTipsStatus(Context context) {

		// A null context returns true, the same value as the default for an unsaved flag.
		if (context == null)
			return true;

		SharedPreferences sp = context.getSharedPreferences(PUSH_TIPS_DATA, Context.MODE_PRIVATE);

		return sp.getBoolean("push_tips", true);

	}

	/**
	 * 保存未注册用户使用发送短信次数
	 */
	public static void saveNoRegisterSMSCount(Context context, int count) {
		SharedPreferences.Editor sp = context.getSharedPreferences(NO_REGISTER_SMS_COUNT, Context.MODE_PRIVATE).edit();
		// getNoRegisterSMSCount returns 3 before any count is saved.
		sp.putInt("sms_count", count);
		sp.commit();
	}

	/**
	 * 获取用户使用发送短信次数
	 */
	public static int getNoRegisterSMSCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NO_REGISTER_SMS_COUNT, Context.MODE_PRIVATE);
		return sp.getInt("sms_count", 3);

	}

	/**
	 * 删除用户 账号
	 */
	public static void deleteLoginUser(Context context) {
		// The user name is blanked and the password, tokens and userType are removed; other fields stay in the file.
		// getLoginUser treats a blank name as logged out unless userType is "40".
		SharedPreferences.Editor sp = context.getSharedPreferences(LOGIN_USER, Context.MODE_PRIVATE).edit();
		// Writing "" instead of removing leaves the name key present, but getLoginUser reads a
		// missing name and an empty one the same way because its default is "".
		sp.putString("user_name", "");
		sp.remove("user_password");
		sp.remove("token");
		sp.remove("tokenSecret");
		sp.remove("access_token");
		sp.remove("userType");
		sp.commit();
	}

	/**
	 * 保存用户账号
	 */
	public static void saveLoginUser(Context context, LoginUser loginUser) {
		// All fields go into one commit; a null string passed to putString removes that key, and
		// getLoginUser then reads it back as "".
		SharedPreferences.Editor sp = context.getSharedPreferences(LOGIN_USER, Context.MODE_PRIVATE).edit();
		sp.putInt("_id", loginUser._id);
		sp.putString("user_name", loginUser.user_name);
		sp.putString("user_password", loginUser.user_password);
		sp.putString("token", loginUser.token);
		sp.putString("tokenSecret", loginUser.token_secret);
		sp.putString("openId", loginUser.openId);
		// A null expiry is stored as "" explicitly, so the expires_in key is always present after
		// a save.
		if (loginUser.expires_in != null) {
			sp.putString("expires_in", loginUser.expires_in);
		} else {
			sp.putString("expires_in", "");
		}
		sp.putInt("hasRegister", loginUser.hasRegister);
		// 保存用户 AccessToken
		sp.putString("access_token", loginUser.access_token);

		sp.putString("userType", loginUser.userType);

		sp.commit();
	}

	/**
	 * 获取登录账户
	 */
	public static LoginUser getLoginUser(Context context) {
		// Every string field defaults to "" and _id to 0, so a never-saved file gives an empty
		// name and yields null unless userType is "40".
		SharedPreferences sp = context.getSharedPreferences(LOGIN_USER, Context.MODE_PRIVATE);

		int _id = sp.getInt("_id", 0);

		String password = sp.getString("user_password", "");
		String name = sp.getString("user_name", "");
		String token = sp.getString("token", "");
		String secert = sp.getString("tokenSecret", "");
		String userType = sp.getString("userType", "");
		String openId = sp.getString("openId", "");
		String access_token = sp.getString("access_token", "");
		String expires_in = sp.getString("expires_in", "");

		// The order matters: userType "40" wins even with a blank name and sets
		// KApplication.userType to 40; otherwise a blank or whitespace-only name sets it to 0 and
		// returns null; any other case sets 10. For example, name "  " with userType "" returns
		// null, and name "a" with userType "20" returns a user with type 10.
		if (userType != null && !userType.equals("") && userType.equals("40")) {
			KApplication.userType = 40;
		} else if (name == null || "".equals(name.trim())) {
			KApplication.userType = 0;
			return null;
		} else {
			KApplication.userType = 10;
		}

		LoginUser loginUser = new LoginUser(name, password, token, secert, userType, access_token, expires_in, openId);
		// _id is set after construction because the constructor shown here does not take it.
		loginUser._id = _id;
		return loginUser;
	}

	/**
	 * 获取用户绑定的家庭成员数目
	 */
	public static int getFamilMebCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FAMILYMEB_COUNT, Context.MODE_PRIVATE);
		// -1 is returned when no count has ever been saved, separating that case from a saved
		// count of 0.
		return sp.getInt("family_meb", -1);

	}

	/**
	 * 设置用户绑定的家庭成员数目
	 */
	public static void setFamilMebCount(Context context, int count) {
		KLog.i("Tag", "ccccccccccccccccccccccc" + count);
		// The count is logged before it is saved under the same "family_meb" key that
		// getFamilMebCount reads.
		SharedPreferences.Editor sp = context.getSharedPreferences(FAMILYMEB_COUNT, Context.MODE_PRIVATE).edit();
		sp.putInt("family_meb", count);
		sp.commit();
	}

	/**
	 * 保存短信提醒业务介绍
	 * **/
	public static void saveSmsServiceIntroduction(Context context, String result) {
		SharedPreferences.Editor sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE).edit();
		// The three introduction texts share the UNICOM_REMINDERS file, each under its own public
		// key, and their getters default to "".
		sp.putString(SMSSERVICEINTRODUCTION, result);
		sp.commit();
	}

	/**
	 * 获取短信提醒业务介绍
	 */
	public static String getSmsServiceIntroduction(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);

		return sp.getString(SMSSERVICEINTRODUCTION, "");
	}

	/**
	 * 保存健康建议业务介绍
	 */

	public static void saveAdviceServiceIntroduction(Context context, String result) {
		SharedPreferences.Editor sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE).edit();
		sp.putString(ADVICESERVICEINTRODUCTION, result);
		sp.commit();
	}

	/**
	 * 获取健康建议业务介绍
	 */
	public static String getAdviceServiceIntroduction(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);

		return sp.getString(ADVICESERVICEINTRODUCTION, "");
	}

	/**
	 * 保存关爱活动业务介绍
	 */

	public static void saveActivityServiceIntroduction(Context context, String result) {
		SharedPreferences.Editor sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE).edit();
		sp.putString(ACTIVITYSERVICEINTRODUCTION, result);
		sp.commit();
	}

	/**
	 * 获取关爱活动业务介绍
	 */
	public static String getActivityServiceIntroduction(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);

		return sp.getString(ACTIVITYSERVICEINTRODUCTION, "");
	}

	/**
	 * 保存短信提醒状态
	 * **/
	public static void saveIsSendSms(Context context, int result) {
		// The three send states are ints in the same file and their getters return 0 when nothing
		// is saved.
		SharedPreferences.Editor sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE).edit();
		sp.putInt(ISSENDSMS, result);
		sp.commit();
	}

	/**
	 * 获取短信提醒状态
	 */
	public static int getIsSendSms(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);

		return sp.getInt(ISSENDSMS, 0);
	}

	/**
	 * 保存健康建议状态
	 */

	public static void saveIsSendAdvice(Context context, int result) {
		SharedPreferences.Editor sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE).edit();
		sp.putInt(ISSENDADVICE, result);
		sp.commit();
	}

	/**
	 * 获取健康建议状态
	 */
	public static int getIsSendAdvice(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);

		return sp.getInt(ISSENDADVICE, 0);
	}

	/**
	 * 保存关爱活动状态
	 */

	public static void saveIsSendActivity(Context context, int result) {
		SharedPreferences.Editor sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE).edit();
		sp.putInt(ISSENDACTIVITY, result);
		sp.commit();
	}

	/**
	 * 获取关爱活动状态
	 */
	public static int getIsSendActivity(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);

		return sp.getInt(ISSENDACTIVITY, 0);
	}

	/**
	 * 获取是否接受系统消息
	 */
	public static boolean getReceiveSystemMessage(Context context) {
		SharedPreferences spf = context.getSharedPreferences(RECEIVE_SYSTEM_MESSAGE, Context.MODE_PRIVATE);
		// Defaults to true, so system messages are received until the user turns them off.
		return spf.getBoolean(ISRECEIVESYSTEMMESSAGE, true);
	}

	/**
	 * 保存是否接受系统消息
	 */
	public static void saveReceiveSystemMessage(Context context, boolean b) {
		SharedPreferences.Editor editor = context.getSharedPreferences(RECEIVE_SYSTEM_MESSAGE, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean(ISRECEIVESYSTEMMESSAGE, b);
		// apply writes asynchronously and returns nothing, unlike the commit calls used elsewhere
		// in this class.
		editor.apply();
	}

	/**
	 * 获取上次接受消息日期
	 */
	public static String getLastReceiveSystemMessage(Context context) {
		SharedPreferences spf = context.getSharedPreferences(RECEIVE_SYSTEM_MESSAGE, Context.MODE_PRIVATE);
		// The stored date must use this exact pattern; saveLastReceiveSystemMessage stores any
		// string, and one that fails to parse falls back to the seven-day default.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// The fallback is exactly seven days before now, so the result is never older than that.
		calendar.add(Calendar.DAY_OF_YEAR, -7);
		String defaultDateStr = simpleDateFormat.format(calendar.getTime());
		String lastReceiveMsgDate = spf.getString(LASTRECEIVESYSTEMMESSAGE, defaultDateStr);
		Date lastDateTemp;
		try {
			lastDateTemp = simpleDateFormat.parse(lastReceiveMsgDate);
			Calendar calendarLastDate = Calendar.getInstance();
			calendarLastDate.setTime(lastDateTemp);
			// A stored date older than the seven-day mark is replaced by the mark: saved ten days
			// ago returns the mark, saved two days ago returns the saved string unchanged.
			if (calendarLastDate.before(calendar)) {
				lastReceiveMsgDate = defaultDateStr;
			}
		} catch (ParseException e) {
			lastReceiveMsgDate = defaultDateStr;
			e.printStackTrace();
		}
		return lastReceiveMsgDate;
	}

	/**
	 * 保存上次接受消息日期
	 */
	public static void saveLastReceiveSystemMessage(Context context, String date) {
		SharedPreferences.Editor editor = context.getSharedPreferences(RECEIVE_SYSTEM_MESSAGE, Context.MODE_PRIVATE)
				.edit();
		// Stored as given, with no format check and no comparison to the previous value.
		editor.putString(LASTRECEIVESYSTEMMESSAGE, date);
		editor.apply();
	}

	/**
	 * 保存添加提醒时，选择的关系人
	 * 
	 */
	public static void saveAddRemindSelectKinship(Context context, FriendsDataBean select_kinshipbean) {

		int id = LoginUtil.getCurrentUserId();
		// A negative id from LoginUtil.getCurrentUserId means nothing is saved and a toast asks
		// the user to log in; an id of 0 is accepted.
		if (id<0) {
			Toast.makeText(context, "请先登录再选择亲友", Toast.LENGTH_SHORT).show();
			return;
		}
		// The file name includes the user id, so each logged-in user keeps a separate last choice.
		SharedPreferences.Editor editor = context.getSharedPreferences("Kinship" + id, Context.MODE_PRIVATE).edit();
		// select_kinshipbean is dereferenced here, so a null bean throws NullPointerException.
		editor.putString(ADDREMINDSELECTKINSHIPNAME, select_kinshipbean.getUserName());
		editor.putString(ADDREMINDSELECTKINSHIPFID, select_kinshipbean.getFid());
		editor.commit();
	}

	/**
	 * 获取添加提醒时，上次选择的关系人
	 * 
	 */
	public static FriendsDataBean getAddRemindSelectKinship(Context context) {

		// Stays null when the user is not logged in or when either stored field is missing or
		// empty.
		FriendsDataBean kinshipBean = null;
		int id = LoginUtil.getCurrentUserId();
		if (id < 0) {
			KLog.d("用户未登录，无法获取上次选择的亲友");
			return kinshipBean;
		}
		SharedPreferences sp = context.getSharedPreferences("Kinship" + id, Context.MODE_PRIVATE);
		String name = sp.getString(ADDREMINDSELECTKINSHIPNAME, null);
		String fid = sp.getString(ADDREMINDSELECTKINSHIPFID, null);
		// Both name and fid must be non-empty; one saved without the other yields null instead of
		// a half-filled bean.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(fid)) {
			kinshipBean = new FriendsDataBean();
			kinshipBean.setFid(fid);
			kinshipBean.setUserName(name);
		}

		return kinshipBean;
	}

	/**
	 * 清空添加提醒时，上次选择的关系人
	 */
	public static boolean clearAddRemindSelectKinship(Context context) {
		boolean isClear = false;
		int id = LoginUtil.getCurrentUserId();
		if (id<0) {
			KLog.d("用户未登录，无法获取上次选择的亲友");
			return isClear;
		}
		SharedPreferences sp = context.getSharedPreferences("Kinship" + id, Context.MODE_PRIVATE);
		// clear removes every key in this user's kinship file, and the commit result is returned;
		// a negative id returns false without touching any file.
		isClear = sp.edit().clear().commit();
		return isClear;
	}

	/**
	 * 保存智能提示语
	 * **/
	public static void saveTips(Context context, String result) {
		SharedPreferences.Editor sp = context.getSharedPreferences(TIPS, Context.MODE_PRIVATE).edit();
		sp.putString(TIPSCONTENT, result);
		sp.commit();
	}

	/**
	 * 获取智能提醒语
	 */
	public static String getTips(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TIPS, Context.MODE_PRIVATE);

		// Returns a fixed default tip text when nothing has been saved.
		return sp.getString(TIPSCONTENT, "小提醒，小提示，帮助您保持健康生活");

	}

	/**
	 * 保存广告页地址
	 * 
	 * @param context
	 * @param address
	 */
	public static boolean saveAdvertisementAddress(Context context, String address) {
		SharedPreferences.Editor sp = context.getSharedPreferences(ADVERTISEMENTADDRESS, Context.MODE_PRIVATE).edit();
		sp.putString(ADVERTISEMENTADDRESS, address);
		// Returns commit's result, true when the write reached storage; getAdvertisementAddress
		// falls back to a fixed site address when unset.
		return sp.commit();

	}

	/**
	 * 获取广告页地址
	 * 
	 * @param context
	 * @return 广告页地址
	 */
	public static String getAdvertisementAddress(Context context) {
		SharedPreferences sp = context.getSharedPreferences(ADVERTISEMENTADDRESS, Context.MODE_PRIVATE);

		return sp.getString(ADVERTISEMENTADDRESS, "http://caltania.cn");

	}

	/**
	 * 保存上次的体重和体重上次测量时间
	 *
	 * @param context
	 * @param weight
	 *            上次测量体重
	 * @param lastTime
	 *            上次测量体重时间
	 * @return 是否保存成功
	 */
	public static boolean saveLastWeight(Context context, String weight, String lastTime) {
		SharedPreferences.Editor sp = context.getSharedPreferences(WEIGHT_KEY, Context.MODE_PRIVATE).edit();
		// The weight is stored under a key equal to the lastTime string, so each time string maps
		// to its own weight: saving "65" with "t1" lets getLastWeight(context, "t1") return "65"
		// while "t2" gives "".
		sp.putString(lastTime, weight);
		boolean isSave = sp.commit();
		return isSave;
	}

	/**
	 * 获取上次的体重和体重上次测量时间
	 * 
	 * @param context
	 * @param keyTime
	 *            上次测量体重时间
	 * @return 上次体重
	 */
	public static String getLastWeight(Context context, String keyTime) {
		SharedPreferences sp = context.getSharedPreferences(WEIGHT_KEY, Context.MODE_PRIVATE);
		String lastWeight = sp.getString(keyTime, "");
		return lastWeight;

	}

	/**
	 * 记录用户本次是否勾选filter
	 * 
	 * @return 是否保存成功
	 */
	public static boolean savePressureInputMode(Context context, boolean isFilter) {

		boolean isSave = false;
		// The file name and the key are both PRESSUREINPUTMODE; getPressureInputMode defaults to
		// true.
		SharedPreferences.Editor sp = context.getSharedPreferences(PRESSUREINPUTMODE, Context.MODE_PRIVATE).edit();
		sp.putBoolean(PRESSUREINPUTMODE, isFilter);
		isSave = sp.commit();
		return isSave;
	}

	/**
	 * 获取用户上次选择模式
	 * 
	 * @param context
	 */
	public static boolean getPressureInputMode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PRESSUREINPUTMODE, Context.MODE_PRIVATE);

		return sp.getBoolean(PRESSUREINPUTMODE, true);
	}

	/**
	 * 保存寻医问药上次登录的userId和openId
	 * 
	 * @param context
	 * @param userId
	 * @param openId
	 * @return 是否保存成功
	 */
	public static boolean saveXYWYOpenId(Context context, String userId, String openId) {

		boolean isSave = false;
		// User id and open id are written in one commit so they are always replaced as a pair.
		SharedPreferences.Editor sp = context.getSharedPreferences(XunYiWenYao, Context.MODE_PRIVATE).edit();
		sp.putString(XYWY_USERID, userId);
		sp.putString(XYWY_OPENID, openId);
		isSave = sp.commit();
		return isSave;
	}

	/**
	 * 获取寻医问药上次登录的openID
	 * 
	 * @param context
	 * @param userId
	 * @return userId与上次登录一致时返回openId，否则返回null
	 */
	public static String getXYWYOpenId(Context context, String userId) {
		// id 为空
		if (TextUtils.isEmpty(userId)) {
			// A null or empty id returns null before the preferences file is opened.
			return null;
		}

		SharedPreferences sp = context.getSharedPreferences(XunYiWenYao, Context.MODE_PRIVATE);
		String lastLoginId = sp.getString(XYWY_USERID, null);

		// userId is non-empty here, so calling equals on it is safe even when no id was stored;
		// any mismatch, including a missing stored id, returns null.
		return userId.equals(lastLoginId) ? sp.getString(XYWY_OPENID, null) : null;
	}
}
