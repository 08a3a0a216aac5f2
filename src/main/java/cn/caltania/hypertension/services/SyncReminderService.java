/*
 * Reconciles locally stored reminders with the server each time the service receives an intent,
 * but only when the user is logged in and a network is available. onHandleIntent fills six
 * endpoint URL fields from string resources, the server host and the login token. syncReminder
 * then uses them in a fixed order: it pushes pending local deletions, pushes pending local edits,
 * pulls medicine and measure reminders from the server, and finally posts locally created
 * reminders. A reminder's type chooses its endpoint: 2 goes to the medicine URLs, and 0 or 1 goes
 * to the measure URLs.
 */
package cn.caltania.hypertension.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.ReminderCenter;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.PostUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncReminderService extends IntentService {
    /**
     * Obtained on the first handled intent and reused by later intents on the same service
     * instance.
     */
    private DBManager dManager = null;
    /**
     * The six URL fields are rebuilt on every intent in onHandleIntent and are only valid after
     * that; syncReminder and postToServer read them.
     */
    private String delete_measure_reminder_url;
    private String save_medicine_reminder_url;
    private String save_measure_reminder_url;
    private String delete_medicine_reminder_url;
    private String get_measure_reminder_url;
    private String get_medicine_reminder_url;

    public SyncReminderService() {
        super("cn.caltania.hypertension.services.SyncReminderService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a login and a network, the intent is dropped rather than kept for later.
        boolean isLogin = KApplication.getSharedApplication().isLogin();
        if (!isLogin || !NetUtils.getNetworkIsAvailable(getApplicationContext()))
            return;
        if (dManager == null) {
            dManager = DBManager.getInstance(getApplicationContext());
        }
        String host = NetUtils.getServerUrl(this);

        // Each resource string is a format template that receives the host through String.format.
        save_medicine_reminder_url = String.format(
                this.getResources().getString(R.string.save_medicine_reminder_url), host);
        save_measure_reminder_url = String.format(this.getResources().getString(R.string.save_measure_reminder_url), host);
        delete_medicine_reminder_url = String.format(this.getResources()
                .getString(R.string.delete_medicine_reminder_url), host);
        delete_measure_reminder_url = String.format(this.getResources()
                .getString(R.string.delete_measure_reminder_url), host);
        get_measure_reminder_url = String.format(this.getResources()
                .getString(R.string.get_measure_reminder_url), host);
        get_medicine_reminder_url = String.format(this.getResources()
                .getString(R.string.get_medicine_reminder_url), host);

        // The token is appended verbatim to the end of every URL, or nothing is appended when
        // there is no token; the "&id=" and "&type=" parameters added later follow it.
        String token = CommonActivity.getToken();
        save_medicine_reminder_url += token == null ? "" : token;
        save_measure_reminder_url += token == null ? "" : token;
        delete_medicine_reminder_url += token == null ? "" : token;
        delete_measure_reminder_url += token == null ? "" : token;
        get_measure_reminder_url += token == null ? "" : token;
        get_medicine_reminder_url += token == null ? "" : token;
        // Any exception escaping syncReminder ends the current run here; steps already completed
        // keep their effect.
        try {
            syncReminder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncReminder() {
        List<ReminderBean> reminderBeans = null;
        // Each pending deletion sends its server id to the delete URL for its type. Only when the
        // server reports success is the offline-delete flag cleared and the reminder removed
        // locally through ReminderCenter; a failed request leaves the bean as it was.
        reminderBeans = dManager.queryOfflineReminder(DBManager.OfflineType.DELETE);
        if (reminderBeans.size() > 0) {
            String syncUrl = null;
            for (ReminderBean bean : reminderBeans) {
                if (bean.getReminder_type() == 2) {
                    syncUrl = delete_medicine_reminder_url + "&id=" + bean.get_serverId();
                } else if (bean.getReminder_type() == 0
                        || bean.getReminder_type() == 1) {
                    syncUrl = delete_measure_reminder_url + "&id=" + bean.get_serverId();
                }
                // Each deletion has its own try, so one failing request does not stop the
                // remaining ones.
                try {
                    JSONObject jsonObject = NetUtils.deleteContent(syncUrl);
                    if (NetUtils.isSuccessful(jsonObject)) {
                        bean.setIsOfflineDelete(0);
                        ReminderCenter.deleteReminder(dManager, bean, getApplicationContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Each pending edit is posted through postToServer; on success the offline-update flag is
        // cleared and the bean is saved locally. These requests have no per-bean try, so an
        // exception here propagates to onHandleIntent and skips every later step.
        reminderBeans = dManager.queryOfflineReminder(DBManager.OfflineType.UPDATE);
        if (reminderBeans.size() > 0) {
            for (ReminderBean bean : reminderBeans) {
                JSONObject jsonObject = postToServer(bean);
                if (NetUtils.isSuccessful(jsonObject)) {
                    bean.setIsOfflineUpdate(0);
                    ReminderCenter.savaReminder(dManager, bean, getApplicationContext());
                }
            }
        }

        try {
            // Each of the three downloads sits in its own try, so a failure in one does not
            // prevent the others.
            JSONObject jsonObject = NetUtils.getContent(get_medicine_reminder_url);
            if (NetUtils.isSuccessful(jsonObject)) {
                List<ReminderBean> beans = parseJsonToBean(jsonObject);
                if (beans != null && beans.size() > 0) {
                    for (ReminderBean bean : beans) {
                        // A server record is stored only if no matching reminder exists locally
                        // and its start time is a date in one of two shapes: four, two and two
                        // digits separated by hyphens, or the same digits followed by the
                        // characters 年, 月 and 日. Records with an empty or differently shaped start
                        // time are dropped.
                        if (!dManager.isReminderExsist(bean) && !TextUtils.isEmpty(bean.getStartTime()) && (bean.getStartTime().matches("\\d{4}年\\d{2}月\\d{2}日") || bean.getStartTime().matches("\\d{4}-\\d{2}-\\d{2}"))) {
                            // Records from the medicine endpoint are forced to type 2 whatever
                            // their JSON type said, so later deletes and edits route them to the
                            // medicine URLs.
                            bean.setReminder_type(2);
                            ReminderCenter.savaReminder(dManager, bean, getApplicationContext());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Measure reminders keep the type parsed from the JSON; this request carries no type
            // parameter.
            JSONObject jsonObject = NetUtils.getContent(get_measure_reminder_url);
            if (NetUtils.isSuccessful(jsonObject)) {
                List<ReminderBean> beans = parseJsonToBean(jsonObject);
                if (beans != null && beans.size() > 0) {
                    for (ReminderBean bean : beans) {
                        if (!dManager.isReminderExsist(bean)!=false&& !TextUtils.isEmpty(bean.getStartTime()) && (bean.getStartTime().matches("\\d{4}年\\d{2}月\\d{2}日") || bean.getStartTime().matches("\\d{4}-\\d{2}-\\d{2}"))) {
                            ReminderCenter.savaReminder(dManager, bean, getApplicationContext());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A second measure request appends "&type=1" and applies the same filter to its
            // records.
            JSONObject jsonObject = NetUtils.getContent(get_measure_reminder_url + "&type=1");
            if (NetUtils.isSuccessful(jsonObject)) {
                List<ReminderBean> beans = parseJsonToBean(jsonObject);
                if (beans != null && beans.size() > 0) {
                    for (ReminderBean bean : beans) {
                        if (!dManager.isReminderExsist(bean)!=false && !TextUtils.isEmpty(bean.getStartTime()) && (bean.getStartTime().matches("\\d{4}年\\d{2}月\\d{2}日") || bean.getStartTime().matches("\\d{4}-\\d{2}-\\d{2}"))) {
                            ReminderCenter.savaReminder(dManager, bean, getApplicationContext());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success, the "id" in the response becomes the bean's server id before the bean is
        // saved locally; later delete and update requests send it as "&id=". A response without an
        // integer "id" is logged and the bean is not saved.
        reminderBeans = dManager.queryOfflineReminder(DBManager.OfflineType.CREATE);
        if (reminderBeans.size() > 0) {
            for (ReminderBean bean : reminderBeans) {
                JSONObject jsonObject = postToServer(bean);
                if (NetUtils.isSuccessful(jsonObject)) {
                    try {
                        int _serverId = jsonObject.getInt("id");
                        bean.set_serverId(_serverId);

                        ReminderCenter.savaReminder(dManager, bean, getApplicationContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null when the response has no "records" array or the array is empty, so callers
     * check for null before iterating. A record that cannot be read as an object is logged and
     * skipped. Server fields map onto the bean this way: reminderDate to repeat, reminderTime to
     * timearray, reminderDesc to remark, measure to dosage and drugName to medicine name.
     */
    protected List<ReminderBean> parseJsonToBean(JSONObject jsonObject) {
        JSONArray jsonArray = PostUtils.getJSONArrayInJSON(jsonObject,
                "records");
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        List<ReminderBean> beans = new ArrayList<ReminderBean>();
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject json;
            try {
                json = jsonArray.getJSONObject(j);
                ReminderBean reminderBean = new ReminderBean();
                int id = PostUtils.getIntValueInJSON(json, "id");
                String reminderDate = PostUtils.getStringValueInJSON(json,
                        "reminderDate");
                String reminderTime = PostUtils.getStringValueInJSON(json,
                        "reminderTime");
                String description = PostUtils.getStringValueInJSON(json,
                        "reminderDesc");
                int type = PostUtils.getIntValueInJSON(json,
                        "type");
                String name = PostUtils.getStringValueInJSON(json, "name");
                String drugName = PostUtils.getStringValueInJSON(json,
                        "drugName");
                String measure = PostUtils.getStringValueInJSON(json,
                        "measure");
                String startTime = PostUtils
                        .getStringValueInJSON(json, "startTime");
                int drugId = PostUtils.getIntValueInJSON(json, "drugId");
                int times = PostUtils.getIntValueInJSON(json, "times");
                reminderBean.set_serverId(id);
                reminderBean.setRepeat(reminderDate);
                reminderBean.setTimearray(reminderTime);
                reminderBean.setReminder_remark(description);
                reminderBean.setReminder_type(type);
                reminderBean.setReminderName(name);
                reminderBean.setMedicineName(drugName);
                reminderBean.setDosage(measure);
                reminderBean.setStartTime(startTime);
                reminderBean.setDrugId(drugId);
                reminderBean.setTimes(times);
                beans.add(reminderBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return beans;
    }

    /**
     * Serves both edits and creations, sending the reminder's current server id as "&id=".
     * Medicine reminders send their dosage as "measure"; measure reminders send the description
     * and their type as text. The shared fields follow, and drugId is left out when it is -1.
     */
    protected JSONObject postToServer(ReminderBean reminder) {
        String url = null;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        if (reminder.getReminder_type() == 2) {
            url = save_medicine_reminder_url + "&id=" + reminder.get_serverId();
            paramsMap.put("measure", reminder.getDosage());

        } else if (reminder.getReminder_type() == 0
                || reminder.getReminder_type() == 1) {
            url = save_measure_reminder_url + "&id=" + reminder.get_serverId();
            paramsMap.put("reminderDesc", reminder.getReminder_Remark());
            paramsMap.put("type", (reminder.getReminder_type() + "").trim());
        }
        paramsMap.put("name", reminder.getReminderName());
        paramsMap.put("drugName", reminder.getMedicineName());
        if (reminder.getDrugId() != -1) {
            paramsMap.put("drugId", "" + reminder.getDrugId());
        }
        paramsMap.put("times", "" + reminder.getTimes());
        paramsMap.put("startTime", reminder.getStartTime());
        paramsMap.put("reminderTime", reminder.getTimearray());
        paramsMap.put("reminderDate", reminder.getRepeat());
        JSONObject jsonObject = NetUtils.postInfo(url, paramsMap, null, null,true);
        return jsonObject;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
