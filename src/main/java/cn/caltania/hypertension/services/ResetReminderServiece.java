/*
 * Reloads every reminder stored in the local database on the service's worker thread and passes
 * each one back to ReminderCenter.savaReminder, so all of them are set again, with a single
 * DBManager shared by every call.
 */
package cn.caltania.hypertension.services;

import android.app.IntentService;
import android.content.Intent;

import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.ReminderCenter;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;

import java.util.List;

/**
 * <p/>
 * Describe: 重新设置提醒
 */
public class ResetReminderServiece extends IntentService {
    public ResetReminderServiece() {
        // The name passed to IntentService labels its worker thread.
        super("cn.caltania.hypertension.services.ResetReminderServiece");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        KLog.d("重设提醒中…………………………");
        DBManager dbManager = new DBManager(getApplicationContext());
        List<ReminderBean> datas = dbManager.queryReminder();
        KLog.d("重设提醒中…………………………"+datas.size());
        if (null != datas && datas.size() > 0) {
            for (ReminderBean reminderBean : datas) {
                ReminderCenter.savaReminder(dbManager, reminderBean, getApplicationContext());
            }
        }
    }
}
