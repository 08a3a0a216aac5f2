/*
 * Schedules, stores, cancels and uploads reminders. savaReminder arms one repeating broadcast
 * alarm per reminder time through createReminder. It then stores the reminder, plus the '_'-joined
 * request codes of its alarms, through DBManager; on an update it cancels the codes stored before.
 * deleteReminder removes the row and cancels its stored codes through deleteAlarmReminder, which
 * rebuilds the same action and request code to find each alarm. The static lastRequestCode is
 * shared by every call in the process and keeps codes rising, while postToServer separately sends
 * a reminder's fields to the server.
 */
package cn.caltania.hypertension.pressuretools;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;
import cn.caltania.hypertension.util.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ReminderCenter {
    /**
     * Action set both on the armed alarms and on the intents rebuilt for cancelling; the two must
     * stay equal for a cancel to match.
     */
    public static final String ACTION_REMINDER = "cn.caltania.hypertension.pressuretools.RemindAlarmReceiver";
    /**
     * Extra key under which the whole reminder bean travels to RemindAlarmReceiver.
     */
    public static final String REMINDER_CONFIG_TEXT = "reminder_config_text";
    /**
     * Extra key for the request code of the firing alarm, the same number stored in the '_'-joined
     * id list.
     */
    public static final String REMINDER_ID = "reminder_id";
    private static Calendar addnewc;
    /**
     * Last day of week read by injudgeIsEeekend, as Date.getDay() gives it (0 Sunday to 6
     * Saturday).
     */
    private static int iswekday = 9;
    /**
     * Highest request code handed out so far in this process; createReminder reads and raises it
     * so that codes keep increasing.
     */
    private static int lastRequestCode;
    /**
     * Repeat labels in interval order: injudege maps the label at index i to i + 1 days, e.g.
     * "每3天" at index 2 to 3, except "工作日", which it maps to 1.
     */
    private static String[] strings = new String[]{"每天",
            "每2天", "每3天", "每4天", "每5天",
            "每6天", "每周", "工作日"};

    /**
     * 保存提醒数据至数据库
     *
     * @param dManager
     * @param reminder
     * @param context
     * @return 提醒数据保存成功后生成的提醒的id
     */
    public static long savaReminder(DBManager dManager, ReminderBean reminder,
                                    Context context) {
        // Any null argument gives -1, and nothing is scheduled or written.
        if (dManager == null || reminder == null || context == null)
            return -1;
        long sucOrfail = -1;
        // Commas become hyphens while alarms are armed, because createReminder splits the time
        // list on '-' unless it holds '、'; the commas are restored afterwards for storage, e.g.
        // "08:00,20:00" is armed as "08:00-20:00" and saved as "08:00,20:00".
        reminder.setTimearray(reminder.getTimearray().replace(",", "-"));
        String timeSplit = reminder.toString();
        String alarmIds = createReminder(
                context.getApplicationContext(), timeSplit, reminder);
        reminder.setTimearray(reminder.getTimearray().replace("-", ","));
        // A positive id means an existing row. Its new alarms are already armed with fresh codes,
        // so cancelling the old stored codes afterwards cannot hit them, and the mapping is then
        // replaced. Otherwise the id returned by insertReminder keys the new mapping.
        if (reminder.get_id() > 0) {
            sucOrfail = dManager.updateReminder(reminder);
            String oldAlarmID = dManager.findAlarmByReminderID(
                    reminder.get_id() + "");
            deleteAlarmReminder(context.getApplicationContext(), oldAlarmID);
            dManager.updateAlarmForReminder(reminder.get_id() + "", alarmIds);
        } else {
            sucOrfail = dManager.insertReminder(reminder);
            dManager.insertAlarmForReminder(sucOrfail + "", alarmIds);
        }
        return sucOrfail;
    }

    /**
     * 创建提醒，每个提醒时间点各设置一个重复闹钟
     *
     * @param context
     * @param timeSplit
     * @param rb
     * @return 新创建的所有提醒的ID，如果有多个ID，则用“_”分割
     */
    @SuppressLint("SimpleDateFormat")
    public static String createReminder(Context context,
                                        String timeSplit, ReminderBean rb) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy年MM月dd日", Locale.getDefault());
        String[] splitTime = timeSplit.split(",");
        String dateString = rb.getStartTime();
        String repeat = rb.getRepeat();
        // Only start dates of the form yyyy年MM月dd日 or yyyy-MM-dd are accepted; anything else,
        // including empty, arms nothing and returns an empty id list.
        if (TextUtils.isEmpty(rb.getStartTime())
                || (!rb.getStartTime().matches(
                "\\d{4}年\\d{2}月\\d{2}日") && !rb.getStartTime().matches(
                "\\d{4}-\\d{2}-\\d{2}")))
            return "";
        String timearray = rb.getTimearray();
        // Times are separated by '、' when it is present and by '-' otherwise, so "08:00-20:00"
        // yields two times, each parsed as hours and minutes around ':'.
        if (!TextUtils.isEmpty(timearray) && timearray.contains("、")) {
            timearray = rb.getTimearray();
            splitTime = timearray.split("、");
        } else {
            timearray = rb.getTimearray();
            splitTime = timearray.split("-");
        }
        ArrayList<Integer> list = new ArrayList<Integer>();// 存放多次提醒ID
        PendingIntent pIntent = null;
        AlarmManager aManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Both date forms reduce to hyphen-separated fields: the Chinese form gains a trailing
        // hyphen that split drops, leaving year, month and day as the first three parts.
        dateString = dateString.replace("年", "-").replace("月", "-")
                .replace("日", "-");
        String[] datetime = dateString.split("-");
        int year = Integer.parseInt(datetime[0].trim());
        int month = Integer.parseInt(datetime[1].trim());
        int day = Integer.parseInt(datetime[2].trim());

        for (String string : splitTime) {
            Calendar c = Calendar.getInstance();
            String[] timeSplit2 = string.split(":");
            c.setTime(new Date());
            // Calendar months are 0-based, hence month - 1; the date and clock time come from the
            // reminder and the seconds are zeroed.
            c.set(year, month - 1, day,
                    Integer.parseInt(timeSplit2[0].trim()),
                    Integer.parseInt(timeSplit2[1].trim()), 0);
            // isadd is the repeat interval in days; getDate moves a start time that lies in the
            // past forward to its next occurrence on that interval.
            int isadd = injudege(repeat);
            getDate(c, isadd);
            // Every time gets its own PendingIntent, told apart only by the request code, because
            // the target and action are the same for all.
            Intent intent = new Intent(context, RemindAlarmReceiver.class).setAction(ACTION_REMINDER);
            intent.putExtra(REMINDER_CONFIG_TEXT, rb);
            // The request code is the current time in ms minus a fixed offset, cast to int, or one
            // more than the last code when that is higher, so that the times of one reminder (and
            // reminders re-armed back to back) never share a code. It is the id that
            // deleteAlarmReminder later uses to find this PendingIntent.
            int requestCode = Math.max((int) (System.currentTimeMillis() - 1371901625143L), lastRequestCode + 1);
            lastRequestCode = requestCode;
            intent.putExtra(REMINDER_ID, requestCode);
            pIntent = PendingIntent.getBroadcast(context,
                    requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The interval is isadd days in milliseconds, computed in int: 7 days is 604,800,000,
            // below the int limit. Because injudege maps "工作日" to 1, that label repeats daily like
            // "每天".
            if (isadd != 8) {
                aManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        c.getTimeInMillis(), isadd * 24 * 3600 * 1000,
                        pIntent);
            } else {
                if (isadd == 8) { // 设置成工作日循环
                    aManager.setRepeating(AlarmManager.RTC_WAKEUP,
                            c.getTimeInMillis(),
                            1 * 24 * 3600 * 1000, pIntent);
                }
            }
            // Codes are kept in creation order and joined with '_', e.g. codes 41 and 42 give
            // "41_42"; no times give an empty string.
            list.add(requestCode);
        }

        StringBuffer ids = new StringBuffer();
        for (Integer id : list) {
            if (ids.length() == 0) {
                ids.append(id);
            } else {
                ids.append("_");
                ids.append(id);
            }
        }
        return ids.toString();
    }

    /**
     * Moves c, when it is in the past, to its next occurrence after now that is a whole number of
     * intervals after the original time; a future c or a non-positive interval is left unchanged.
     * Example with days = 3 and c 10 days 2 hours ago: daysBetween is 10 (whole days, rounded
     * down), remainder 1; adding 10 gives two hours ago today, and adding 3 - 1 = 2 more gives 12
     * days after the start.
     */
    private static void getDate(Calendar c, int days) {
        if (days <= 0) {
            return;
        }
        Date todayDate = new Date();
        if (c.getTime().before(new Date())) {
            int daysBetween = (int) ((todayDate.getTime() - c.getTime()
                    .getTime()) / (1000 * 60 * 60 * 24));
            int remainderOfDays = daysBetween % days;
            c.add(Calendar.DATE, daysBetween);
            c.add(Calendar.DATE, days - remainderOfDays);
        }
    }

    /**
     * Maps a repeat label to its interval in days through strings. "工作日" and "每  天" give 1, an
     * unmatched label gives 0, and a null label throws NullPointerException at repeat.equals.
     */
    public static int injudege(String repeat) {// 判断测量间隔天数
        int isayday = 0;
        for (int i = 0; i < strings.length; i++) {
            if (repeat.equals(strings[i])) {
                isayday = i + 1;
            }
            // This check runs after the index match in the same iteration, so at index 7 it
            // overrides the 8 just set for "工作日".
            if (repeat.equals(strings[7])) {
                isayday = 1;
            }
            if (repeat.equals("每  天")) {
                isayday = 1;
            }
        }
        return isayday;
    }

    /**
     * Advances calendar one day at a time past Saturday (6) and Sunday (0) and returns the same,
     * now changed, instance: a Saturday moves two days to Monday, a Sunday one day. The last
     * weekday seen is left in iswekday.
     */
    private static Calendar injudgeIsEeekend(Calendar calendar) {
        Date today = new Date(calendar.getTimeInMillis());
        iswekday = today.getDay();
        while (iswekday == 0 || iswekday == 6) {
            if (iswekday == 0) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            } else if (iswekday == 6) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            today = new Date(calendar.getTimeInMillis());
            iswekday = today.getDay();
        }
        return calendar;
    }

    /**
     * The Intent must match the one used at creation (same action and request code) for cancel to
     * find the alarm. A null id list does nothing; empty ids are skipped.
     */
    public static void deleteAlarmReminder(Context context, String ids) {
        if (ids != null) {
            AlarmManager aManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // Ids arrive '_'-joined as createReminder built them; each non-empty part must parse
            // as an int, or parseInt throws NumberFormatException.
            String[] split = ids.split("_");
            for (String string : split) {
                if (TextUtils.isEmpty(string)) {
                    continue;
                }
                // Same class and action as in createReminder; extras take no part in PendingIntent
                // matching, so the bean need not be attached.
                Intent intent = new Intent(context, RemindAlarmReceiver.class).setAction(ACTION_REMINDER);
                aManager.cancel(PendingIntent.getBroadcast(context,
                        Integer.parseInt(string), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
    }

    /**
     * 删除提醒
     *
     * @param dManager
     * @param bean     - 需有id值
     * @param context
     * @return 删除是否成功,影响的行
     */
    public static int deleteReminder(DBManager dManager, ReminderBean bean,
                                     Context context) {
        // Null arguments give -1 without touching the database or the alarms.
        if (dManager == null || bean == null || context == null)
            return -1;
        // The database call returns the affected row count as text in slot 0 and the '_'-joined
        // alarm codes in slot 1; the alarms are cancelled after that call returns.
        String[] res = dManager.deleteReminderAndFindAlarmByReminderID(bean);
        int sucOrfail = Integer.valueOf(res[0]);
        deleteAlarmReminder(context, res[1]);
        return sucOrfail;
    }

    public static JSONObject postToServer(ReminderBean bean, String token,
                                          Context context) {
        String serverUrl = NetUtils.getServerUrl(context);
        String url = "";
        Map<String, String> params = new HashMap<String, String>();
        // Type 2 posts to the medicine endpoint with drug fields, and every other type posts to
        // the measure endpoint with type and description. The token, if any, is appended directly
        // to the formatted URL.
        if (bean.getReminder_type() == 2) {// 用药提醒
            url = String.format(
                    context.getResources().getString(
                            R.string.save_medicine_reminder_url), serverUrl)
                    + (token == null ? "" : token);
            params.put("drugName", bean.getMedicineName());
            params.put("measure", bean.getDosage());
            params.put("drugId", bean.getDrugId() + "");
        } else {// 测量提醒
            url = String.format(
                    context.getResources().getString(
                            R.string.save_measure_reminder_url), serverUrl)
                    + (token == null ? "" : token);
            // trim binds to the empty literal, so the value is just the number as text, e.g. "0".
            params.put("type", bean.getReminder_type() + "".trim());
            params.put("reminderDesc", bean.getReminder_Remark());
        }
        // A server id of 0 or more is sent as id; a negative one is left out.
        if (bean.get_serverId() >= 0) {
            params.put("id", bean.get_serverId() + "".trim());
        }
        params.put("name", bean.getReminderName());
        params.put("times", bean.getTimes() + "".trim());
        params.put("startTime", bean.getStartTime());
        // The time list and repeat label are sent as the bean holds them, with no separator
        // conversion here.
        params.put("reminderTime", bean.getTimearray());
        params.put("reminderDate", bean.getRepeat());
        return NetUtils.postInfo(url, params, null, null, true);
    }
}
