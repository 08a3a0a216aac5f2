/*
 * Checks whether the logged-in user already has a stored ask-doctor open id and, if not, fetches
 * one from the remote service on a background task and saves it. Each outcome is reported through
 * AskDoctorOpenidCallback. The static URL strings share one host and credential query prefix, and
 * callers append a user id or open id to them. ifAskDoctorOpenIdExist takes one of three paths:
 * onNotLogin, onOpenidExist, or onPreExecute followed later by onPostExecute.
 */
package cn.caltania.hypertension.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;

import org.json.JSONObject;

public class HealthUtil {
    private static final String host = "http://open.yun.xywy.com";
    private static final String appid = "YOUR_APP_ID";
    private static final String secret = "YOUR_APP_SECRET";

    /**
     * onPreExecute and onPostExecute bracket the network fetch and are invoked from the
     * AsyncTask's UI-thread hooks; onNotLogin and onOpenidExist are called synchronously from
     * ifAskDoctorOpenIdExist instead.
     */
    public interface AskDoctorOpenidCallback {
        public void onPreExecute();

        public void onPostExecute();

        public void onNotLogin();

        public void onOpenidExist();
    }


    /**
     * Ends with "user_id=" so the numeric user id is appended directly; history_url and bbs_url
     * end with "openId=" and expect an open id.
     */
    public static String getOpenIdUrl = host + "/api.php?s=/User/registerByKKXY&appid=" + appid
            + "&secret=" + secret + "&user_id=";
    public static String history_url = host + "/api.php?s=/User/myQuestionList&appid=" + appid
            + "&secret=" + secret + "&openId=";
    public static String bbs_url = host + "/api.php?s=/User/askDoctor&appid=" + appid
            + "&secret=" + secret + "&openId=";

    public static void ifAskDoctorOpenIdExist(final Context context, final AskDoctorOpenidCallback callback) {
        if (KApplication.getSelf().isLogin()) {
            // The user id becomes a string key, for example 42 becomes "42"; getCurrentUserId
            // yields -1 when no id can be read, which gives the key "-1".
            if (TextUtils.isEmpty(SharedPreferencesUtil.getXYWYOpenId(context, LoginUtil.getCurrentUserId() + ""))) {
                new AsyncTask<Void, Void, JSONObject>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        callback.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(JSONObject jsonResult) {
                        // optInt returns 0 when "code" is absent, so a reply without a code takes
                        // the logging branch.
                        if (jsonResult.optInt("code") == 10000) {
                            JSONObject jsonData = jsonResult.optJSONObject("data");
                            if (jsonData != null) {
                                String openId = jsonData.optString("openId");
                                if (!TextUtils.isEmpty(openId)) {
                                    // Only a non-empty openId is stored, so a success code with an
                                    // empty or missing openId leaves nothing saved.
                                    SharedPreferencesUtil.saveXYWYOpenId(context, LoginUtil.getCurrentUserId() + "", openId);
                                }
                            }
                        } else {
                            KLog.d(String.valueOf(getClass()), jsonResult + "");
                        }
                        // Reached on both the success and the logging branch, so callers can end
                        // progress UI either way.
                        callback.onPostExecute();
                    }

                    @Override
                    protected JSONObject doInBackground(Void... params) {
                        // Runs off the UI thread; the user id is read again here rather than
                        // captured when the task was created.
                        return NetUtils.getContent(getOpenIdUrl + LoginUtil.getCurrentUserId());
                    }
                }.execute((Void) null);
            } else {
                callback.onOpenidExist();
            }
        } else {

            callback.onNotLogin();
        }
    }
}
