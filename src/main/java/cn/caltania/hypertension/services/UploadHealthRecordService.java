/*
 * Uploads locally stored health measurements that are not yet marked uploaded, sending one HTTP
 * post per record, but only while a user is logged in and the network is available. onCreate
 * builds the post URL with the login token and caches the current user. onHandleIntent first
 * updates records that were saved without a user, then reads the unuploaded records for the cached
 * user id. parseHealthData posts each record and marks it uploaded in the database when the reply
 * reports success. The login and network checks are repeated at each stage because they are read
 * at call time.
 */
package cn.caltania.hypertension.services;

import android.app.IntentService;
import android.content.Intent;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 上报数据
 *
 */
public class UploadHealthRecordService extends IntentService {
    private int userId;
    private LoginUser nowUser;
    private static final String TAG = UploadHealthRecordService.class.getSimpleName();
    private String saveCheckUrl=null;
    private DBManager mgr;
    public UploadHealthRecordService() {
        super(TAG);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mgr = DBManager.getInstance(this);
        String host = NetUtils.getServerUrl(this);
        saveCheckUrl = String.format(getResources().getString(R.string.add_health_check_url2), host);
        // The URL token and the user are captured once, when the service is created; if this check
        // fails, userId stays 0 and nowUser stays null for the life of this instance.
        if (ifUserLogin() && getNetworkIsAvailable()) {
            saveCheckUrl += getToken();
            nowUser = KApplication.getSelf().getLoginInfo();
            userId = nowUser._id;
        }



    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on a worker thread, so the blocking database and network calls
        // below stay off the main thread.
        if(ifUserLogin()&&getNetworkIsAvailable()) {//判断网络
            // This runs before the query so that its database changes are already in place when
            // the unuploaded records are read.
            updateNoUserData();
            obtainHealthData();
        }

    }

    /**
     * 更新未登录时的数据的_id
     */

    private void updateNoUserData() {
        String _id =  LoginUtil.getCurrentUserId()+"";
        mgr.updateNoUserHealthRecord(_id);
    }

    /**
     * 获取未上传的记录
     */
    private void obtainHealthData() {
        List<HealthRecord> records = mgr.findNoUploadHealthRecords(userId);
        // An empty list means nothing is posted.
        if (records.size() != 0) {
            parseHealthData(records);
        }
    }

    /**
     * ↓↓↓↓提交数据↓↓↓↓
     *
     * @param noUploadHealthRecords
     */

    private void parseHealthData(List<HealthRecord> noUploadHealthRecords) {

        for (HealthRecord healthRecord : noUploadHealthRecords) {
            // Each record is sent as its own form post, built from a fresh map.
            HashMap<String, String> params = new HashMap<>();
            params.put("sbp", String.valueOf(healthRecord.sbp_value));
            params.put("dbp", String.valueOf(healthRecord.dbp_value));
            params.put("pulse", String.valueOf(healthRecord.pulse_value));
            params.put("weight", String.valueOf(healthRecord.weight));
            params.put("measureTime", healthRecord.record_datetime);
            params.put("note", healthRecord.note);
            params.put("familyID", String.valueOf(healthRecord.family_id));
            params.put("mobile", healthRecord.mobile);
            params.put("measureType", healthRecord.measureType);
            params.put("risk", String.valueOf(healthRecord.indicator));
            params.put("evaluationValue",String.valueOf(healthRecord.evaluation));
            // The check is repeated for each record, so if the user logs out or the network drops
            // mid-loop, the remaining records are skipped and stay unmarked.
            if (ifUserLogin() && getNetworkIsAvailable()) {
                // Only when userType is 40 are the cached user's third-party credentials added,
                // and only if both openId and access_token are non-empty.
                if (KApplication.userType == 40) {
                    try {
                        if (nowUser != null) {
                            String weiboUid = nowUser.openId;
                            String access_token = nowUser.access_token;
                            if (weiboUid != null && !weiboUid.isEmpty() && access_token != null && !access_token.isEmpty()) {

                                params.put("access_token", access_token);
                                params.put("oauth_consumer_key", "YOUR_APP_ID");
                                params.put("openid", weiboUid);
                            }
                        }
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }

                }
                JSONObject obj = NetUtils.postInfo(saveCheckUrl, params, null, null, false);
                if (CommonActivity.isSuccessful(obj)) {
                    // Only a successful reply marks the record; with any other reply the record
                    // stays unmarked in the database.
                    healthRecord.isUpload = 1;
                    mgr.updateHealthRecord(healthRecord);
                }
            }

        }
    }
    public static String getToken() {
        //这个方法有待修改
        JSONObject loginUser = KApplication.getSharedApplication().getLoginUser();
         // Null is returned when there is no login object, and also when it has no readable
         // "token", because the exception is caught and token keeps its initial null.
         if (loginUser == null) {
            return null;
        } else {
            String token = null;
            try {
                token = loginUser.getString("token");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return token;
        }
    }

    public boolean getNetworkIsAvailable() {
        return NetUtils.getNetworkIsAvailable(this);
    }

    /**
     * 确定该用户是否已经登陆
     *
     * @return
     */
    public boolean ifUserLogin() {
        return KApplication.getSharedApplication().isLogin();
    }

}
