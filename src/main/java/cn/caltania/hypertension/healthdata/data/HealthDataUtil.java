/*
 * Computes blood pressure summaries and moves health records between the server and the local
 * database. geTrack turns a list of records into per-day and whole-period statistics. It depends
 * on the day_first_record flag that getHealth sets while parsing a server "records" array.
 * synHealthData first uploads unsent local records, then downloads records for the current user
 * and each family member into the database. uploadHealthdata fills the fields mgr, saveCheckUrl,
 * nowUser and userId, and the later sync steps read them, so it must run first. Request URLs come
 * from resource templates with the login token appended and {name} placeholders replaced.
 */
package cn.caltania.hypertension.healthdata.data;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.bean.HealthDataTrack;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.bean.HealthRecordTrack;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.DateUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取健康数据工具包
 */
@SuppressLint("SimpleDateFormat")
public class HealthDataUtil {
    /**
     * Database access shared by the sync methods; it stays null until uploadHealthdata runs.
     */
    DBManager mgr;
    LoginUser nowUser;
    int userId;
    /**
     * Upload endpoint, built and given the token in uploadHealthdata, then posted to for each
     * record in parseHealthData.
     */
    String saveCheckUrl = null;
    /**
     * Used for the network-availability checks in getHealthdata and parseHealthData.
     */
    private Context context;

    public HealthDataUtil(Context cxt){
        this.context = cxt;
    }

    /**
     * 获取足迹图
     */
    public  HealthDataTrack geTrack(List<HealthRecord> manhr) {
        // An empty or null list returns a track with no fields set rather than null.
        HealthDataTrack healthDataTrack = new HealthDataTrack();
        if (null == manhr || manhr.size() == 0) {
            return healthDataTrack;
        }
        // One entry per day, in the order the days first appear in the input.
        ArrayList<HealthRecordTrack> healthRecordTracklist = new ArrayList<HealthRecordTrack>();
        HealthRecordTrack healthRecordTrack = null;
        // Maximum trackers start at 0 and minimum trackers at 500, so a value of 500 or more never
        // becomes a minimum.
        int maxSbp = 0;
        int maxDbp = 0;
        int maxSbpPos = 0;
        int maxDbpPos = 0;
        int maxPp = 0;
        int minPp = 500;
        int maxPulse = 0;
        int minSbp = 500;
        int minDbp = 500;
        int minPulse = 500;
        int avgsbp = 0, avgdbp = 0, avgpulse = 0, avgpp = 0, normalPos = 0;

        int day_avgsbp = 0, day_avgdbp = 0, day_avgpulse = 0, day_avgpp = 0, healthDataTatoal = 0, day_maxSbp = 0, day_maxDbp = 0, day_maxPulse = 0, day_maxPp = 0,day_minSbp = 500,day_minPulse = 500,day_minDbp = 500,day_minPp = 500;
        int dcout = 0;
        // The first record must have day_first_record set, because the per-day setters below
        // dereference healthRecordTrack. Records of one day must also be contiguous, or the same
        // day opens two tracks.
        for (int i = 0; i < manhr.size(); i++) {
            HealthRecord healthRecord = manhr.get(i);
            // Indicators 1 and 2 are the two levels getIndicator labels as normal, so normalPos
            // counts normal readings.
            if (healthRecord.indicator == 1 || healthRecord.indicator == 2) {
                normalPos++;
            }
            avgsbp += healthRecord.sbp_value;
            avgdbp += healthRecord.dbp_value;

            avgpp += healthRecord.pp;
            avgpulse += healthRecord.pulse_value;
            if (healthRecord.day_first_record) {
                // The open track is closed here, when the next day starts (the last one after the
                // loop). Its averages are integer means over dcout readings, e.g. sbp 130 and 135
                // over two readings give 132.
                if (healthRecordTrack != null) {
                    healthRecordTrack.setAvgDbp(day_avgdbp / dcout);
                    healthRecordTrack.setAvgPp(day_avgpp / dcout);
                    healthRecordTrack.setAvgSbp(day_avgsbp / dcout);
                    healthRecordTrack.setAvgPulse(day_avgpulse / dcout);
                    healthRecordTracklist.add(healthRecordTrack);
                }
                healthRecordTrack = new HealthRecordTrack();
                // The stored total is the number of days seen.
                healthDataTatoal++;
                healthRecordTrack.setTime(healthRecord.date);
                healthDataTrack.setHealthDataTatoal(healthDataTatoal);
                dcout = 0;
                day_avgsbp = 0;
                day_avgdbp = 0;
                day_avgpp = 0;
                day_avgpulse = 0;

                day_maxSbp = 0;
                day_maxDbp = 0;
                day_maxPulse = 0;
                day_maxPp = 0;
                day_minSbp = 500;
                day_minPulse = 500;
                day_minDbp = 500;
                day_minPp = 500;

            }

            // The day sums are reset when a new day begins, so they cover only the current day's
            // readings; the running totals above cover the whole list.
            day_avgpulse += healthRecord.pulse_value;
            day_avgpp += healthRecord.pp;
            day_avgsbp += healthRecord.sbp_value;
            day_avgdbp += healthRecord.dbp_value;

            // A per-day setter is called only when a value beats the day's running extreme, so a
            // day whose values are all 0 never gets its maximum set.
            if (day_maxPp < healthRecord.pp) {
                day_maxPp = healthRecord.pp;
                healthRecordTrack.setMaxPp(day_maxPp);

            }
            if (day_maxPulse < healthRecord.pulse_value) {
                day_maxPulse = healthRecord.pulse_value;
                healthRecordTrack.setMaxPulse(day_maxPulse);

            }
            if (day_maxSbp < healthRecord.sbp_value) {
                day_maxSbp = healthRecord.sbp_value;
                healthRecordTrack.setMaxSbp(day_maxSbp);

            }
            if (day_maxDbp < healthRecord.dbp_value) {
                day_maxDbp = healthRecord.dbp_value;
                healthRecordTrack.setMaxDbp(day_maxDbp);

            }

            if (day_minPp > healthRecord.pp) {
                day_minPp = healthRecord.pp;
                healthRecordTrack.setMinPp(day_minPp);

            }
            if (day_minPulse > healthRecord.pulse_value) {
                day_minPulse = healthRecord.pulse_value;
                healthRecordTrack.setMinPulse(day_minPulse);

            }
            if (day_minSbp > healthRecord.sbp_value) {
                day_minSbp = healthRecord.sbp_value;
                healthRecordTrack.setMinSbp(day_minSbp);

            }
            if (day_minDbp > healthRecord.dbp_value) {
                day_minDbp = healthRecord.dbp_value;
                healthRecordTrack.setMinDbp(day_minDbp);

            }

            // Keeps the index of the first reading with the highest sbp. Because the test is
            // strict, a later tie does not move it.
            if (maxSbp < healthRecord.sbp_value) {
                maxSbp = healthRecord.sbp_value;
                maxSbpPos = i;
                healthDataTrack.setSdpMaxPos(maxSbpPos);

            }
            if (maxDbp < healthRecord.dbp_value) {
                maxDbp = healthRecord.dbp_value;
            }
            if (maxPulse < healthRecord.pulse_value) {
                maxPulse = healthRecord.pulse_value;
            }

            if (maxPp < healthRecord.pp) {
                maxPp = healthRecord.pp;
            }

            // The index of the first lowest-sbp reading is stored here as the minimum position.
            if (minSbp > healthRecord.sbp_value) {
                minSbp = healthRecord.sbp_value;
                maxDbpPos = i;
                healthDataTrack.setSdpMinPos(maxDbpPos);
            }
            if (minDbp > healthRecord.dbp_value) {
                minDbp = healthRecord.dbp_value;
            }
            if (minPulse > healthRecord.pulse_value) {
                minPulse = healthRecord.pulse_value;
            }
            if (minPp > healthRecord.pp) {
                minPp = healthRecord.pp;
            }
            // dcout counts the current day's readings and is at least 1 whenever a track is open,
            // so the day averages never divide by zero.
            dcout++;
        }
        // 最后一天的足迹
        if (healthRecordTrack != null) {
            healthRecordTrack.setAvgDbp(day_avgdbp / dcout);
            healthRecordTrack.setAvgPp(day_avgpp / dcout);
            healthRecordTrack.setAvgSbp(day_avgsbp / dcout);
            healthRecordTrack.setAvgPulse(day_avgpulse / dcout);
            healthRecordTracklist.add(healthRecordTrack);
        }

        healthDataTrack.setMaxTotalSbp(maxSbp);
        healthDataTrack.setMaxTotalDbp(maxDbp);
        healthDataTrack.setMaxTotalPulse(maxPulse);
        healthDataTrack.setMaxTotalPp(maxPp);

        healthDataTrack.setMinTotalSdp(minSbp);
        healthDataTrack.setMinTotalDbp(minDbp);
        healthDataTrack.setMinTotalPulse(minPulse);
        healthDataTrack.setMinTotalPp(minPp);
        // total is nonzero because the empty case returned early; averages are truncated, e.g. sbp
        // 120, 131 and 140 give 391 / 3 = 130.
        int total = manhr.size();
        healthDataTrack.setAvgDbp(avgdbp / total);
        healthDataTrack.setAvgPp(avgpp / total);
        healthDataTrack.setAvgPulse(avgpulse / total);
        healthDataTrack.setAvgSbp(avgsbp / total);
        healthDataTrack.setNormalPos(normalPos);
        healthDataTrack.setHealthRecordTracklist(healthRecordTracklist);
        return healthDataTrack;

    }

    /**
     * Returns null when the user is not logged in, no network is available, or the request throws.
     */
    public JSONObject getHealthdata(int friendId, String startDate, String endDate) {
        JSONObject json = null;
        String recordUrl = getRecordUrl(friendId, startDate, endDate);
        if(KApplication.getSharedApplication().isLogin()&&NetUtils.getNetworkIsAvailable(context)){
            try {
                json = JsonUtil.getContent(recordUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }
    /**
     * Fills the date placeholders of the v2 template and adds the friend filter, e.g. fid 7
     * appends "&friendID=7&cycle=0&period=0".
     */
    private String getRecordUrl(int fid, String startDate, String endDate){
        String url = getServiceUrl();
        url = url.replace("{endDate}", endDate);
        url = url.replace("{startDate}", startDate);
        url += "&friendID=" + fid;
        url += "&cycle=0&period=0";

        return url;
    }
    private String getServiceUrl(){
        String token = LoginUtil.getToken();
        String serviceUrl = NetUtils.getServiceUrl(KApplication.getSharedApplication().getApplicationContext(),
                R.string.obtain_health_records_url_v2);
        // The token is concatenated straight after the resource URL; a null token adds nothing,
        // leaving the URL without it.
        serviceUrl += (token == null) ? "" : token;
        serviceUrl += "&startDate={startDate}&endDate={endDate}";
        return serviceUrl;
    }
    private String getAllServiceUrl(){
        String token = LoginUtil.getToken();

        String serviceUrl = NetUtils.getServiceUrl(KApplication.getSharedApplication().getApplicationContext(),
                R.string.obtain_health_records_url_v3);
        serviceUrl += (token == null) ? "" : token;
        // {familyID} is filled in by obtainData, which leaves it empty for the current user.
        serviceUrl += "&familyID={familyID}";
        return serviceUrl;
    }
    private String deleteHealthUrl(){
        String token = LoginUtil.getToken();
        String serviceUrl = NetUtils.getServiceUrl(KApplication.getSharedApplication().getApplicationContext(),
                R.string.common_health_data_health_delete_item);
        serviceUrl += (token == null) ? "" : token;
        serviceUrl += "&recordId={recordId}";
        serviceUrl += "&type={type}";

        return serviceUrl;
    }

    /**
     * Fills the record id and type into the delete URL; returns null if the delete request throws.
     */
    public JSONObject jsonDeleteHealth(int id, int type){

        String deleteUrl =deleteHealthUrl();
        deleteUrl = deleteUrl.replace("{recordId}", id + "");
        deleteUrl = deleteUrl.replace("{type}", type + "");
        JSONObject json = null;
        try {
            json = NetUtils.deleteContent(deleteUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  json;
    }


    /**
     * Returns an empty list when obj is null or has no "records" array. An entry that throws while
     * being read is skipped silently, so the result can be shorter than the array.
     */
    public ArrayList<HealthRecord> getHealth(JSONObject obj) {
        ArrayList<HealthRecord> manHealthRecords = new ArrayList<HealthRecord>();
        if (obj == null) {
            return manHealthRecords;
        }

        JSONArray record_list = obj.optJSONArray("records");
        if (record_list == null) {
            return manHealthRecords;
        }
        int len = record_list.length();
        JSONObject
                recordobj = null;
        Set<String> daySet = new HashSet<String>();
        for (int i = 0; i < len; i++) {
            try{
                recordobj = record_list.getJSONObject(i);
                HealthRecord hr = new HealthRecord();
                hr.hId = JsonUtil.getIntValueInJSON(recordobj,"id");
                hr.sbp_value = JsonUtil.getIntValueInJSON(recordobj,"sbp");
                hr.dbp_value = JsonUtil.getIntValueInJSON(recordobj,"dbp");
                hr.pulse_value = JsonUtil.getIntValueInJSON(recordobj,"pulse");
                hr.record_datetime = JsonUtil.getStringValueInJSON(recordobj,"time");
                hr.isUpload = 1;
                hr.measureType = JsonUtil.getStringValueInJSON(recordobj,"measureType");
                hr.indicator = JsonUtil.getIntValueInJSON(recordobj, "risk");
                hr.evaluation = JsonUtil.getIntValueInJSON(recordobj, "evaluationValue");
                hr.weight = JsonUtil.getDoubleValueInJSON(recordobj, "weight");

                // Pulse pressure is the difference of the two readings, e.g. 140/90 gives 50.
                hr.pp = hr.sbp_value - hr.dbp_value;
                hr.indicator = JsonUtil.getIntValueInJSON(recordobj, "risk");
                // optInt yields 0 when "evaluationValue" is missing, which sends the record into
                // the evaluation fallback below.
                hr.evaluation = recordobj.optInt("evaluationValue");

                if (hr.record_datetime != null) {
                    hr.date = DateUtil.getDateString(hr.record_datetime);
                    hr.time = DateUtil.getTimeString(hr.record_datetime);

                }

                // Only a 19-character timestamp sets the date from its first 10 characters and can
                // mark the day's first record. Records with other formats are never flagged, which
                // geTrack needs for its day grouping.
                if (hr.record_datetime != null
                        && hr.record_datetime.length() == 19) {
                    hr.date = hr.record_datetime.substring(0, 10);
                    // daySet makes the first record of each date, in array order, the only one
                    // flagged, so later records of that date join the same day in geTrack.
                    if (!daySet.contains(hr.date)) {
                        daySet.add(hr.date);
                        hr.day_first_record = true;
                    }
                }

                // A missing evaluation (0) or unknown risk (-1) is recomputed from the readings.
                // Element 0 of the KUtil result becomes the indicator and element 2 the
                // evaluation, but only when both pressures are positive.
                if ((hr.evaluation == 0 || hr.indicator == -1)
                        && hr.sbp_value > 0 && hr.dbp_value > 0) {
                    int[] eva = KUtil.getBloodPressEvaluation(hr.sbp_value,
                            hr.dbp_value);
                    hr.indicator = eva[0];
                    hr.evaluation = eva[2];
                }
                hr.isUpload = 1;
                // Every parsed record is attributed to the logged-in user when login info exists,
                // not to the friend whose data was fetched.
                LoginUser loginInfo = KApplication.getSharedApplication().getLoginInfo();
                if (loginInfo != null) {
                    hr.user_name = loginInfo.user_name;
                    hr.user_id = loginInfo._id;
                }
                manHealthRecords.add(hr);
            }catch (Exception e){

            }
        }
        return manHealthRecords;
    }

    /**
     * Upload runs first because it also initializes mgr, which the download step uses.
     */
    public void synHealthData(Context context){
        uploadHealthdata(context);
        synHealthdata(context);
    }

    /**
     * Downloads only when logged in and online: first the current user's records, then one request
     * per family member returned by mgr.
     */
    private void synHealthdata(Context context){
        if (KApplication.getSharedApplication().isLogin() && NetUtils.getNetworkIsAvailable(context)) {
            List<FamilyDataBean> familys = new ArrayList<FamilyDataBean>();
            familys = mgr.getFamilyUserList(""+LoginUtil.getCurrentUserId());
            String current = ""+LoginUtil.getCurrentUserId();
            obtainData(""+current);
            if (familys != null && !familys.isEmpty()) {
                for (int i = 0; i < familys.size(); i++) {
                    obtainData(""+familys.get(i).getFid());
                }
            }
        }
    }

    /**
     * The current user's own id leaves familyID empty, and family members get their id. A failed
     * request leaves json null, which saveDataToLocal ignores.
     */
    private void obtainData(String familyId) {
        String url = getAllServiceUrl();
        String current = ""+LoginUtil.getCurrentUserId();
        if(familyId.equals(current))
            url = url.replace("{familyID}", "");
        else
            url = url.replace("{familyID}", "" + familyId);
        JSONObject json = null;
        try {
            json = NetUtils.getContent(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveDataToLocal(json,familyId);
    }

    /**
     * Synchronized so that inserts from different calls do not interleave. A familyId that is not
     * numeric is stored with family id 0.
     */
    private synchronized void saveDataToLocal(JSONObject json, String familyId) {
        if(json == null){
            return;
        }
        int fid_i = 0;
        try {
            fid_i = Integer.parseInt(familyId);
        } catch (Exception ex) {
        }

        if (mgr != null) {
            mgr.insertHealthRecords(json, fid_i);
        }
    }

    /**
     * The upload URL template is formatted with the server URL even when offline. The token is
     * appended, and records are sent, only when logged in with a network.
     */
    private void uploadHealthdata(Context context){
        mgr = DBManager.getInstance(context);
        String postUrl = NetUtils.getServerUrl(context);

        saveCheckUrl = String.format(
                context.getResources().getString(R.string.add_health_check_url2),
                postUrl);

        if (KApplication.getSharedApplication().isLogin() && NetUtils.getNetworkIsAvailable(context)) {
            // 如果有网络连接
            saveCheckUrl =  saveCheckUrl+ getToken();
            nowUser = KApplication.getSelf().getLoginInfo();
            // Assumes getLoginInfo returns a user whenever isLogin is true; a null here would
            // throw before any upload.
            userId = nowUser._id;
            // The no-user records are updated before querying unsent records for userId.
            updateNoUserData();
            obtainHealthData();
        }
    }

    /**
     * Returns null when there is no login user JSON. It also returns null when the JSON lacks
     * "token", since getString throws and the exception is caught.
     */
    public  static String  getToken(){
        JSONObject json = KApplication.getSharedApplication().getLoginUser();
        if(json == null){
            return null;
        }

        String token = null;
        try{
            token = json.getString("token");
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return token;
    }

    private void updateNoUserData() {
        String userid =""+LoginUtil.getCurrentUserId();
        mgr.updateNoUserHealthRecord(userid);
    }

    private void obtainHealthData() {
        List<HealthRecord> manhr = mgr.findNoUploadHealthRecords(userId);
        // The result is used without a null check, so findNoUploadHealthRecords must return a
        // list.
        if (manhr.size() != 0) {
            parseHealthData(manhr);
        }
    }

    /**
     * Each record is posted as its own form. Login and network are rechecked per record, so going
     * offline midway leaves the rest unsent for a later sync.
     */
    private void parseHealthData(List<HealthRecord> hr) {
        for (HealthRecord inhr : hr) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("sbp", String.valueOf(inhr.sbp_value));
            map.put("dbp", String.valueOf(inhr.dbp_value));
            map.put("pulse", String.valueOf(inhr.pulse_value));
            map.put("weight", String.valueOf(inhr.weight));
            map.put("measureTime", inhr.record_datetime);
            map.put("note", inhr.note);
            map.put("familyID", String.valueOf(inhr.family_id));
            map.put("mobile", inhr.mobile);

            map.put("measureType", inhr.measureType);
            map.put("risk", String.valueOf(inhr.indicator));
            map.put("evaluationValue", String.valueOf(inhr.evaluation));

            if(KApplication.getSharedApplication().isLogin() && NetUtils.getNetworkIsAvailable(context)) {
                // 如果有网络连接
                // 第三方登录用户附带授权信息
                if (KApplication.userType == 40) {
                    try {
                        if (nowUser != null) {
                            String openid = nowUser.openId;
                            String access_token = nowUser.access_token;
                            if (openid != null && !openid.isEmpty() && access_token != null
                                    && !access_token.isEmpty()) {
                                map.put("access_token", access_token);
                                map.put("oauth_consumer_key",
                                        "YOUR_TENCENT_APP_ID");
                                map.put("openid", openid);
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                JSONObject json = NetUtils.postInfo(saveCheckUrl,
                        map, null, null, false);
                // Only a successful response marks the record uploaded and saves it. A failed post
                // leaves isUpload unchanged, so findNoUploadHealthRecords returns the record again
                // next time.
                if(CommonActivity.isSuccessful(json)){
                    inhr.isUpload = 1;
                    mgr.updateHealthRecord(inhr);
                }
            }
        }
    }


    /**
     * Maps risk levels 0 to 5 to display labels; any other value, including -1, returns null.
     */
    public String getIndicator(int indNum){
        if (indNum == 0) {
            return "正常偏低";
        } else if(indNum==1){
            return "正常血压";
        } else if(indNum==2){
            return "正常高值";
        } else if(indNum==3){
            return "轻度血压";
        } else if(indNum==4){
            return "中度血压";
        } else if(indNum==5){
            return "重度血压";
        }
        return null;
    }
    /**
     * Bands are half-open from below, e.g. 79.5 falls in 70 to 80 and 80 falls in 80 to 100.
     * Scores above 100, below 0, or NaN return an empty string.
     */
    public String getScoreIn(float score) {
        String str = "";
        if (score <= 100 && score >= 80) {
            str = "非常健康";
        } else if (score >= 70 && score < 80) {
            str = "健康";
        } else if (score >= 60 && score < 70) {
            str = "正常";
        } else if (score >= 50 && score < 60) {
            str = "低危风险";
        } else if (score >= 40 && score < 50) {
            str = "中危风险";
        } else if (score >= 0 && score < 40) {
            str = "高危风险";
        }
        return str;
    }
}
