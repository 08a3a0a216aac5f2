/*
 * Downloads blood-pressure records over a date window, first for the logged-in user and then for
 * each family member stored locally, and saves each response into the local database. onCreate
 * fixes the window. The start is the last recorded sync time, or DateUtil.curLastThreeYear when
 * none is stored, and the end comes from DateUtil.curTimeSubtrack. onHandleIntent records a new
 * sync time only if no request in that run returned null.
 */
package cn.caltania.hypertension.services;

import android.app.IntentService;
import android.content.Intent;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.DateUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p/>
 * Describe: 同步保存起来的血压记录
 */
public class SyncHealthRecordService extends IntentService {
    public static final String TAG = SyncHealthRecordService.class.getSimpleName();
    private DBManager mgr = null;

    public static final int DATA_SINGLE = 1;// 一段时间内数据
    public static final int DATA_24H = 24;
    public static final int DATA_ALL = 23;// 所有数据

    // 开始日期
    private String startDate = "";
    // 结束日期
    private String endDate = "";
    // 本次同步是否有请求失败
    private boolean syncFailed = false;

    public SyncHealthRecordService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        // mgr is taken before super.onCreate and kept for the life of the service; onDestroy drops
        // the reference.
        mgr = DBManager.getInstance(this);
        super.onCreate();
        //获取上一次请求的时间
        String lastDate = SharedPreferencesUtil.getLastDate(getApplicationContext());
        // An empty stored value counts as none and falls back to the three-year default.
        if (lastDate != null && !lastDate.isEmpty()) {
            startDate = lastDate;
        } else {
            startDate = DateUtil.curLastThreeYear();
        }
        // The stored time is updated only after every fetch has succeeded, so a failed sync is
        // retried for that window.
        endDate = DateUtil.curTimeSubtrack();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (KApplication.getSharedApplication().isLogin()) {
            // The flag is cleared on each intent, so a failure in one run does not block later
            // runs from advancing the time.
            syncFailed = false;
            List<FamilyDataBean> allFamilyList = new ArrayList<>();
            // Family members come from the local table, so a member not yet stored there is not
            // fetched.
            List<FamilyDataBean> userList = mgr.getFamilyUserList("" + LoginUtil.getCurrentUserId());

            //同步本人的血压数据
            String familyID = "" + LoginUtil.getCurrentUserId();
            obtainData(startDate, endDate, familyID);

            //同步家庭成员的数据
            if (userList == null || userList.isEmpty()) {
                // With no family members, only the user's own fetch decides whether the sync time
                // advances.
                if (!syncFailed) {
                    SharedPreferencesUtil.setLastDate(getApplicationContext());
                }
                return;
            }

            for (int i = 0; i < userList.size(); i++) {
                familyID = "" + userList.get(i).getFid();
                obtainData(startDate, endDate, familyID);
            }
            if (!syncFailed) {
                SharedPreferencesUtil.setLastDate(getApplicationContext());
            }
        }
    }

    private void obtainData(String startDate, String endDate, String familyID) {
        // Each placeholder is replaced with plain text, so the user's own id and each member's fid
        // go through the same URL path.
        String mrecordUrl = getServiceUrl().replace("{startDate}", startDate)
                .replace("{endDate}", endDate).replace("{familyID}", "" + familyID);

        KLog.e(TAG, "同步血压数据----startDate=" + startDate + "&endDate=" + endDate + "&familyID=" + familyID);

        JSONObject jsonObj = null;
        try {
            jsonObj = NetUtils.getContent(mrecordUrl);
            KLog.p("同步血压数据:"+jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a null response counts as a failure; a non-null error response is still passed on
        // and does not block the time update.
        if (jsonObj == null) {
            syncFailed = true;
        }
        saveDataToLocal(jsonObj, familyID);
    }

    private synchronized void saveDataToLocal(JSONObject jsonObj, String familyID) {
        if (jsonObj == null) {
            // 当解析出来的数据为空时
            return;
        }
        // 本地存储数据
        int fid = 0;
        try {
            // A non-numeric id leaves fid at 0, and the records are then stored under 0.
            fid = Integer.parseInt(familyID);
        } catch (Exception e) {
            // Ignore
        }
        // mgr is null after onDestroy, so a late call saves nothing.
        if (null != mgr) {
            mgr.insertHealthRecords(jsonObj, fid);
        }
    }

    @Override
    public void onDestroy() {
        if (null != mgr) {
            mgr = null;
        }
        super.onDestroy();
    }

    private String getAllServiceUrl() {
        final String token = CommonActivity.getToken();
        String baseUrl = NetUtils.getServiceUrl(
                KApplication.getSharedApplication().getApplicationContext(),
                R.string.obtain_health_records_url_v2);
        return baseUrl + (token == null ? "" : token) + "&startDate={startDate}&endDate={endDate}"
                + "&measureType=" + DATA_ALL;
    }

    private String getServiceUrl() {
        final String token = CommonActivity.getToken();
        String baseUrl = NetUtils.getServiceUrl(KApplication.getSharedApplication()
                        .getApplicationContext(),
                R.string.obtain_health_records_url_v2);
        // The placeholders stay literal here and obtainData fills them in for each request.
        return baseUrl + (token == null ? "" : token) + "&startDate={startDate}&endDate={endDate}"
                + "&familyID={familyID}";
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    private int dataType = DATA_ALL;
}
