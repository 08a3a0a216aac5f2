/*
 * Builds the service URLs for score rules and score records, and turns their JSON replies into
 * AppScoreRule lists. Each parser reads the array under "records" and creates one entry per
 * element. It uses opt getters, so missing keys become empty strings or 0. A null input gives an
 * empty list. A JSONException is logged, and the entries parsed before it are still returned. The
 * history parser also inserts a date header before the first record of each day.
 */
package cn.caltania.hypertension.appscore.data;

import android.content.Context;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.appscore.bean.AppScoreRule;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.util.DateUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分访问接口,数据解析
 */
public class AppScoreUtil {

	// 未登陆时获取规则的链接
	public static String unLoginRulesUrl(Context mContext) {
		// The logged-out URL passes false as the last argument, while both logged-in URLs pass
		// true.
		return NetUtils.getServiceUrl(mContext, R.string.obtain_un_login_points_rules, false);
	}

	public static String LoginRulesUrl(Context mContext) {
		return NetUtils.getServiceUrl(mContext, R.string.obtain_login_points_rules, true);
	}

	// 获取正在登录用户对应的积分记录
	public static String myLoginRulesUrl(Context mContext) {
		return NetUtils.getServiceUrl(mContext, R.string.obtain_login_my_points_rules, true);
	}

	/**
	 * 解析未登录时的积分规则
	 */
	public List<AppScoreRule> unLoginRules(JSONObject json) {
		List<AppScoreRule> list = new ArrayList<AppScoreRule>();
		if (json == null) {
			return list;
		}
		AppScoreRule rule = null;
		try {
			JSONArray array = json.getJSONArray("records");
			for (int i = 0; i < array.length(); i++) {
				rule = new AppScoreRule();
				// The json parameter is reused to hold the current element, since the outer object
				// is no longer needed once records has been read.
				json = array.getJSONObject(i);
				rule.setRulesId(json.optInt("id"));
				rule.setLimit(json.optString("limit"));
				rule.setPoints(json.optString("points"));
				rule.setRuleName(json.optString("ruleName"));
				list.add(rule);
			}
		} catch (JSONException e) {
			KLog.e("获取APPScore解析异常");
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析已登录的积分规则
	 */
	public List<AppScoreRule> loginRules(JSONObject json) {
		List<AppScoreRule> list = new ArrayList<AppScoreRule>();
		if (json == null) {
			return list;
		}
		AppScoreRule rule = null;
		try {
			JSONArray array = json.getJSONArray("records");
			for (int i = 0; i < array.length(); i++) {
				rule = new AppScoreRule();
				json = array.getJSONObject(i);
				rule.setRulesId(json.optInt("id"));
				rule.setLimit(json.optString("limit"));
				rule.setPoints(json.optString("points"));
				rule.setRuleName(json.optString("ruleName"));
				rule.setHasReceived(json.optInt("hasReceived"));
				list.add(rule);
			}
		} catch (JSONException e) {
			KLog.e("获取APPScore解析异常");
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析已登录用户的积分记录,每天第一条记录前插入日期项
	 */
	public List<AppScoreRule> myAppScores(JSONObject json) {
		List<AppScoreRule> list = new ArrayList<AppScoreRule>();
		if (json == null) {
			return list;
		}
		AppScoreRule rule = null;
		try {
			JSONArray array = json.getJSONArray("records");
			// Holds the dates that already have a header. A record whose date was seen earlier
			// gets no new header, even if other days came in between, so records that are not
			// sorted can end up under another day's header.
			Set<String> day_set = new HashSet<String>();
			for (int i = 0; i < array.length(); i++) {
				json = array.getJSONObject(i);
				String dateTime = json.optString("insertTime");
				String date = "";
				String time = "";
				if (dateTime != null) {
					date = DateUtil.getDateAppSocreString(dateTime);
					time = DateUtil.getTimeAppSocreString(dateTime);
				}
				// 每天的第一条记录前加入一个日期项
				if (dateTime != null && dateTime.length() == 19 && !day_set.contains(date)) {
					day_set.add(date);
					rule = new AppScoreRule();
					rule.setDate(date);
					rule.setDay_first_score(true);
					list.add(rule);
				}

				// Each record is added after its header, so the adapter shows the date row above
				// it.
				rule = new AppScoreRule();
				rule.setRulesId(json.optInt("id"));
				rule.setPoints(json.optString("points"));
				rule.setRuleName(json.optString("ruleName"));
				rule.setDateTime(dateTime);
				rule.setDate(date);
				rule.setTime(time);
				list.add(rule);
			}
		} catch (JSONException e) {
			KLog.e("获取APPScore解析异常");
			e.printStackTrace();
		}
		return list;
	}
}
