/*
 * Fetches habit data from the server on a new background thread and reports the outcome by posting
 * an empty message to the caller's Handler. Each method returns its result object at once, still
 * empty, and the thread fills it in later. Callers should therefore read the result only after the
 * success message arrives. getSign fills one bean and reports 1 or 2; getDatafromServer fills a
 * list and reports 101 or 102, or 2 when an exception is thrown.
 */
package cn.caltania.hypertension.util;

import android.os.Handler;

import cn.caltania.hypertension.pressuretools.toolsbean.HabitdetialBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetialHabitUtil {
	
	/**
	 * Codes 1 and 2 are sent by getSign; code 2 is also sent by getDatafromServer on an exception.
	 */
	private static final int LOADEFATIL = 2;			//加载失败
	private static final int LOADESUCCESS = 1;			//加载成功
	/**
	 * Codes 101 and 102 are sent only by getDatafromServer.
	 */
	private static final int LOADFAIL = 102;
    private static final int LOADSUCCESS = 101;

	/**
	 * 请求服务器获取习惯数据
	 * @param url	请求地址
	 * @return	HabitdetialBean	返回的bean类
	 * handler 用于接受消息
	 */
	public static HabitdetialBean getSign(final String url,final int id,final Handler handler){
		final HabitdetialBean bean = new HabitdetialBean();
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// The id is joined with "&", so url must already contain a query string, e.g.
				// "...?token=t" becomes "...?token=t&id=5".
				JSONObject results = NetUtils.getContent(url+"&"+"id="+id);
				try {
					// A null reply or a nonzero errorCode sends failure; a reply without errorCode
					// throws a JSONException, which also sends failure.
					if(results!=null && results.getInt("errorCode")==0){
						JSONArray array = results.optJSONArray("records");
						if(array!=null){
							for(int i=0;i<array.length();i++){
								// Every record writes to the same bean, so when there are several
								// records, the last one's values remain.
								JSONObject object = array.getJSONObject(i);
								bean.setUeserId(PostUtils.getIntValueInJSON(object, "userId"));
								bean.setSignName(PostUtils.getStringValueInJSON(object, "name"));
								bean.setSignCount(PostUtils.getIntValueInJSON(object, "myCount"));  //本月完成天数
								bean.setSignNumber(PostUtils.getIntValueInJSON(object, "allCount"));  //共有几项
								bean.setId(PostUtils.getIntValueInJSON(object, "habitId"));
								bean.setSignState(PostUtils.getIntValueInJSON(object, "isCompleted"));  //今日是否完成
								bean.setDays(PostUtils.getIntValueInJSON(object, "days"));  //坚持了多少天
								bean.setCurrMonthCount(PostUtils.getIntValueInJSON(object, "currMonthCount"));
								bean.setScore(PostUtils.getIntValueInJSON(object, "score"));  //每坚持一天，得到的分数
								
								
								bean.setCurrWeekCount(PostUtils.getIntValueInJSON(object, "currWeekCount"));
							}
						}
						// Success is sent even when "records" is missing or empty, leaving the
						// bean with its default values.
						handler.sendEmptyMessage(LOADESUCCESS);
					}else{
						handler.sendEmptyMessage(LOADEFATIL);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(LOADEFATIL);
					e.printStackTrace();
				}
				
			}
		}).start();
		return bean;
	}
	
	/**
	 * 访问服务器获取数据
	 * @param url	访问的url地址
	 * @param handler	返回数据后
	 * @return
	 */
	public static List<HabitdetialBean> getDatafromServer(final String url, final Handler handler){
		final List<HabitdetialBean> allHabitList = new ArrayList<HabitdetialBean>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					JSONObject results = NetUtils.getContent(url); 
					// An empty JSON object counts as failure without errorCode being read.
					if((results!=null)&&(results.length()>0))
					{
						int errorCode = results.getInt("errorCode");
						if(errorCode==0) {
							JSONArray records = results.optJSONArray("records");
							if(records!=null){
								for(int i=0; i<records.length(); i++){
									JSONObject record = records.getJSONObject(i);
									HabitdetialBean bean = new HabitdetialBean();
									bean.setId(PostUtils.getIntValueInJSON(record, "habitId"));
									bean.setSignName(PostUtils.getStringValueInJSON(record, "name"));
									bean.setAddTime(PostUtils.getStringValueInJSON(record, "insertTime"));
									bean.setScore(PostUtils.getIntValueInJSON(record, "score"));
									bean.setSignNumber(PostUtils.getIntValueInJSON(record, "number"));
									bean.setSignCount(PostUtils.getIntValueInJSON(record, "myCount"));
									bean.setCurrMonthCount(PostUtils.getIntValueInJSON(record, "currMonthCount"));
									allHabitList.add(bean);
								}
							}
							// As in getSign, success is reported even when there are no records,
							// and the list then stays empty.
							handler.sendEmptyMessage(LOADSUCCESS);
						}else{
							handler.sendEmptyMessage(LOADFAIL);
						}
					}else{
						handler.sendEmptyMessage(LOADFAIL);
					}
				}catch (Exception e) {
					// Any exception, including one from a missing errorCode, reports code 2 rather
					// than 102.
					handler.sendEmptyMessage(LOADEFATIL);
					e.printStackTrace();
				}
			}
		}).start();
		return allHabitList; 
	}
}
