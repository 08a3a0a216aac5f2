/*
 * Reconciles blood-pressure reports between the local database and the server in three steps, in a
 * fixed order. First, reports marked for deletion offline are deleted on the server and then
 * locally. Next, the server's list is downloaded and any rows not already stored are inserted.
 * Last, reports created offline are posted and their server ids are saved. onHandleIntent checks
 * login and network, then builds the three endpoint URLs from resource formats with the token
 * appended. An exception escaping any step ends the sync and is printed.
 */
package cn.caltania.hypertension.services;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.presurereport.bean.PressureReportItem;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Describe: 同步血压报告数据
 */
public class SyncPressureReportService extends IntentService {
    private DBManager dbManager;
    /**
     * These three URLs are rebuilt on every intent from the server URL and the current token.
     */
    private String get_pressure_report_url;
    private String add_pressure_report_url;
    private String delete_pressure_report_url;

    public SyncPressureReportService() {
        super(SyncPressureReportService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        KLog.d("SyncPressureReportService  启动");
        if (!KApplication.getSelf().isLogin()
                || !NetUtils.getNetworkIsAvailable(getApplicationContext()))
            return;
        String baseUrl = NetUtils.getServerUrl(this);
        get_pressure_report_url =
                String.format(getResources().getString(R.string.get_report_list_url), baseUrl);

        add_pressure_report_url =
                String.format(getResources().getString(R.string.add_report_list_url), baseUrl);

        delete_pressure_report_url =
                String.format(getResources().getString(R.string.delete_report_list_url), baseUrl);

        final String token = CommonActivity.getToken();
        // A null token appends nothing rather than the text null.
        get_pressure_report_url += token == null ? "" : token;
        add_pressure_report_url += token == null ? "" : token;
        delete_pressure_report_url += token == null ? "" : token;

        // The manager is fetched once and reused by later intents on this instance.
        if (null == dbManager) {
            dbManager = DBManager.getInstance(this);
        }
        //同步服务端数据到本地
        try {
            syncReport();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步服务端数据到本地
     */
    private void syncReport() {
        JSONObject result = null;
//        删除血压报告（服务端删除成功，本地才删除）
        List<PressureReportItem> data2 = dbManager.getOfflineReport("" + LoginUtil.getCurrentUserId(),
                DBManager.OfflineType.DELETE);
        // A failed server delete leaves the local row untouched; the row is removed by its local
        // _id only after a successful response.
        if (data2.size() > 0) {
            for (PressureReportItem p : data2) {
                // The server is addressed by hid, the server-side id, while the local delete uses
                // _id.
                String deleteUrl = delete_pressure_report_url + "&id=" + p.hid;
                KLog.d("删除血压报告 id=" + p.hid);
                result = NetUtils.getContent(deleteUrl);
                if (NetUtils.isSuccessful(result)) {
                    boolean flag = dbManager.deletePressureReportById(p._id);
                    if (flag) {
                        KLog.d("同步数据：删除血压报告成功");
                    }
                }
            }
        }
//        从服务端同步数据到本地
        result = NetUtils.getContent(get_pressure_report_url);
        // A failed download skips insertion but still continues to the upload step.
        if (NetUtils.isSuccessful(result)) {
            List<PressureReportItem> data = parseJsonToReportList(result);
            for (PressureReportItem p : data) {
                // isReportExsist decides duplicates; a matching row is skipped, not updated.
                if (dbManager.isReportExsist(p)) {
                    continue;
                }
                long id = dbManager.insertPressureReport(p);
                // A negative id means the insert failed; the item is skipped and not retried.
                if (id < 0) {
                    continue;
                }
                KLog.d("同步数据：添加血压报告至本地成功");
            }
        }
//        将本地要添加到服务端的数据同步到服务端
        List<PressureReportItem> data1 = dbManager.getOfflineReport("" + LoginUtil.getCurrentUserId(),
                DBManager.OfflineType.CREATE);
        // Offline-created reports are pushed last, after the download; on success the server id is
        // stored as hid, so the next sync neither posts them again nor downloads them as new rows.
        for (PressureReportItem p : data1) {
            // A fresh map for each report keeps one report's familyId from carrying over to the
            // next.
            HashMap<String, String> parameters = new HashMap<>();
            // A report owned by a family member carries familyId, while the user's own reports
            // omit it.
            if (!p.user_id.equals("" + LoginUtil.getCurrentUserId())) {
                parameters.put("familyId", p.user_id);
            }
            parameters.put("startTime", p.reportStartDate);
            parameters.put("endTime", p.reportEndDate);
            parameters.put("title", p.reportTitle);
            parameters.put("createTime", p.reportGenerateDate);
            JSONObject obj = NetUtils.postInfo(add_pressure_report_url, parameters, null, null, false);
            if (NetUtils.isSuccessful(obj)) {
                // A success response without an id stores -1 as hid.
                p.hid = obj.optInt("id", -1);
                dbManager.updatePressureReport(p);
                KLog.d("同步数据：添加血压报告至服务器成功");
            }
        }
    }

    /**
     * 解析Json到血压报告列表
     *
     * @param contents
     * @return
     */
    private List<PressureReportItem> parseJsonToReportList(JSONObject contents) {
        List<PressureReportItem> data = new ArrayList<>();
        PressureReportItem pressureReportItem = null;
        JSONObject obj = null;
        if (contents != null) {
            JSONArray records = contents.optJSONArray("records");
            if (null != records && records.length() > 0) {
                for (int i = 0; i < records.length(); i++) {
                    obj = records.optJSONObject(i);
                    pressureReportItem = new PressureReportItem();
                    // A familyId of "0" or an empty one marks the user's own report, which gets a
                    // fixed display name and an empty user_id. Any other value is kept as the
                    // owner's id, with the owner's name.
                    String fid = obj.optString("familyId");
                    if (!"0".equals(fid) && !TextUtils.isEmpty(fid)) {
                        pressureReportItem.name = obj.optString("ownerName");
                        pressureReportItem.user_id = fid;
                    } else {
                        pressureReportItem.name = "我自己";
                        pressureReportItem.user_id = "";
                    }
                    pressureReportItem.reportStartDate = obj.optString("startTime");
                    pressureReportItem.reportEndDate = obj.optString("endTime");
                    pressureReportItem.reportGenerateDate = obj.optString("createTime");
                    pressureReportItem.reportTitle = obj.optString("title");
                    pressureReportItem.age = obj.optInt("age");
                    pressureReportItem.sex = obj.optInt("sex");
                    pressureReportItem.height = obj.optString("height");
                    pressureReportItem.weight = obj.optString("weight");
                    pressureReportItem.headImgUrl = obj.optString("headimg");
                    try {
                        // If userId is missing or not an int, getInt throws before id is read; the
                        // item is still added with the fields set so far.
                        pressureReportItem.owner_id = obj.getInt("userId");
                        pressureReportItem.hid = obj.getInt("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    data.add(pressureReportItem);
                }
            }
        }
        // Returns an empty list for null content or when there are no records.
        return data;
    }
}
