/*
 * Reads fields of the logged-in user's JSON held by KApplication, checks phone numbers against
 * regular expressions, reads cached JSON files, and forwards account requests to NetUtils with
 * fixed token and file settings. setGlobalLoginState writes the shared user object and login flag
 * that every getter reads. Until a user is set, the getters return null, -1 or "" as their
 * fallbacks.
 */
package cn.caltania.hypertension.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

    /**
     * Tag used for KLog messages from this class.
     */
    protected static final String TAG = "LoginUtil";

    /**
     * 获取Token
     * @return
     */
    public static String getToken() {
        // null when no user is stored or when the user object has no "token"; the second case is
        // logged.
        JSONObject jsonObject = KApplication.getSharedApplication().getLoginUser();
        if (jsonObject == null) {
            return null;
        }
        String token = null;
        try {
            token = jsonObject.getString("token");
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e(TAG, "获取token异常");
        }
        return token;
    }

    public static String realName() {
        // null when there is no user or no "regInfo" (getJSONObject throws and the exception is
        // caught); a regInfo without "real_name" gives "" through optString.
        JSONObject jsonObject = KApplication.getSharedApplication().getLoginUser();
        if (jsonObject == null) {
            return null;
        }
        String realName = null;
        try {
            JSONObject regInfoJSON = jsonObject.getJSONObject("regInfo");
            if (regInfoJSON == null) {
                return null;
            }

            realName = regInfoJSON.optString("real_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realName;
    }

    public static String getHeadimgUrl() {
        // Same lookup as realName but for "headimg": null without a user or regInfo, "" when the
        // field is missing.
        JSONObject jsonObject = KApplication.getSharedApplication().getLoginUser();
        if (jsonObject == null) {
            return null;
        }
        String headUrl = null;
        try {
            JSONObject regInfoJSON = jsonObject.getJSONObject("regInfo");
            if (regInfoJSON == null) {
                return null;
            }
            headUrl = regInfoJSON.optString("headimg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headUrl;
    }


    public static int getCurrentUserId() {
        // -1 when there is no user or when regInfo or an integer myId is missing; HealthUtil turns
        // this value into a preference key.
        JSONObject userJsonObject = KApplication.getSharedApplication().getLoginUser();
        int userId = -1;
        if (userJsonObject != null) {
            try {
                userId = userJsonObject.getJSONObject("regInfo")
                        .getInt("myId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userId;
    }

    public static String getCurrentUserMobile() {
        // "" both when nothing can be read and when regInfo lacks "mobile", since optString also
        // defaults to "".
        String mobile = "";
        JSONObject userJsonObject = KApplication.getSharedApplication().getLoginUser();
        if (userJsonObject != null) {
            try {
                mobile = userJsonObject.getJSONObject("regInfo")
                        .optString("mobile");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mobile;
    }

    public static boolean isTelePhoneNumber(String telenum) {
        // Matches 7 to 11 characters starting with 1: the digit 1, one character from the class,
        // one digit, then 4 to 8 digits; for example "13812345678" matches. null gives false.
        String teleRegex = "^1[3|4|5|7|8][0-9]\\d{4,8}$";
        if (telenum != null) {
            return telenum.matches(teleRegex);
        }
        return false;
    }

    /**
     * @param dataDir
     * @param jsonFileURL
     * @return
     * @throws JSONException
     */
    public static JSONObject getCacheJSON(File dataDir, String jsonFileURL)
            throws JSONException {
        JSONObject jsonObject = null;
        File jsonFile = new File(dataDir, jsonFileURL);
        FileInputStream fileInputStream;
        try {
            if (jsonFile.exists()) {
                fileInputStream = new FileInputStream(jsonFile);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Reads a file under FileUtil.getCacheDataDir() and parses it; null when the file does not
     * exist or its content is not valid JSON.
     */
    public static JSONObject getCacheJSON(String jsonFileURL) {
        JSONObject jsonObject = null;
        File jsonFile = new File(FileUtil.getCacheDataDir(), jsonFileURL);
        FileInputStream fileInputStream;
        try {
            if (jsonFile.exists()) {
                fileInputStream = new FileInputStream(jsonFile);
                jsonObject = new JSONObject(
                        FileUtil.readStringFromInputStream(fileInputStream));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 从手机本身获得电话号码
     *
     * @param context
     * @return
     */
    public static String getPhoneNum(Context context) {
        // Reads the SIM line number. A leading "+86" is removed, for example "+8613812345678"
        // becomes "13812345678", and the result is returned only if isMobile accepts it;
        // otherwise, including when no number is available, "" is returned.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNum = tm.getLine1Number();
        if (phoneNum != null) {
            phoneNum = phoneNum.trim();
            if (phoneNum.length() > 3 && phoneNum.startsWith("+86")) {
                phoneNum = phoneNum.substring(3, phoneNum.length());
            }
            if (isMobile(phoneNum)) {
                return phoneNum;
            }
        }
        return "";
    }

    public static boolean isMobile(String mobileNum) {

        boolean isValid = false;

        // Exactly 11 characters: 1, one character from the class, then nine digits; for example
        // "13812345678" is valid and "12812345678" is not.
        String expression = "^[1][3,4,5,7,8][0-9]{9}$";
        CharSequence inputStr = mobileNum;

        Pattern pattern = Pattern.compile(expression);

        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.matches()) {

            isValid = true;
        }

        return isValid;
    }

    /**
     * 验证座机号码
     *
     * @param phoneNum
     * @return
     */
    public static boolean isPhone(String phoneNum) {
        // Landline form "0AB-NNNNN": 0, a non-zero digit, one or two more digits, a hyphen, then 5
        // to 10 digits. The length must also exceed 9, so "010-12345" (9 characters) is rejected
        // even though it matches the pattern.
        String expression = "^[0][1-9][0-9]{1,2}-[0-9]{5,10}$";
        CharSequence inputStr = phoneNum;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (phoneNum.length() > 9) {
            if (matcher.matches()) {

                return true;
            }
        }
        return false;
    }


    /**
     * 上传第三方绑定手机后的数据
     *
     * @param url
     * @return
     */
    public static JSONObject uploadThirdBindMobile(String url) {
        // Returns the parsed reply, or null when NetUtils.getContent throws.
        JSONObject jsonResult = null;

        try {
            jsonResult = NetUtils.getContent(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonResult;
    }

    public static JSONObject registUser(String url,
                                        HashMap<String, String> infoHashMap, String photoFileName,
                                        String photoFieldName) {

        // Registration is sent without a token.
        return NetUtils.postInfo(url, infoHashMap, photoFileName,
                photoFieldName, false);

    }

    public static JSONObject registUser(String url,
                                        HashMap<String, String> infoHashMap) {

        return NetUtils.postInfo(url, infoHashMap, null,
                null, false);

    }

    public static JSONObject login(String url,
                                   HashMap<String, String> infoHashMap) {

        return NetUtils.postInfo(url, infoHashMap, null,
                null, false);

    }

    public static JSONObject resetPassword(String url,
                                           HashMap<String, String> infoHashMap) {

        return NetUtils.postInfo(url, infoHashMap, null,
                null, false);

    }

    public static JSONObject postQQUser(String url,
                                        HashMap<String, String> infoHashMap) {

        return NetUtils.postInfo(url, infoHashMap, null,
                null, false);
    }

    public static JSONObject modifyPassword(String url,
                                            HashMap<String, String> infoHashMap) {

        // The only forwarding method here that asks for the token to be sent.
        return NetUtils.postInfo(url, infoHashMap, null,
                null, true);

    }

    public static JSONObject modifyUser(String url,
                                        HashMap<String, String> infoHashMap, String photoFileName) {

        // Sends the optional image under the field "headimg" without a token.
        return NetUtils.postInfoWithFile(url, infoHashMap, photoFileName,
                "headimg", false);

    }

    /*
     * 设置个人信息和token
     */

    public static void setGlobalLoginState(JSONObject jsonObject, boolean hasLogin) {
        // Stores the user object first and then the flag; the getters above read this same shared
        // user object.
        KApplication.getSharedApplication().setLoginUser(jsonObject);
        KApplication.getSharedApplication().setLogin(hasLogin);
    }

    /**
     * 判断是不是 联通的手机
     * @param mobile
     * @return
     */

    public static boolean isUnicomMobile(String mobile){
        // Matches 11 digits: 1, then one of the two-digit groups 30 to 32, 55, 56, 85, 86, 45, 70,
        // 75 or 76, then eight digits; for example "13012345678" matches.
        String telephonePattern2 = "^1(3[0-2]|5[56]|8[56]|4[5]|7[056])\\d{8}$";
        if (Pattern.compile(telephonePattern2).matcher(mobile).matches()) {
            return true;
        }
        return false;
    }

}
