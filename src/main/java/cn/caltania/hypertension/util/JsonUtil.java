/*
 * HTTP GET and POST helpers that return parsed JSONObjects, plus lenient getters that read one
 * typed value from a JSONObject. postInfo and postInfoWithFile turn a map into name-value pairs,
 * with an optional token first, then delegate to postContent or postContentWithFile. Those build
 * the request, execute it on a fresh DefaultHttpClient that is shut down in finally, and parse the
 * body. A transport error or non-200 status ends as a "网络异常" exception, and a non-JSON body ends
 * as "badserver:" plus the url. The wrapper methods catch these exceptions and return null.
 */
package cn.caltania.hypertension.util;

import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {


    /**
     * Log tag for KLog calls in this class.
     */
    private static String TAG = "JsonUtil";

    /**
     * 上传clientId。
     *
     * @param url
     * @return
     */
    public static JSONObject uploadClientId(String url) {
        // Returns null when getContent throws, that is on a network error, a non-200 status, or a
        // body that is not JSON.
        JSONObject jsonResult = null;

        try {
            jsonResult = getContent(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonResult;

    }


    /**
     * Same behaviour as uploadClientId: the parsed reply, or null on any failure.
     */
    public static JSONObject getPedometer(String url) {

        JSONObject jsonResult = null;

        try {
            jsonResult = getContent(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * 根据key获取int 值
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static int getIntValueInJSON(JSONObject jsonObject, String key) {

        // -1 is returned for a missing key, a non-integer value or a null jsonObject (the
        // NullPointerException is caught as well), so callers cannot tell these cases apart from a
        // real -1.
        int intValue = -1;

        try {
            intValue = jsonObject.getInt(key);
        } catch (Exception e) {

        }

        return intValue;
    }

    /**
     * 根据key获取 JsonArray值
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static JSONArray getJSONArrayInJSON(JSONObject jsonObject, String key) {
        // optJSONArray gives null both when the key is absent and when its value is not an array.
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.optJSONArray(key);
    }


    /**
     * 根据key获取String 值
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static String getStringValueInJSON(JSONObject jsonObject, String key) {
        // A null object yields null, but a missing key yields "" because this default survives the
        // caught exception; for example {"a":1} with key "b" returns "".
        String stringValue = "";
        if (jsonObject == null) {
            return null;
        }
        try {
            stringValue = jsonObject.getString(key);
        } catch (Exception e) {

        }

        return stringValue;
    }

    /**
     * 根据key获取Boolean 值
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static boolean getBooleanValueInJSON(JSONObject jsonObject, String key) {
        // false covers a null object, a missing key and a value that is not a boolean alike.
        boolean bl = false;
        if (jsonObject == null) {
            return bl;
        }
        try {
            bl = jsonObject.getBoolean(key);
        } catch (Exception e) {

        }
        return bl;
    }

    public static double getDoubleValueInJSON(JSONObject jsonObject, String key) {
        // There is no null check here; a null object throws inside the try, is caught, and -1 is
        // returned.
        double d = -1;
        try {
            d = jsonObject.getDouble(key);
        } catch (Exception e) {

        }
        return d;
    }

    public static JSONObject getJSONObjectInJSON(JSONObject jsonObject, String key) {
        // null for a null object, a missing key or a value that is not an object.
        JSONObject j = null;
        if (jsonObject == null) {
            return j;
        }
        try {
            j = jsonObject.getJSONObject(key);
        } catch (Exception e) {

        }
        return j;
    }

    /**
     * Performs a GET and parses the body as a JSON object; it throws instead of returning null so
     * that callers decide how to report failure.
     */
    public static JSONObject getContent(String url) throws Exception {
        HttpClient httpClient = null;
        HttpGet get = null;
        HttpResponse httpResponse = null;
        String content = null;
        httpClient = new DefaultHttpClient();
        // 查询串里的时间 "yyyy-MM-dd HH:mm:ss" 含空格，需编码
        get = new HttpGet(url.replace(" ", "%20"));
        try {
            httpResponse = httpClient.execute(get);
            // Only status 200 reads the body; any other status is logged and leaves content null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                content = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");

            } else {
                KLog.d(TAG, "" + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the client's connections are released after every request,
            // successful or not; a client is never reused across calls.
            httpClient.getConnectionManager().shutdown();
        }
        // A caught transport exception and a non-200 status both arrive here as null content and
        // become one generic exception.
        if (content == null) {
            throw new Exception("网络异常");
        }

        JSONObject json = null;

        try {
            json = new JSONObject(content);

        } catch (JSONException je) {
            je.printStackTrace();
            // The url is put in the message so the caller can see which endpoint returned a body
            // that is not JSON.
            throw new Exception("badserver:" + url);
        }

        return json;

    }


    /**
     * 提交信息，可带文件
     *
     * @param url
     * @param infoHashMap
     * @param needToken   是否要提交token
     * @return
     */
    public static JSONObject postInfo(String url, HashMap<String, String> infoHashMap, String photoFileName, String photoFieldName, boolean needToken) {
        // When a token is required and nobody is logged in, null is returned before any request is
        // made.
        JSONObject userJsonObject = KApplication.getSharedApplication().getLoginUser();
        if (userJsonObject == null && needToken) {
            return null;
        }
        if (infoHashMap == null || url == null) {
            return null;
        }
        List<BasicNameValuePair> nvPairs = new ArrayList<BasicNameValuePair>();
        JSONObject jsonObject = null;
        if (needToken) {

            try {

                // The stored token is passed through KUtil.getDecodeString before sending; if
                // reading it throws, the request still goes out without a token.
                nvPairs.add(new BasicNameValuePair("token", KUtil
                        .getDecodeString(userJsonObject.getString("token"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Entries whose value is null are skipped, and HashMap iteration order decides the order
        // of the parameters.
        for (String key : infoHashMap.keySet()) {
            String itemValue = infoHashMap.get(key);
            if (itemValue != null) {
                KLog.d(key, itemValue);
                nvPairs.add(new BasicNameValuePair(key, itemValue));
            }
        }
        try {
            // Any failure from postContent is logged by its message only, and null is returned.
            jsonObject = postContent(url, nvPairs, photoFileName, photoFieldName);
        } catch (Exception e) {

            KLog.d("error_info", e.getMessage());
        }

        return jsonObject;
    }

    /**
     * Picks the body encoding from photoFileName: null sends a UTF-8 url-encoded form, otherwise a
     * multipart body with each pair as a UTF-8 text part plus the file under photoFieldName.
     */
    public static JSONObject postContent(String url,
                                         List<BasicNameValuePair> nvPairs, String photoFileName,
                                         String photoFieldName) throws Exception {
        String content = null;
        HttpClient httpClient = null;
        HttpPost post = null;
        HttpResponse httpResponse = null;
        httpClient = new DefaultHttpClient(NetUtils.getGeneralHttpParams());
        post = new HttpPost(url);
        KLog.d(TAG, url);
        try {
            if (photoFileName == null) {
                post.setEntity(new UrlEncodedFormEntity(nvPairs, "UTF-8"));
            } else {
                MultipartEntity multipartEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                if (nvPairs != null) {
                    for (BasicNameValuePair bnp : nvPairs) {
                        multipartEntity.addPart(bnp.getName(), new StringBody(bnp.getValue(),
                                Charset.forName("UTF-8")));
                    }
                }
                File photoFile = new File(photoFileName);
                FileBody body = new FileBody(photoFile);
                multipartEntity.addPart(photoFieldName, body);
                post.setEntity(multipartEntity);
            }

            httpResponse = httpClient.execute(post);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                content = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");

            } else {
                KLog.d(TAG, "" + httpResponse.getStatusLine().getStatusCode());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Connections are released here on every path before the content checks below.
            httpClient.getConnectionManager().shutdown();

        }

        // Non-200 status and transport errors both surface as this one exception.
        if (content == null) {
            throw new Exception("网络异常");
        }

        JSONObject json = null;

        try {
            json = new JSONObject(content);

        } catch (JSONException je) {
            je.printStackTrace();
            throw new Exception("badserver:" + url);
        }
        return json;
    }


    /**
     * Decodes percent escapes and '+' as UTF-8; for example "a%20b+c" becomes "a b c". On a
     * malformed escape the exception is printed and null is returned.
     */
    public static String getDecodeString(String encodeString) {

        String str = null;
        if (encodeString == null) {
            return null;
        }
        try {
            str = URLDecoder.decode(encodeString, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 带文件提交信息
     *
     * @param url
     * @param infoHashMap
     * @param photoFileName
     * @param photoFieldName
     * @param needToken
     * @return
     */
    public static JSONObject postInfoWithFile(String url, HashMap<String, String> infoHashMap, String photoFileName, String photoFieldName, boolean needToken) {
        // Same pair building as postInfo, but delegates to postContentWithFile, so the body is
        // always multipart.
        JSONObject userJsonObject = KApplication.getSharedApplication().getLoginUser();
        if (userJsonObject == null && needToken) {
            return null;
        }
        if (infoHashMap == null || url == null) {
            return null;
        }
        List<BasicNameValuePair> nvPairs = new ArrayList<BasicNameValuePair>();
        JSONObject jsonObject = null;
        if (needToken) {

            try {

                nvPairs.add(new BasicNameValuePair("token", KUtil
                        .getDecodeString(userJsonObject.getString("token"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (String key : infoHashMap.keySet()) {
            String itemValue = infoHashMap.get(key);
            if (itemValue != null) {
                KLog.d(key, itemValue);
                nvPairs.add(new BasicNameValuePair(key, itemValue));
            }
        }
        try {
            jsonObject = postContentWithFile(url, nvPairs, photoFileName, photoFieldName);
        } catch (Exception e) {

            KLog.d("error_info", e.getMessage());
        }

        return jsonObject;
    }

    /**
     * Sends without a token and attaches any file under the field name "attach".
     */
    public static JSONObject addBbsQuestion(String url, HashMap<String, String> infoHashMap, String photoFileName) {
        return JsonUtil.postInfoWithFile(url, infoHashMap, photoFileName, "attach", false);
    }

    /**
     * Always builds a multipart body, even without a file; the file part is added only when
     * photoFileName is non-null, so text-only requests are still multipart.
     */
    public static JSONObject postContentWithFile(String url,
                                                 List<BasicNameValuePair> nvPairs, String photoFileName,
                                                 String photoFieldName) throws Exception {
        String content = null;
        HttpClient httpClient = null;
        HttpPost post = null;
        HttpResponse httpResponse = null;
        httpClient = new DefaultHttpClient(NetUtils.getGeneralHttpParams());
        post = new HttpPost(url);
        KLog.d(TAG, url);
        try {
            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            if (nvPairs != null) {
                for (BasicNameValuePair bnp : nvPairs) {
                    multipartEntity.addPart(bnp.getName(), new StringBody(bnp.getValue(),
                            Charset.forName("UTF-8")));
                }
            }
            if (photoFileName != null) {
                KLog.d("postContentWithFile", "photoFileName=" + photoFileName + ",photoFieldName=" + photoFieldName);
                File photoFile = new File(photoFileName);
                FileBody body = new FileBody(photoFile);
                multipartEntity.addPart(photoFieldName, body);
            }

            post.setEntity(multipartEntity);
            httpResponse = httpClient.execute(post);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                content = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");

            } else {
                KLog.d(TAG, "" + httpResponse.getStatusLine().getStatusCode());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Connections are released on every path before the content checks below.
            httpClient.getConnectionManager().shutdown();

        }

        if (content == null) {
            throw new Exception("网络异常");
        }

        JSONObject json = null;

        try {
            json = new JSONObject(content);

        } catch (JSONException je) {
            je.printStackTrace();
            throw new Exception("badserver:" + url);
        }
        return json;
    }

    /**
     * 获取问题内容
     *
     * @param url
     * @return
     */
    public static JSONObject obtainQuestionDetail(String url) {
        // Returns the parsed reply, or null on any failure from getContent.
        JSONObject jsonResult = null;

        try {

            jsonResult = getContent(url);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonResult;
    }


    /**
     * Returns null for a null object, a null key or an absent key; the has check means a missing
     * key gives null here, unlike getStringValueInJSON, which gives "".
     */
    public static String getString(JSONObject object, String key) {
        if (object == null || key == null) {
            return null;
        }
        String string = null;
        try {
            if (object.has(key)) {
                string = object.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }
}
