/*
 * Fetches the logged-in user's family members from the server on a worker thread. When any come
 * back, it publishes them to the application object, stores their count in shared preferences,
 * writes them to the local database and then removes duplicate rows. onHandleIntent resets mList
 * before calling getFamilyList, because parseFamilyData appends into that field, not into a local
 * list. The field is read afterwards and the returned list is ignored. getFamilyListCount is a
 * separate count lookup that the intent path does not call.
 */
package cn.caltania.hypertension.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * Describe: 同步家庭成员服务
 */
public class SyncFamilyMebService extends IntentService {
    private static final String TAG = SyncFamilyMebService.class.getSimpleName();
    private Context mContext;
    private String mToken;
    private List<FamilyDataBean> mList;

    public SyncFamilyMebService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both URL builders read mContext, so it has to be set before onHandleIntent runs them.
        mContext = getApplicationContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mToken = NetUtils.getToken();
        // Without a token nothing is fetched and the local data stays as it was.
        if (null == mToken) return;
        mList = new ArrayList<>();
        getFamilyList(mToken);
        // A failed or empty fetch leaves mList empty, so nothing is published or written.
        if (null != mList && mList.size() > 0) {
            DBManager instance = DBManager.getInstance(this);
            KApplication.getSharedApplication().setAllFamilyUserList(mList);
            SharedPreferencesUtil.setFamilMebCount(mContext, mList.size());
            instance.insertFamilyUserList(mList);
            // This runs after the insert, so it sees the rows just added.
            instance.deleteDuplicateFamilyUser();
        }
    }

    /**
     * 获取家庭成员列表
     *
     * @param token
     */
    public List<FamilyDataBean> getFamilyList(String token) {
        String baseUrl = NetUtils.getServiceUrl(mContext, R.string.user_family_meb);
        // The token is appended straight onto the configured string, so that string must end
        // exactly where the token value begins.
        String url = baseUrl
                +token;
        KLog.p("同步家庭成员Url:"+baseUrl);
        JSONObject content = NetUtils.getContent(url);
        if (NetUtils.isSuccessful(content)) {
            return parseFamilyData(content);
        }
        return new ArrayList<>();
    }

    private List<FamilyDataBean> parseFamilyData(JSONObject s) {
        FamilyDataBean familyDataBean = null;
        // A response without a records array returns mList unchanged.
        JSONArray records = s.optJSONArray("records");
        if (null != records && records.length() > 0) {
            for (int i = 0; i < records.length(); i++) {
                familyDataBean = new FamilyDataBean();
                JSONObject record = records.optJSONObject(i);
                // A null entry in the array is skipped; a bean is still created for it but never
                // added.
                if (null != record) {
                    familyDataBean.setFid(JsonUtil.getString(record, "id"));
                    familyDataBean.setUserId(JsonUtil.getString(record, "userId"));
                    familyDataBean.setSex(JsonUtil.getIntValueInJSON(record, "gender"));
                    familyDataBean.setFamilyName(JsonUtil.getString(record, "familyName"));
                    familyDataBean.setHeadImg(JsonUtil.getString(record, "headImg"));
                    familyDataBean.setWeight(JsonUtil.getString(record, "weight"));
                    familyDataBean.setHeight(JsonUtil.getString(record, "height"));
                    familyDataBean.setBirthday(JsonUtil.getString(record, "birthday"));
                    familyDataBean.setCreateDate(JsonUtil.getString(record, "createDate"));
                    familyDataBean.setAge(JsonUtil.getIntValueInJSON(record, "age"));
                    mList.add(familyDataBean);
                }
            }
        }
        return mList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取家庭成员数量
     *
     * @param token
     */
    public int getFamilyListCount(String token) {
        String url = NetUtils.getServiceUrl(mContext, R.string.user_family_count)
                +token;
        // -1 means the count could not be read, either because the response had no success flag or
        // because an exception occurred. A successful response without familyNum gives 0 through
        // optInt.
        int familynum = -1;
        try {
            JSONObject jsonObject = NetUtils.getContent(url);
            if (NetUtils.isSuccessful(jsonObject)) {
                familynum = jsonObject.optInt("familyNum");
            }
        } catch (Exception e) {
            e.printStackTrace();
            familynum = -1;
        }
        return familynum;
    }
}
