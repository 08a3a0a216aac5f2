/*
 * Uploads the logged-in user's family-member records that are not yet marked as uploaded. onCreate
 * builds the save URL and, when the user is logged in and a network is available, appends the
 * token and records the user id. Each intent repeats the login and network check, queries
 * DBManager for pending records and posts them one at a time. A record is marked uploaded and
 * written back only after the server reports success.
 */
package cn.caltania.hypertension.services;

import android.app.IntentService;
import android.content.Intent;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.NetUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传家庭成员数据的服务。
 *
 */
public class UploadFamilyMebService extends IntentService {
    private static final String TAG = UploadFamilyMebService.class
            .getSimpleName();

    private int userId;

    private DBManager mgr;
    private String familyInfoSaveUrl = null;

    public UploadFamilyMebService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mgr = DBManager.getInstance(this);
        familyInfoSaveUrl = NetUtils.getServiceUrl(getApplicationContext(),R.string.add_edit_user_murl);
        // The token and user id are captured once per service instance, so they reflect the login
        // state when the service was created.
        if (this.ifUserLogin() && this.getNetworkIsAvailable()) {
            String token = NetUtils.getToken();
            familyInfoSaveUrl += token;
            this.userId = KApplication.getSharedApplication().getLoginInfo()._id;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (this.ifUserLogin() && this.getNetworkIsAvailable()) {
            obtainHealthData();
        }
    }

    /**
     * 从本地数据库中获取数据并上传到远程服务器。
     */
    private void obtainHealthData() {
        // Only records for the userId captured in onCreate are queried.
        List<FamilyDataBean> bean = mgr.findNoUploadFamilyRecords(userId);
        KLog.e(TAG, "上传家庭成员:" + bean);
        if (bean.size() != 0) {
            parseFamilyData(bean);
        }
    }

    /**
     * 逐条上传到远程服务器，上传成功后更新本地的上传状态
     */
    private void parseFamilyData(List<FamilyDataBean> totalBean) {
        for (FamilyDataBean bean : totalBean) {
            // Values are passed as the bean returns them, except gender, which is turned into text
            // by string concatenation.
            HashMap paramsMap = new HashMap();
            paramsMap.put("id", bean.getFid());
            paramsMap.put("userId", bean.getUserId());
            paramsMap.put("familyName", bean.getFamilyName());
            paramsMap.put("height", bean.getHeight());
            paramsMap.put("weight", bean.getWeight());
            paramsMap.put("birthday", bean.getBirthday());
            paramsMap.put("createDate", bean.getCreateDate());
            paramsMap.put("gender", bean.getSex() + "");
            paramsMap.put("bmi", bean.getBmi());
            JSONObject jsonObject = NetUtils.postInfo(familyInfoSaveUrl, paramsMap, null, null,false);
            KLog.e("----UploadHealthservice", "上传情况------: " + jsonObject);
            // A failed upload leaves isUpload and the local row untouched.
            if (NetUtils.isSuccessful(jsonObject)) {
                bean.setIsUpload(1);
                mgr.updateFamilyMeb(bean);
            }
        }
    }

    public boolean getNetworkIsAvailable() {
        return NetUtils.getNetworkIsAvailable(this);
    }

    public boolean ifUserLogin() {
        return KApplication.getSharedApplication().isLogin();
    }
}
