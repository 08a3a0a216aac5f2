/*
 * Static helpers for habits and reminders. saveHabit tags each habit with the logged-in user's id
 * and inserts it through DBManager, postToServer sends each habit's name to the save-reminder URL,
 * and deleteReminder only validates its arguments. All calls share one static user id.
 */
package cn.caltania.hypertension.pressuretools;

import android.content.Context;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.toolsbean.HabitdetialBean;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;
import cn.caltania.hypertension.util.NetUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HabitCenter {
	
	/**
	 * Updated only while a user is logged in, so with no login it keeps the value from an earlier
	 * call, or -1 if there was none.
	 */
	private static int userId = -1;

	/**
	 * 保存习惯设置到数据库
	 * 
	 * @param dbManager 数据库管理
	 * @param listHabit 添加项
	 * @param context 上下文
	 * @return 最后一次插入的结果；参数为空时返回-1
	 */
	public static long saveHabit(DBManager dbManager, List<HabitdetialBean> listHabit, Context context) {
		// Returns the result of the last insert; an empty list leaves it at 0, and any null
		// argument gives -1.
		long flag = 0;
		if(KApplication.getSelf().isLogin()){
			userId  = KApplication.getSelf().getLoginInfo()._id;
		}
		if(dbManager != null  && listHabit != null && context != null){
			for (int i = 0; i < listHabit.size(); i++) {
				listHabit.get(i).setUseId(userId);
				flag = dbManager.insertHabit(listHabit.get(i));//dbManager其实是自定义数据库管理器
			}
		}else{
			flag = -1;
		}
		return flag;

	}
	
	/**
	 * 提交数据到服务器
	 * 
	 * @param listHabit
	 * @param cookies
	 * @param context
	 */
	public static JSONObject postToServer(List<HabitdetialBean> listHabit,String cookies, Context context) {
		JSONObject jsonObject = null;
		String server = NetUtils.getServerUrl(context);
		String url = String.format(context.getResources().getString(R.string.save_measure_reminder_url), server);
		// The token is appended as-is to the URL; a null token leaves the URL unchanged.
		url += (cookies == null ? "" : cookies);
		// One map is reused, so each request carries only the current habit's name; the method
		// returns the last response, or null for an empty list.
		HashMap<String, String> map=new HashMap<String, String>();
		for (int i = 0; i < listHabit.size(); i++) {
			map.put("name", listHabit.get(i).getSignName());
			jsonObject = NetUtils.postInfo(url,map,null, null, true);
		}
		return jsonObject;
	}
	
	/**
	 * 删除提醒
	 * 
	 * @param dbManager
	 * @param reminderItem
	 * @param context
	 * @return 0表示参数齐全；-1表示参数为空
	 */
	public static int deleteReminder(DBManager dbManager, ReminderBean reminderItem, Context context) {
		// Checks the arguments only; no record is removed here.
		if(dbManager != null && reminderItem != null && context != null){
			return 0;
		}else{
			return -1;
		}
	}
	
}
