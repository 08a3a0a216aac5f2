/*
 * Turns a BaseInfo health profile into string form parameters and posts them to the given URL via
 * NetUtils.postInfo, returning whatever JSONObject that call produces.
 */
package cn.caltania.hypertension.pressuretools.toolsutils;

import android.content.Context;

import cn.caltania.hypertension.score.BaseInfo;
import cn.caltania.hypertension.util.NetUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class Riskcenter {

    /**
     * POST参数到服务器
     */
    public static JSONObject postToserver(BaseInfo baseInfo, Context mContext, String url) {
        // Each value is built as field + "" and then trimmed, which turns numbers and booleans
        // into text; a null reference field becomes the text "null".
        HashMap<String, String> map = new HashMap<>();
        //昵称
        map.put("nickname", (baseInfo.textName + "").trim());
        //性别
        map.put("sex", (baseInfo.gender + "").trim());
        //年龄
        map.put("age", (baseInfo.age + "").trim());
        //是否患有糖尿病
        if (baseInfo.hasDiabetes) {
            map.put("isDiabetes", ("0" + "").trim());
        } else {
            map.put("isDiabetes", ("1" + "").trim());
        }
        //身高
        map.put("height", (baseInfo.height + "").trim());
        //体重
        map.put("weight", (baseInfo.weight + "").trim());
        //胆固醇
        map.put("totalCholesterol", (baseInfo.cholesterol + "").trim());
        //收缩压
        map.put("systolic", (baseInfo.systolic + "").trim());
        //舒张压
        map.put("diastolic", (baseInfo.diastole + "").trim());
        //心率
        map.put("pulse", (baseInfo.heartRate + "").trim());
        //风险指数
        map.put("result", (baseInfo.result + "").trim());
        //是否吸烟
        if (baseInfo.isSmoke) {
            map.put("isSmoking", ("0" + "").trim());
        } else {
            map.put("isSmoking", ("1" + "").trim());
        }
        //把参数发送到服务器
        return NetUtils.postInfo(url, map, null, null, true);
    }
}
