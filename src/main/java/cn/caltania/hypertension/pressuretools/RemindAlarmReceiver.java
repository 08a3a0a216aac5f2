/*
 * Handles a reminder alarm broadcast by posting a status-bar notification and saving a history
 * row. It skips both when do-not-disturb is on and the time is between 00:00 and 06:00, or when a
 * workday-only reminder fires on a weekend. The ReminderBean from the intent gets the firing HH:mm
 * appended to its time array, and its type (0 measure, 1 custom, 2 medicine) picks the
 * notification title and text. Its toString() then goes to RemindAlarmActivity through the
 * notification's PendingIntent. History is written through a DBManager that onReceive creates and
 * stores in a static field for saveHistory.
 */
package cn.caltania.hypertension.pressuretools;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.toolsbean.HostoryBean;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 定时提醒的广播接收器
 */

public class RemindAlarmReceiver extends BroadcastReceiver {
    /**
     * Static, so it is shared by every receiver instance; getHistory empties it on each call.
     */
    private static List<HostoryBean> beanlist = new ArrayList<HostoryBean>();
    private static DBManager dManager = null;
    private static AlarmManager aManager = null;
    private static Notification notification = null;
    /**
     * Notification title and text, set by reminder type in onReceive; they stay empty for a type
     * other than 0, 1 or 2.
     */
    private String notifydata = "";
    private String notifytext = "";

    private int userId = -1;
    private String date = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        //拿到设置中是否进行的设置
        boolean tag = SharedPreferencesUtil.getDontDisturb(context);
        //判断现在的时间是否在免打扰时间以内
        boolean isonhour = injudgetime();

        //如果config设置了并且时间也在免打扰时间内就不允许提醒
        if (tag && isonhour) {
            // Returning here also skips the history row, not only the notification.
            return;
        }

        aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        ReminderBean reminderBean = (ReminderBean) intent
                        .getSerializableExtra("reminder_config_text");

        //判断是否是周末
        if (injudgeIsEeekend(reminderBean)) {

            // Returns before the time is appended, so a skipped weekend alarm neither notifies nor
            // writes history.
            return;
        }

        //拿到当前时间的时分作为字符串拼接到reminderBean的timeArry里面 
        String currTime = getCurrTime();
        // For example a time array of "08:00-20:00" firing at 08:00 becomes "08:00-20:00-08:00",
        // and RemindAlarmActivity shows its last '-' segment.
        reminderBean.setTimearray(reminderBean.getTimearray() + "-" + currTime);

        /**
         * 获取设置到通知内容并发送通知
         */
        if (reminderBean.getReminder_type() == 2)//服药提醒
        {
            //拿到服药的名字
            String medicineName = reminderBean.getMedicineName();
            notifytext = medicineName;
            notifydata = "高血压管家服药提醒到了";
        } else if (reminderBean.getReminder_type() == 0) {//测量血压提醒
            //拿到的测量血压的备注
            String reminder_Remark = reminderBean.getReminder_Remark();
            notifytext = reminder_Remark;
            notifydata = "高血压管家测量提醒到了";
        } else if (reminderBean.getReminder_type() == 1) {//自定义提醒
            //拿到自定义的备注
            String reminder_Remark = reminderBean.getReminder_Remark();
            notifytext = reminder_Remark;
            notifydata = "高血压管家自定义提醒到了";
        }

        //拿到定时提醒的id
        int reminderId = intent.getIntExtra("reminder_id", 0);
        Intent intentnew = new Intent(context, RemindAlarmActivity.class);
        intentnew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentnew.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intentnew.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intentnew.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentnew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The bean travels as its toString() text, which RemindAlarmActivity splits on commas and
        // reads by position, so the field order of that text matters there.
        intentnew.putExtra("reminder_config_text", reminderBean.toString());
        // With the reminder id as request code and FLAG_UPDATE_CURRENT, a later alarm of the same
        // reminder reuses its PendingIntent and replaces the extras, while different reminders
        // keep separate ones.
        PendingIntent pi = PendingIntent.getActivity(context, reminderId, intentnew, PendingIntent.FLAG_UPDATE_CURRENT);

        //通知消息，将消息通知显示在手机状态栏中 
        NotificationManager ng = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel; creating "reminder" on every alarm is
        // allowed because an existing channel with that id is kept.
        if (Build.VERSION.SDK_INT >= 26) {
            ng.createNotificationChannel(new NotificationChannel("reminder", "提醒", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, "reminder");
        } else {
            builder = new Notification.Builder(context);
        }
        notification = builder.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
                .setTicker("高血压管家提醒您：提醒到啦！").setSmallIcon(R.drawable.app_icon)
                .setContentTitle(notifydata).setContentText(notifytext).setContentIntent(pi).build();

        //发送通知
        // A random id makes each reminder post a separate notification instead of replacing the
        // previous one.
        ng.notify(new Random().nextInt(), notification);

        //不是周末就添加数据到历史表中
        dManager = new DBManager(context);

        //获取当前用户以及日期来判断数据的来源，作为唯一标准并保存
        HostoryBean historyBean = getHistory(reminderBean);
        //添加数据到历史表中
        saveHistory(historyBean, context);
    }

    //判断当前时间是否在免打扰时间以内
    private boolean injudgetime() {
        // Builds today's 00:00:00 and 06:00:00 and checks that the current millis lie strictly
        // between them, e.g. 05:30 gives true and 07:00 false.
        Date date = new Date();
        SimpleDateFormat fdate = new SimpleDateFormat("yyyy-MM-dd");
        String daystr = fdate.format(date);
        String[] timeArray = daystr.split("-");
        //取得免打扰的开始时间
        Calendar calu = Calendar.getInstance();
        // Calendar months start at 0, hence the minus 1 on the parsed month.
        calu.set(Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1]) - 1, Integer.parseInt(timeArray[2]), 0, 0, 0);
        //取得免打扰的结束时间
        Calendar caln = Calendar.getInstance();
        caln.set(Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1]) - 1, Integer.parseInt(timeArray[2]), 6, 0, 0);
        //当前时间
        Date datr = new Date();
        long currtime = System.currentTimeMillis();
        if (calu.getTimeInMillis() < currtime && caln.getTimeInMillis() > currtime) {
            return true;
        } else {
            return false;
        }

    }

    //获取当前的时分
    private String getCurrTime() {
        Date date = new Date();
        SimpleDateFormat mdate = new SimpleDateFormat("HH:mm:ss");
        // Keeps the first five characters, e.g. "08:05:30" gives "08:05".
        String dateStr = mdate.format(date).substring(0, 5);
        return dateStr;

    }

    //获取userID
    private int getuseId() {
        // -1 stands for no logged-in user and is stored in the history row as is.
        int userId = KApplication.getSelf().isLogin() ? KApplication.getSelf().getLoginInfo()._id : -1;
        return userId;
    }

    //组拼历史数据对象
    public HostoryBean getHistory(ReminderBean reminderBean) {

        //首先获取当前的用户id
        userId = getuseId();

        //判断集合是不是为空，不为空就清空他
        if (beanlist.size() != 0) {
            beanlist.clear();
        }
        //获取当前的时间，并设置时间格式，作为从集合中取出的数据的判断条件
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.date = sdf.format(date);

        Calendar calld = Calendar.getInstance();
        // Hour and minute are not zero-padded here, e.g. 8:05 becomes "8:5", unlike getCurrTime.
        String time = (calld.get(Calendar.HOUR_OF_DAY) + ":" + calld.get(Calendar.MINUTE)).trim();

        HostoryBean hostoryBean = new HostoryBean();
        // The row carries today's yyyy-MM-dd date and the user id, with isFinish 1 and firstData
        // 0.
        hostoryBean.setInsterDate(this.date);
        hostoryBean.setInsterTime(time);
        hostoryBean.setIsFinish(1);
        hostoryBean.setUserId(userId);
        hostoryBean.setFirstData(0);
        // The stored text is fixed for type 0, the remark for type 1 and the medicine name for
        // type 2; any other type leaves it unset.
        if (reminderBean.getReminder_type() == 0) {
            hostoryBean.setContainString("测量血压");
        } else if (reminderBean.getReminder_type() == 1) {
            hostoryBean.setContainString(reminderBean.getReminder_Remark());
        } else if (reminderBean.getReminder_type() == 2) {
            hostoryBean.setContainString(reminderBean.getMedicineName());
        }

        return hostoryBean;
    }

    //把数据添加到历史表中并更新
    private void saveHistory(HostoryBean bean, Context context) {
        //更新
        dManager.updateHostory(bean.getInsterDate());
        dManager.saveHostory(bean);
    }

    //判断是否是周末
    private static void injudgeIsEeekend(ReminderBean bean, PendingIntent pi) {

        if (bean.getRepeat().equals("工作日")) {
            //获取今天是星期几
            Calendar cal = Calendar.getInstance();
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
            switch (dayOfWeek) {
            case 0:
                break;
            case 1:
                //取消重复提醒
                aManager.cancel(pi);
                break;
            case 7:
                //取消重复提醒
                aManager.cancel(pi);
                break;
            }
        }

    }

    private boolean injudgeIsEeekend(ReminderBean bean) {

        // Only reminders whose repeat is "工作日" can be skipped; any other repeat value returns
        // false.
        if (bean.getRepeat().equals("工作日")) {
            //获取今天是星期几
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            //标识是否是周末
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (weekDay == 0 || weekDay == 6) {
                return true;
            }
            return false;
        } else {
            //不是工作日
            return false;
        }

    }
}
