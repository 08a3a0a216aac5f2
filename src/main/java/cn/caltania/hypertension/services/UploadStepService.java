/*
 * Sends all step, calorie and distance records not yet marked uploaded to the server in a single
 * post, then marks them all uploaded if the reply reports success. onCreate resolves the URL and
 * adds a token query parameter when a user is logged in and the network is up. onHandleIntent
 * reads the pending records for userId and hands them to uploadPedometerRecords. That method wraps
 * them as a JSON array under "records" and posts the text as the single "stepData" form field.
 */
package cn.caltania.hypertension.services;

import android.app.IntentService;
import android.content.Intent;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pcalculate.bean.Pedometer;
import cn.caltania.hypertension.util.NetUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报步数及卡路里信息
 */
public class UploadStepService extends IntentService {
    private static String TAG = UploadStepService.class.getSimpleName();
    private int userId;
    private String saveStepUrl = null;
    private DBManager mgr;
    public UploadStepService() {
        super(TAG);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mgr = DBManager.getInstance(this);
        saveStepUrl = NetUtils.getServiceUrl(this,R.string.save_step_url_v2);
        if (ifUserLogin()&&getNetworkIsAvailable()) {
            // The token is added only at creation; if there is no login or network at that point,
            // the URL carries no token for this instance.
            saveStepUrl = saveStepUrl+"?token="+getToken();
        }
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // No login or network check happens here, so the post is attempted with whatever URL
        // onCreate built.
        List<Pedometer> noUploadPedometers = mgr.getUnUploadedPedometers(userId);
        if (noUploadPedometers != null && noUploadPedometers.size() > 0) {
            uploadPedometerRecords(noUploadPedometers);

        }
    }


    /**
     * 封装成json格式
     * @param recordsList
     */
    private void uploadPedometerRecords(List<Pedometer> recordsList){
        JSONObject postObject = new JSONObject();
        JSONArray stepArray = new JSONArray();
        //封装成json数据格式
        for(Pedometer pedometer : recordsList) {
            JSONObject pedometerObj = new JSONObject();
            try {
                pedometerObj.put("measureDate", pedometer.getPedometer_time());
                // Numbers are sent as strings, e.g. 3500 steps becomes "3500".
                pedometerObj.put("stepCount", String.valueOf(pedometer.getSteps()));
                pedometerObj.put("energy", String.valueOf(pedometer.getCalories()));
                pedometerObj.put("kilometers", String.valueOf(pedometer.getKilometers()));
                pedometerObj.put("user_name", String.valueOf(pedometer.getUser_name()));
                pedometerObj.put("mobile", pedometer.getMobile());
            } catch (JSONException e) {
                // If a put fails, the object keeps the fields set before it and is still added to
                // the array below.
                e.printStackTrace();
            }
            stepArray.put(pedometerObj);
        }
        try {
            postObject.put("records", stepArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //提交
        HashMap<String, String> params=new HashMap<String, String>();
        // The body has the form stepData={"records":[{"measureDate":...,"stepCount":"3500",...},
        // ...]}.
        params.put("stepData", postObject.toString());
        JSONObject obj = NetUtils.savePedometer(saveStepUrl, params);
        // The batch is all-or-nothing: one success reply marks every record, while a failure
        // leaves them all pending.
        if(CommonActivity.isSuccessful(obj)) {
            for(Pedometer pedometer : recordsList) {
                pedometer.setIsUpload(1);//设置已上报
                mgr.updatePedometer(pedometer);

            }
        }
    }

    /**
     * 网络是否可用
     * @return
     */
    public boolean getNetworkIsAvailable(){
        return NetUtils.getNetworkIsAvailable(this);
    }
    /**
     * 确定该用户是否已经登陆
     * @return
     */
    public boolean ifUserLogin(){
        return KApplication.getSharedApplication().isLogin();

    }

    public static String getToken() {
        //这个方法有待修改
        JSONObject loginUser = KApplication.getSharedApplication().getLoginUser();
        // Null is returned both when there is no login object and when the login object has no
        // readable "token".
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
