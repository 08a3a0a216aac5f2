/*
 * A self-contained POST helper with 5-second connect and socket timeouts, plus lenient JSON
 * getters. postInfo turns a map into name-value pairs, with an optional decoded token first, and
 * hands them to postContent. postContent sends a url-encoded form or a multipart body with a file,
 * then parses the reply as JSON. Unlike JsonUtil, a non-200 status is not logged here, and
 * postInfo drops any exception without logging, returning null.
 */
package cn.caltania.hypertension.util;

import cn.caltania.hypertension.base.KApplication;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostUtils {
    /**
     * Both timeouts are 5000 ms and reach each client through getGeneralHttpParams.
     */
    private static final int SOCKET_TIME_OUT = 1000 * 5;
    private static final int CONNECT_TIME_OUT = 1000 * 5;

    public static JSONObject postInfo(String url, HashMap<String, String> infoHashMap, String photoFileName, String photoFieldName, boolean needToken) {
        // Reads the user from KApplication.getSelf(); null with needToken set returns before any
        // request.
        JSONObject userJsonObject = KApplication.getSelf().getLoginUser();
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
                // If the user object has no "token", the exception is printed and the request is
                // sent without one.
                nvPairs.add(new BasicNameValuePair("token", getDecodeString(userJsonObject.getString("token"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null values are skipped, so a key mapped to null is not sent at all.
        for (String key : infoHashMap.keySet()) {
            String itemValue = infoHashMap.get(key);
            if (itemValue != null) {
                nvPairs.add(new BasicNameValuePair(key, itemValue));
            }
        }
        // Every failure, whether network, status or parse, collapses into a null return with
        // nothing logged.
        try {
            jsonObject = postContent(url, nvPairs, photoFileName, photoFieldName);
        } catch (Exception e) {

        }

        return jsonObject;
    }

    /**
     * URL-decodes as UTF-8, for example "a%20b+c" becomes "a b c"; null input gives null, and a
     * malformed escape prints the error and gives null.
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
     * A null photoFileName selects a url-encoded form; otherwise a multipart body carries each
     * pair as a UTF-8 text part and the file under photoFieldName.
     */
    public static JSONObject postContent(String url, List<BasicNameValuePair> nvPairs, String photoFileName, String photoFieldName) throws Exception {
        String content = null;
        HttpClient httpClient = null;
        HttpPost post = null;
        HttpResponse httpResponse = null;
        httpClient = new DefaultHttpClient(getGeneralHttpParams());
        post = new HttpPost(url);
        try {
            if (photoFileName == null) {
                post.setEntity(new UrlEncodedFormEntity(nvPairs, "UTF-8"));
            } else {
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                if (nvPairs != null) {
                    for (BasicNameValuePair bnp : nvPairs) {
                        multipartEntity.addPart(bnp.getName(), new StringBody(bnp.getValue(), Charset.forName("UTF-8")));
                    }
                }
                File photoFile = new File(photoFileName);

                FileBody body = new FileBody(photoFile);
                multipartEntity.addPart(photoFieldName, body);
                post.setEntity(multipartEntity);
            }
            httpResponse = httpClient.execute(post);
            // Any other status leaves content null without logging, which the check below turns
            // into an exception.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                content = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the connections after every request, since each call creates its own
            // client.
            httpClient.getConnectionManager().shutdown();
        }
        // Transport errors and non-200 replies both end here as the same generic exception.
        if (content == null) {
            throw new Exception("网络异常");
        }
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException je) {
            je.printStackTrace();
            // The url is included so the caller can see which endpoint returned a body that is not
            // JSON.
            throw new Exception("badserver:" + url);
        }
        return json;
    }

    public static HttpParams getGeneralHttpParams() {
        // A new parameter set is built on each call, with connect and read timeouts of 5000 ms
        // each.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIME_OUT);
        return httpParams;
    }

    /**
     * 根据key获取 JsonArray值
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static JSONArray getJSONArrayInJSON(JSONObject jsonObject, String key) {
        JSONArray jsonArray = null;
        if (jsonObject == null) {
            return null;
        }
        try {
            // A missing key or a value that is not an array is caught and gives null, matching
            // JsonUtil's optJSONArray result.
            jsonArray = jsonObject.getJSONArray(key);
        } catch (Exception e) {

        }
        return jsonArray;
    }


    /**
     * 根据key获取String 值
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static String getStringValueInJSON(JSONObject jsonObject, String key) {
        // null for a null object but "" for a missing key, since this default survives the caught
        // exception.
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
     * 根据key获取int 值
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static int getIntValueInJSON(JSONObject jsonObject, String key) {

        // -1 stands for a missing key, a non-integer value and a null object alike, because the
        // NullPointerException is caught as well.
        int intValue = -1;

        try {
            intValue = jsonObject.getInt(key);
        } catch (Exception e) {

        }

        return intValue;
    }
}
