/*
 * Converts between Date values and the string formats used for storage, display and query ranges.
 * Every public method goes through the private format and parse helpers. parse tries the accepted
 * patterns in order and returns null on failure, and reformat chains parse and format, returning
 * "" when the input cannot be read. Range methods step back from the current time with Calendar
 * and append a fixed 00:00:00 or 23:59:59, producing fixed-width strings that compare correctly as
 * text. All formatting uses the default locale and time zone.
 */
package cn.caltania.hypertension.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。数据库与服务器的时间格式为 "yyyy-MM-dd HH:mm:ss"，时间段的起止以字符串比较，
 * 所以起点取当天 00:00:00，终点取当天 23:59:59，月和日都补零。
 */
public class DateUtil {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String TIME = "HH:mm";

    /**
     * 可解析的格式，依次尝试；月和日可不补零，如 "2016-2-1"
     */
    private static final String[] PARSE_PATTERNS = {DATE_TIME, "yyyy-MM-dd HH:mm", DATE};

    /**
     * A new SimpleDateFormat is created per call, because SimpleDateFormat instances hold mutable
     * state and must not be shared across threads without locking.
     */
    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String str, String pattern) {
        if (str == null) {
            return null;
        }
        // The ParsePosition overload returns null instead of throwing. It also stops at the end of
        // the match without rejecting leftover text, so the date-only pattern accepts a full
        // date-time and drops the time. Lenient parsing lets non-padded fields such as month 2
        // through.
        return new SimpleDateFormat(pattern).parse(str.trim(), new ParsePosition(0));
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd"，失败返回 null
     */
    private static Date parse(String str) {
        // The order matters because of that prefix matching. The longest pattern is tried first;
        // otherwise the date-only pattern would succeed on every date-time string and lose the
        // hours, minutes and seconds.
        for (String pattern : PARSE_PATTERNS) {
            Date date = parse(str, pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * 按 pattern 重新格式化时间字符串，无法解析时返回 ""
     */
    private static String reformat(String str, String pattern) {
        Date date = parse(str);
        // Null input reaches parse(String, String), which returns null, so null also yields "".
        return date == null ? "" : format(date, pattern);
    }

    /**
     * 当前时间往前推 amount 个 field
     */
    private static Date before(int field, int amount) {
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day: going back one month from the 31st lands on the last day of
        // the previous month.
        cal.add(field, -amount);
        return cal.getTime();
    }

    /**
     * 今天的结束时间 "yyyy-MM-dd 23:59:59"，一天之内不变
     */
    public static String curTimeSubtrack() {
        // Serves as a range upper bound: because the fields are zero-padded and fixed-width, any
        // stored time from today compares less than or equal to this string.
        return format(new Date(), DATE) + " 23:59:59";
    }

    /**
     * 今天 "yyyy-MM-dd"
     */
    public static String CurDate() {
        return format(new Date(), DATE);
    }

    /**
     * weeks 周前的当天开始时间 "yyyy-MM-dd 00:00:00"
     */
    public static String CurLastWeekToStrng(int weeks) {
        // weeks = 2 subtracts 14 days, and weeks = 0 gives the start of today.
        return format(before(Calendar.DATE, 7 * weeks), DATE) + " 00:00:00";
    }

    /**
     * 一周前的当天开始时间
     */
    public static String lastWeek() {
        return CurLastWeekToStrng(1);
    }

    /**
     * months 个月前的当天开始时间 "yyyy-MM-dd 00:00:00"
     */
    public static String curLastMonth(int months) {
        return format(before(Calendar.MONTH, months), DATE) + " 00:00:00";
    }

    /**
     * 一年前的日期 "yyyy-MM-dd"
     */
    public static String curLastYear() {
        return format(before(Calendar.YEAR, 1), DATE);
    }

    /**
     * 三年前的日期 "yyyy-MM-dd"
     */
    public static String curLastThreeYear() {
        return format(before(Calendar.YEAR, 3), DATE);
    }

    /**
     * 昨天 "yyyy-MM-dd"
     */
    public static String curDateLastDay() {
        return format(before(Calendar.DATE, 1), DATE);
    }

    /**
     * 显示用日期 "yyyy-MM-dd"，month 从 0 开始（与 Calendar、DatePicker 一致）
     */
    public static String getDateString(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // cal.clear() runs first so no current-time fields remain. Month 4 with day 8 formats as
        // "-05-08", and the lenient Calendar rolls overflow forward, so day 32 moves into the next
        // month.
        cal.set(year, month, day);
        return format(cal.getTime(), DATE);
    }

    /**
     * 显示用时间 "HH:mm"
     */
    public static String getTimeString(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // HOUR_OF_DAY takes 0 to 23, so (14, 5) gives "14:05". Lenient overflow rolls over: (9,
        // 65) gives "10:05".
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return format(cal.getTime(), TIME);
    }

    /**
     * 解析 getDateString(int,int,int) 的结果
     */
    public static Date getDateFromString(String date) {
        // Only the date pattern is tried, so a date-time string parses to midnight of its day, and
        // unreadable text gives null.
        return parse(date, DATE);
    }

    /**
     * 解析 getTimeString(int,int) 的结果
     */
    public static Date getTimeFromString(String time) {
        // The result carries only the hour and minute; its date is the epoch day in the default
        // time zone.
        return parse(time, TIME);
    }

    /**
     * "yyyy-MM-dd" 转为显示用日期，与 getDateString(int,int,int) 相同
     */
    public static String getDateString2(String date) {
        return reformat(date, DATE);
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"
     */
    public static Date getDateFromString2(String datetime) {
        // All three patterns are tried, so date-only and minute-precision strings parse as well.
        return parse(datetime);
    }

    /**
     * 记录所在月 "yyyy-MM"（7 位，健康记录树的一级节点）
     */
    public static String getDateString(String datetime) {
        return reformat(datetime, "yyyy-MM");
    }

    /**
     * 记录的时间 "HH:mm"
     */
    public static String getTimeString(String datetime) {
        return reformat(datetime, TIME);
    }

    /**
     * 记录所在日 "yyyy年MM月dd日"（11 位，健康记录树的二级节点）
     */
    public static String getDayDateString(String datetime) {
        return reformat(datetime, "yyyy年MM月dd日");
    }

    /**
     * 时间段 "yyyy.MM.dd-MM.dd"，跨年时为 "yyyy.MM.dd-yyyy.MM.dd"
     */
    public static String getDayDateString(String startTime, String endTime) {
        String start = reformat(startTime, "yyyy.MM.dd");
        String end = reformat(endTime, "yyyy.MM.dd");
        // The length check guards the substring calls when either side failed to parse and became
        // "". When the first five characters ("yyyy.") match, the end loses its year; if the end
        // failed to parse, the result ends in "-".
        if (start.length() > 5 && end.length() > 5 && start.substring(0, 5).equals(end.substring(0, 5))) {
            end = end.substring(5);
        }
        return start + "-" + end;
    }

    /**
     * 月份标题，如 "5月"
     */
    public static String getOneMonthString(String datetime) {
        return reformat(datetime, "M月");
    }

    /**
     * 日期标题，如 "05月08日"
     */
    public static String getTwoDateString(String datetime) {
        return reformat(datetime, "MM月dd日");
    }

    /**
     * 首页卡片的日期 "MM月dd日"
     */
    public static String getHostDate(String datetime) {
        return reformat(datetime, "MM月dd日");
    }

    /**
     * 今天，格式同 getHostDate
     */
    public static String curHostDate() {
        return format(new Date(), "MM月dd日");
    }

    /**
     * 年 "yyyy"
     */
    public static String getYear(String datetime) {
        return reformat(datetime, "yyyy");
    }

    /**
     * 月 "MM"
     */
    public static String getMonth(String datetime) {
        return reformat(datetime, "MM");
    }

    /**
     * 日 "dd"（起始日期）
     */
    public static String getDay(String datetime) {
        return reformat(datetime, "dd");
    }

    /**
     * 日 "dd"（结束日期）
     */
    public static String getDay3(String datetime) {
        // Uses the same pattern as getDay; the two differ only in name.
        return reformat(datetime, "dd");
    }

    /**
     * 积分记录的日期 "yyyy-MM-dd"
     */
    public static String getDateAppSocreString(String datetime) {
        return reformat(datetime, DATE);
    }

    /**
     * 积分记录的时间 "HH:mm"
     */
    public static String getTimeAppSocreString(String datetime) {
        return reformat(datetime, TIME);
    }
}
