package cn.caltania.hypertension.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KLog;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络工具：网络状态、服务器地址、服务地址与 HTTP 请求。
 * 所有请求方法都不抛出异常，失败时返回 null。
 */
public class NetUtils {

    private static final String TAG = "NetUtils";

    /**
     * 网络类型：无网络
     */
    public static final int NETWORK_NONE = 0;
    /**
     * 网络类型：WIFI
     */
    public static final int NETWORK_WIFI = 1;
    /**
     * 网络类型：手机网络
     */
    public static final int NETWORK_MOBILE = 2;
    /**
     * 网络类型：其它（如有线网络）
     */
    public static final int NETWORK_OTHER = 3;

    /**
     * 服务器返回的 errorCode 为 0 时表示成功，null 表示请求失败。
     */
    public static boolean isSuccessful(JSONObject json) {
        return json != null && json.optInt("errorCode", -1) == 0;
    }

    /**
     * 服务器地址，末尾不带 "/"
     */
    public static String getServerUrl(Context context) {
        return context.getString(R.string.server_url);
    }

    /**
     * 服务地址：URL 资源中的 %s 替换为服务器地址
     */
    public static String getServiceUrl(Context context, int stringResId) {
        return String.format(context.getString(stringResId), getServerUrl(context));
    }

    /**
     * 服务地址，needToken 为 true 时在末尾加上登录用户的 token（URL 资源以 "token=" 结尾），
     * 调用者再以 "&" 接其它参数
     */
    public static String getServiceUrl(Context context, int stringResId, boolean needToken) {
        String url = getServiceUrl(context, stringResId);
        if (needToken) {
            String token = getToken();
            url = url + (token == null ? "" : token);
        }
        return url;
    }

    /**
     * 登录用户的 token，未登录时返回 null
     */
    public static String getToken() {
        return LoginUtil.getToken();
    }

    public static HttpParams getGeneralHttpParams() {
        return KUtil.getGeneralHttpParams();
    }

    /**
     * GET 请求，返回 JSON，失败返回 null
     */
    public static JSONObject getContent(String url) {
        return toJSON(getDetail(url), url);
    }

    /**
     * GET 请求，返回原始内容，失败返回 null
     */
    public static String getDetail(String url) {
        try {
            return execute(new HttpGet(encodeUrl(url)));
        } catch (Exception e) {
            KLog.d(TAG, "getDetail failed: " + url + " " + e);
            return null;
        }
    }

    /**
     * DELETE 请求，返回 JSON，失败返回 null
     */
    public static JSONObject deleteContent(String url) {
        try {
            return toJSON(execute(new HttpDelete(encodeUrl(url))), url);
        } catch (Exception e) {
            KLog.d(TAG, "deleteContent failed: " + url + " " + e);
            return null;
        }
    }

    /**
     * POST 表单，photoFileName 不为 null 时以 multipart 上传该文件；needToken 时加上 token 字段
     */
    public static JSONObject postInfo(String url, Map<String, String> infoMap, String photoFileName,
                                      String photoFieldName, boolean needToken) {
        try {
            return JsonUtil.postInfo(encodeUrl(url), toHashMap(infoMap), photoFileName,
                    photoFieldName, needToken);
        } catch (Exception e) {
            KLog.d(TAG, "postInfo failed: " + url + " " + e);
            return null;
        }
    }

    /**
     * 以 multipart 提交信息，文件可选
     */
    public static JSONObject postInfoWithFile(String url, Map<String, String> infoMap,
                                              String photoFileName, String photoFieldName,
                                              boolean needToken) {
        try {
            return JsonUtil.postInfoWithFile(encodeUrl(url), toHashMap(infoMap), photoFileName,
                    photoFieldName, needToken);
        } catch (Exception e) {
            KLog.d(TAG, "postInfoWithFile failed: " + url + " " + e);
            return null;
        }
    }

    /**
     * 上传计步数据
     */
    public static JSONObject savePedometer(String url, HashMap<String, String> params) {
        return postInfo(url, params, null, null, false);
    }

    /**
     * 提交意见反馈
     */
    public static JSONObject saveGuardian(String url, HashMap<String, String> params) {
        return postInfo(url, params, null, null, false);
    }

    /**
     * 网络是否可用
     */
    public static boolean getNetworkIsAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 网络是否连接
     */
    public static boolean isConnect(Context context) {
        return getNetworkIsAvailable(context);
    }

    /**
     * 当前是否为 WIFI 连接
     */
    public static boolean isWifiConnected(Context context) {
        return getNetworkStatus(context) == NETWORK_WIFI;
    }

    /**
     * 当前是否为手机网络连接
     */
    public static boolean isMobileConnected(Context context) {
        return getNetworkStatus(context) == NETWORK_MOBILE;
    }

    /**
     * 网络类型：0 无网络，1 WIFI，2 手机网络，3 其它
     */
    public static int getNetworkStatus(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        return NETWORK_OTHER;
    }

    /**
     * 服务是否正在运行
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo info : services) {
                    if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            KLog.d(TAG, "isServiceRunning failed: " + e);
        }
        return false;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            KLog.d(TAG, "getActiveNetworkInfo failed: " + e);
            return null;
        }
    }

    /**
     * 执行请求，返回码为 200 时返回内容，否则返回 null
     */
    private static String execute(HttpUriRequest request) throws Exception {
        HttpClient httpClient = new DefaultHttpClient(getGeneralHttpParams());
        try {
            HttpResponse httpResponse = httpClient.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
            KLog.d(TAG, "" + httpResponse.getStatusLine().getStatusCode());
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    private static JSONObject toJSON(String content, String url) {
        if (content == null) {
            return null;
        }
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            KLog.d(TAG, "badserver:" + url);
            return null;
        }
    }

    /**
     * 查询串里的时间如 "yyyy-MM-dd HH:mm:ss" 含空格，空格及非 ASCII 字符需编码后才能用于请求
     */
    private static String encodeUrl(String url) {
        return URI.create(url.replace(" ", "%20")).toASCIIString();
    }

    private static HashMap<String, String> toHashMap(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        return new HashMap<String, String>(map);
    }
}
