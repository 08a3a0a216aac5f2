/*
 * Downloads the user's habit list when logged in and online, and inserts into the local database
 * each habit not already stored for the current user id. onHandleIntent builds the request URL
 * from a resource format and the token. syncHabit then fetches the list, refreshes the static
 * userId from the login info and parses the response. parseJsonToBean stamps each bean with that
 * static userId, so the id must be loaded before parsing. Exceptions are printed and the sync
 * simply stops.
 */
package cn.caltania.hypertension.services;

import android.app.IntentService;
import android.content.Intent;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.toolsbean.HabitdetialBean;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.PostUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * Describe:同步用户坚持数据
 */
public class SyncHabitService extends IntentService {
    private DBManager dManager = null;
    /**
     * Built in onHandleIntent before syncHabit runs, and read by syncHabit.
     */
    private String getpreferenceUrl = "";
    private LoginUser user = null;
    /**
     * Static so that the static parser can read it. It stays -1 until a logged-in sync loads the
     * login info, and it keeps its last value across service instances.
     */
    private static int userId = -1;

    public SyncHabitService() {
        super("cn.caltania.hypertension.services.SyncHabitService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (!KApplication.getSharedApplication().isLogin()
                || !NetUtils.getNetworkIsAvailable(getApplicationContext()))
            return;
        // The manager is fetched once per service instance and reused for later intents.
        if (null == dManager) {
            dManager = DBManager.getInstance(getApplicationContext());
        }
        String baseUrl = NetUtils.getServerUrl(this);
        String token = CommonActivity.getToken();
        getpreferenceUrl = String.format(getResources().getString(R.string.get_preferencehabit_list_url), baseUrl);// 获取健康坚持列表
        // A null token appends nothing, so the request goes out without a token rather than with
        // the text null.
        getpreferenceUrl += (token == null ? "" : token);
        try {
            syncHabit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步服务端坚持数据到本地表
     */
    private void syncHabit() {
        JSONObject result = null;
        try {
            result = NetUtils.getContent(getpreferenceUrl);
//          从登录信息读取id
            if (KApplication.getSelf().isLogin()){
                user = KApplication.getSelf().getLoginInfo();
                userId = user._id;
            }
            if (NetUtils.isSuccessful(result)) {
//                拿到坚持数据，保存到本地数据库
                List<HabitdetialBean> data = parseJsonToBean(result);
                if (data != null && data.size() > 0) {
                    for (HabitdetialBean b : data) {
                        // Habits already stored are skipped, not updated, so a changed score or
                        // count for a stored habit is not copied locally.
                        if(dManager.isHabitExsist(b,userId)){
                            continue;
                        }
                        dManager.insertHabit(b);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析服务器返回结果(坚持)
     */
    public static List<HabitdetialBean> parseJsonToBean(JSONObject contents) {
        List<HabitdetialBean> data = new ArrayList<>();
        HabitdetialBean bean = null;
        JSONArray obj = PostUtils.getJSONArrayInJSON(contents, "records");
        if (obj != null) {
            // One bad record throws out of the loop, and only the beans parsed before it are
            // returned.
            try {
                if (obj.length() > 0) {
                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject jo = obj.getJSONObject(i);
                        bean = new HabitdetialBean();
                        bean.setId(PostUtils.getIntValueInJSON(jo, "habitId"));//坚持id
                        bean.setSignName(PostUtils.getStringValueInJSON(jo, "name"));//坚持名称
                        bean.setAddTime(PostUtils.getStringValueInJSON(jo, "insertTime"));//添加时间
                        bean.setScore(PostUtils.getIntValueInJSON(jo, "score"));//坚持记分
                        bean.setSignNumber(PostUtils.getIntValueInJSON(jo, "number"));//参与人数
                        bean.setSignCount(PostUtils.getIntValueInJSON(jo, "myCount"));//我坚持了几次
                        bean.setUseId(userId);
                        data.add(bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
