/*
 * Helpers for the discussion screens: building request URLs for four paged list endpoints, turning
 * a "bbsList" JSON reply into CommunityInfo objects merged into the caller's list, formatting a
 * post time as a relative Chinese label, prompting the user to open network settings, and
 * hit-testing a touch against an EditText. The URL builders share one query layout with a fixed
 * page size of 9. parseCommunityInfos mutates the list it is given and then saves the whole list
 * through a DBManager that each instance creates lazily and keeps. The static helpers use no
 * instance state.
 */
package cn.caltania.hypertension.community.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.caltania.hypertension.community.bean.CommunityInfo;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 讨论区相关工具类
 */
public class CommunityUtil {
	/**
	 * 日志TAG
	 */
	private static final String TAG = "CommunityUtil"; 

	/**
	 * Created on first use by getDBManager and then reused for every later parse on this instance.
	 */
	private DBManager dbManager = null;

	/** 
	 * 弹出提示对话框：提示用户设置网络  
	 * @param context 上下文  
	 */  
	public static void showNetConfigTip(final Context context)   
	{  
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		builder.setTitle("网络设置");  
		builder.setMessage("您正在使用2G/3G网络,是否需要切换到WIFI?");  
		builder.setPositiveButton("确定",  
				new android.content.DialogInterface.OnClickListener()   
		{  
			@Override  
			public void onClick(DialogInterface dialogInterface, int i)   
			{  
				// SDK_INT above 10 means API 11 (Android 3.0) or later, where the general settings
				// screen is opened; older versions open the wireless settings screen.
				if(Build.VERSION.SDK_INT > 10 ) 
				{
					//3.0以上打开设置界面
					context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else 
				{
					//3.0以下打开无线网设置界面
					context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS)); 
				}
			}  
		});  
		builder.setNegativeButton("取消", 
				new android.content.DialogInterface.OnClickListener()   
		{  
			@Override  
			public void onClick(DialogInterface dialogInterface, int i)   
			{  
				dialogInterface.cancel(); 
			}  
		});  
		builder.create();  
		builder.show();
	}  

	/**
	 * description 组装讨论区列表url
	 */
	public String obtainHypertensionNewListUrl(Context context,int pageNo,String refreshTime) {
		// A null token becomes an empty value, so with refreshTime null and pageNo 2 the query is
		// "?token=&pageNo=2&pageSize=9".
		String token =LoginUtil.getToken();
		String url = NetUtils.getServerUrl(context)+"/service/bbs/get-question-list";
		// Only spaces in refreshTime are encoded, e.g. "a b" becomes "a%20b"; no other character
		// is escaped.
		if (refreshTime != null){
			url = url+"?"+
					"token="+(token==null?"":token)+
					"&pageNo="+pageNo+
					"&pageSize="+9+
					"&refreshTime="+refreshTime.replace(" ", "%20");
		}else {
			url = url+"?"+
					"token="+(token==null?"":token)+
					"&pageNo="+pageNo+
					"&pageSize="+9;
		}
		return url;
	}
	/**
	 * description 组装讨论区精选列表url
	 */
	public String obtainHypertensionChoicenesstUrl(Context context,int pageNo,String refreshTime) {
		String token =LoginUtil.getToken();
		String url = NetUtils.getServerUrl(context)+"/service/bbs/get-recommend-question-list";
		if (refreshTime != null){
			url = url+"?"+
					"token="+(token==null?"":token)+
					"&pageNo="+pageNo+
					"&pageSize="+9+
					"&refreshTime="+refreshTime.replace(" ", "%20");
		}else {
			url = url+"?"+
					"token="+(token==null?"":token)+
					"&pageNo="+pageNo+
					"&pageSize="+9;
		}
		return url;
	}

	/**
	 * description 解析讨论区列表信息
	 */
	public LinkedList<CommunityInfo> parseCommunityInfos(Context context,JSONObject json,
														 LinkedList<CommunityInfo> communityInfoList,int loadType,int pageNum,int tag){
		LinkedList<CommunityInfo> list = new LinkedList<CommunityInfo>();//用于存储处理后需要删除的列
		LinkedList<CommunityInfo> exactlist = new LinkedList<CommunityInfo>();//用于存储处理后结果列
		JSONArray array = JsonUtil.getJSONArrayInJSON(json, "bbsList");
		// A missing or empty array skips parsing, but the merge and the database write below still
		// run on the unchanged list.
		if(array != null && array.length() > 0){
			for(int i = 0; i < array.length(); i++){
				CommunityInfo info = new CommunityInfo();
				JSONObject jsonObject = null;
				try {
					// If this read fails, jsonObject stays null and the reads below receive null.
					jsonObject = array.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int quesid = JsonUtil.getIntValueInJSON(jsonObject, "id");
				info.setQuestionId(quesid);
				// Integer.parseInt throws NumberFormatException on text that is not a decimal
				// integer; it is not caught, so one bad record aborts the whole call before any
				// merge or save.
				info.setUserId(Integer.parseInt(JsonUtil.getStringValueInJSON(jsonObject, "userId")));
				info.setAgreeCount(Integer.parseInt(JsonUtil.getStringValueInJSON(jsonObject, "agreeCount")));
				info.setCommentCount(Integer.parseInt(JsonUtil.getStringValueInJSON(jsonObject, "commentCount")));
				info.setIsRecommend(Integer.parseInt(JsonUtil.getStringValueInJSON(jsonObject, "isRecommend")));
				info.setIsHot(Integer.parseInt(JsonUtil.getStringValueInJSON(jsonObject, "isHot")));
				info.setPageNum(pageNum);
				info.setTag(tag);

				info.setHeaderImage(JsonUtil.getStringValueInJSON(jsonObject, "headerImage"));
				info.setQuestionTitle(JsonUtil.getStringValueInJSON(jsonObject, "questionTitle"));
				info.setQuestionContent(JsonUtil.getStringValueInJSON(jsonObject, "questionContent"));
				info.setReal_name(JsonUtil.getStringValueInJSON(jsonObject, "real_name"));
				info.setCurUserComment(JsonUtil.getStringValueInJSON(jsonObject, "comment"));
				info.setInsertTime(JsonUtil.getStringValueInJSON(jsonObject, "insertTime"));

				// Only the current head of the existing list is compared. On a match, every
				// existing item is queued for removal. Example: existing [A(5), B(4)], reply ids
				// [5, 6], loadType 2 gives [A, B, 5, 6] after appending and then [5, 6] after
				// removeAll.
				boolean exists = getlist(communityInfoList, quesid);
				if(!exists){
					exactlist.add(info);
				}else {
					for (CommunityInfo st : communityInfoList) {
						list.add(st);
					}
					exactlist.add(info);
				}
			}
		}
		// Reversing and then pushing each item to the front puts the batch at the head in the
		// server's original order. For example, [X, Y, Z] becomes [Z, Y, X], and the addFirst
		// calls yield X, Y, Z, then the old items.
		if(loadType == 1){//下拉刷新
			//先将接收到的列表按时间顺序由大到小排列
			Collections.reverse(exactlist);
		}
		for(CommunityInfo info : exactlist){
			if(loadType == 1){//下拉刷新
				communityInfoList.addFirst(info);
			}else if(loadType == 2){//加载更多
				communityInfoList.addLast(info);
			}else{//首次加载
				// Any loadType other than 1 or 2 appends, the same as addLast.
				communityInfoList.add(info);
			}
		}
		// CommunityInfo does not override equals, so only the exact old objects are removed, never
		// the new ones with equal ids.
		communityInfoList.removeAll(list);


		// The entire merged list is saved, not just the new records.
		getDBManager(context).insertCommunitys(communityInfoList);
		return communityInfoList;
	}

	/**
	 * Returns false for an empty list, and true only when the first item's question id equals id.
	 */
	public boolean getlist(LinkedList<CommunityInfo> communityInfoList,int id){
		//仅比较列表中第一条信息的问题id
		Iterator<CommunityInfo> iterator = communityInfoList.iterator();
		if(iterator.hasNext()){
			return iterator.next().getQuestionId() == id;
		}
		return false;
	}



	/**
     * description 组装我的提问列表url
     */
	public String obtainMyQuestionListUrl(Context context,int pageNo,String refreshTime) {
		String token =LoginUtil.getToken();
		String url = NetUtils.getServerUrl(context)+"/service/bbs/get-my-question";
		if (refreshTime != null){
			url = url+"?"+
					"token="+(token==null?"":token)+
					"&pageNo="+pageNo+
					"&pageSize="+9+
					"&refreshTime="+refreshTime.replace(" ", "%20");
		}else {
			url = url+"?"+
					"token="+(token==null?"":token)+
					"&pageNo="+pageNo+
					"&pageSize="+9;
		}
		return url;
	}
	
	/**
     * description 组装我的回答列表url
     */
	public String obtainMyAnwserListUrl(Context context,int pageNo,String refreshTime) {
		String token =LoginUtil.getToken();
		String url = NetUtils.getServerUrl(context)+"/service/bbs/get-my-comment";
		if (refreshTime != null){
			url = url+"?"+
					"token="+(token==null?"":token)+
					"&pageNo="+pageNo+
					"&pageSize="+9+
					"&refreshTime="+refreshTime.replace(" ", "%20");
		}else {
			url = url+"?"+
					"token="+(token==null?"":token)+
					"&pageNo="+pageNo+
					"&pageSize="+9;
		}
		return url;
	}

	/**
	 * 取得所需时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String  getInfoTime(String date2){
		String endtime = "";
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Formatting now and parsing it back drops milliseconds, so the difference is in whole
			// seconds.
			Date d1 = df.parse(df.format(new Date()));
			// date2 must match the pattern; a ParseException makes the method return null.
			Date d2 = df.parse(date2);
			long diff = d1.getTime() - d2.getTime();
			// The difference is split into whole days, then the leftover hours, then the leftover
			// minutes.
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
			long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
			//默认显示的发布时间
			endtime = "1分钟前";
			if(minutes <=60 && minutes > 0){
				endtime = minutes+"分钟前";
			}
			if(hours <=24 && hours >=1){
				endtime = hours+"小时前";
			}
			if(days <=30 && days>= 1){
				endtime = days+"天前";
			}
			if(days <= 60 && days>30){
				endtime = "1个月前";
			}
			if(days <= 90 && days>60){
				endtime = "2个月前";
			}
			if(days <= 120 && days>90){
				endtime = "3个月前";
			}
			if(days <= 150 && days>120){
				endtime = "4个月前";
			}
			if(days <= 180 && days>150){
				endtime = "5个月前";
			}
			// Every age beyond 180 days shows the same six-month label.
			if(days > 180){
				endtime = "6个月前";
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return endtime;
	}

	/**
	 * 判断点击位置是否在EditText编辑框之外，用于决定是否隐藏键盘
	 */
	public static boolean isShouldHideInput(View v, MotionEvent ev) {
		// A null or non-EditText view always gives false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds are strict, so a touch exactly on an edge counts as outside and returns
			// true.
			if (ev.getX() > left && ev.getX() < right
					&& ev.getY() > top && ev.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Synchronized, so concurrent first calls on one instance create a single DBManager.
	 */
	private synchronized DBManager getDBManager(Context context){
		if(dbManager == null){
			dbManager = new DBManager(context);
		}
		return dbManager;
	}
}
