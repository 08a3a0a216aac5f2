/*
 * Downloads step-count data for a date range and stores it in the local database. onCreate obtains
 * the DBManager and builds a URL template with {startDate} and {endDate} placeholders. Each intent
 * fills them with the dates from DateUtil.curLastYear and DateUtil.curDateLastDay, fetches the
 * data through JsonUtil.getPedometer and passes an accepted response to
 * DBManager.insertPedometers.
 */
package cn.caltania.hypertension.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.DateUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.NetUtils;

import org.json.JSONObject;

/**
 * 实现步数同步的服务
 *
 */
public class SyncStepService extends IntentService {
    private DBManager mgr;
    private static String TAG = "SyncStepService";
    private String getStepUrl = null;

    public SyncStepService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mgr = DBManager.getInstance(this);
        getStepUrl = getServiceUrl();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String startDate = DateUtil.curLastYear();
        String endDate =DateUtil.curDateLastDay();
        obtainData(startDate, endDate);
    }

    private void obtainData(String startDate, String endDate) {
        JSONObject jsonObject = null;
        // Both placeholders are replaced by plain text substitution, inserting the dates exactly
        // as DateUtil returns them.
        String pedometerurl = getStepUrl.replace("{endDate}", endDate).replace(
                "{startDate}", startDate);
        // A failed request is only logged and leaves jsonObject null; nothing is inserted unless
        // CommonActivity.isSuccessful accepts the response.
        try {
            jsonObject = JsonUtil.getPedometer(pedometerurl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CommonActivity.isSuccessful(jsonObject)) {
            mgr = this.getDBManager();
            if (mgr != null) {
                mgr.insertPedometers(jsonObject);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches the shared DBManager instance again if the field is unset.
     */
    private DBManager getDBManager() {
        if (null == mgr)
            mgr = DBManager.getInstance(this);
        return mgr;
    }

    /**
     * 获取步数同步的服务地址
     */
    private String getServiceUrl() {
        String token = CommonActivity.getToken();
        KApplication ka = KApplication.getSharedApplication();
        Context context = ka.getApplicationContext();
        String baseUrl = NetUtils.getServiceUrl(context, R.string.get_step_url_v2);
        // The token is appended verbatim, or nothing when it is absent, ahead of the two date
        // parameters.
        baseUrl += token != null ? token : "";
        baseUrl += "&startDate={startDate}&endDate={endDate}";
        return baseUrl;
    }

}
