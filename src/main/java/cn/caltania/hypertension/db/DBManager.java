/*
 * Keeps the app's local SQLite data: community posts, pedometer days, blood-pressure records,
 * reminders and their alarm links, habits, tools, history entries, score inputs, family members,
 * pressure reports, cached items and health tips. Most methods get a handle from
 * getReadableDatabase or getWritableDatabase, run a query or a ContentValues write, copy cursor
 * columns into beans, and hand the handle back to closeDatabase. In the default singleton mode all
 * callers share one writable handle tracked by a static counter, so every get needs exactly one
 * matching closeDatabase. Batch imports insert row by row, then delete all but the highest _id per
 * key.
 */
package cn.caltania.hypertension.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.caltania.hypertension.activity.presurereport.bean.PressureReportItem;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.community.bean.CommunityInfo;
import cn.caltania.hypertension.healthdata.bean.NodeResource;
import cn.caltania.hypertension.newsinfo.bean.HealthTipsBean;
import cn.caltania.hypertension.pcalculate.bean.Pedometer;
import cn.caltania.hypertension.pressuretools.toolsbean.ControllerToolsbean;
import cn.caltania.hypertension.pressuretools.toolsbean.HabitdetialBean;
import cn.caltania.hypertension.pressuretools.toolsbean.HostoryBean;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;
import cn.caltania.hypertension.score.BaseInfo;
import cn.caltania.hypertension.util.DateUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.LoginUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库管理类
 */
@SuppressLint("UseSparseArrays")
public class DBManager {
	
	/**
	 * Log tag passed to the KLog calls in this class.
	 */
	private static final String TAG = "DBManager";
	
	/**
	 * Helper that opens the database; the constructor copies it from the shared instance when the
	 * reference counter is already above zero, so both instances open the same file through one
	 * helper.
	 */
	private DBHelper dbHelper = null;
	private Context context = null;
	
	/**
	 * Last handle opened on the non-singleton read path; insertCacheData, healthTipsIsExist and
	 * queryHealthTips also store their handle here, and releaseResource closes whatever is left.
	 */
	private SQLiteDatabase curDB = null;
	/**
	 * Last handle opened on the non-singleton write path; insertHealthTips and
	 * updateHealthTipsIsRead also park their handle here before closing it.
	 */
	private SQLiteDatabase writeDB = null;
	
	/**
	 * Static handle shared by every instance in singleton mode; it is opened when the counter goes
	 * from 0 to 1 and closed when closeDatabase brings the counter to zero or below.
	 */
	private static SQLiteDatabase singleDB = null;
	/**
	 * Lazily created shared manager returned by getInstance while USE_SINGLETON is true.
	 */
	private static DBManager db_mgr = null;
	
	/**
	 * 是否使用单例数据库
	 */
	private boolean singleton = false;
	
	/**
	 * 数据库引用计数
	 */
	private static AtomicInteger dbCounter = new AtomicInteger();
	
	/**
	 * 是否使用单例模式
	 */
	private static boolean USE_SINGLETON = true;
	
	/**
	 * Builds a manager. When at least one shared handle is counted and a shared manager exists,
	 * the new object reuses that manager's helper, context and singleton flag, so it joins the
	 * same counted handle; otherwise it gets its own helper on the given context and works in
	 * non-singleton mode, opening and closing handles directly.
	 */
	public DBManager(Context context) {
		if(dbCounter.get() >= 1 && db_mgr != null){
			this.singleton = db_mgr.singleton;
			this.dbHelper = db_mgr.dbHelper;
			this.context = db_mgr.context;
		}else{
			this.dbHelper = new DBHelper(context);
			this.context = context;
			this.singleton = false; 
		}
	}

	/**
	 * Returns the manager to use. In singleton mode the context argument is ignored: the single
	 * instance is built once on the application context and its singleton flag is forced on. With
	 * USE_SINGLETON false, each call builds a fresh manager through the constructor rules above.
	 */
	public static synchronized DBManager getInstance(Context context) {
		if(USE_SINGLETON){
			if (db_mgr == null) {
				db_mgr = new DBManager(KApplication.getSharedApplication().getApplicationContext());
			}
			// Set on every call, so the flag is on even if the instance was first created while
			// the counter was above zero.
			db_mgr.singleton = true;
			KLog.p("开启单例数据库:"+db_mgr.singleton);
			return db_mgr;
		}else{
			return new DBManager(context);
		}
	}
	
	/**
	 * In singleton mode, each call counts one more user of the shared handle; only the call that
	 * raises the counter from 0 to 1 opens it. Example: two nested calls leave the counter at 2
	 * and both get the same handle; it is closed only after two closeDatabase calls. In
	 * non-singleton mode a readable handle is fetched and remembered in curDB.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		KLog.p("数据库是否单例:"+singleton+",引用数:"+dbCounter.get());
		if(singleton){
			if(dbCounter.incrementAndGet()==1){
				// The shared handle is opened writable even on this read path, so reads and writes
				// in singleton mode use the same connection.
				singleDB =  dbHelper.getWritableDatabase();;
			}
			return singleDB;
		}else{
			curDB = dbHelper.getReadableDatabase();
			return curDB;
		}
	}
	
	/**
	 * Same counting as getReadableDatabase; in singleton mode both methods hand out the same
	 * shared handle, and outside it the handle is remembered in writeDB.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		KLog.p("数据库是否单例:"+singleton+",引用数:"+dbCounter.get());
		if(singleton){
			if(dbCounter.incrementAndGet()==1){
				singleDB =  dbHelper.getWritableDatabase();
			}
			return singleDB;
		}else{
			writeDB = dbHelper.getWritableDatabase();
			return writeDB;
		}
	}

	/**
	 * In singleton mode the argument is not used: the counter drops by one and the shared handle
	 * is closed once it reaches zero or below, for example 2 goes to 1 and the handle stays open,
	 * 1 goes to 0 and it closes. In non-singleton mode the handle passed in is closed directly,
	 * and a null handle is skipped.
	 */
	public synchronized void closeDatabase(SQLiteDatabase db){
		if(singleton){
			if(dbCounter.decrementAndGet() <= 0){
				KLog.p("关闭单例数据库:"+singleton+",引用数:"+dbCounter.get());
				singleDB.close();
			}
		}else{
			if(db != null){
				KLog.p("关闭非单例数据库:"+singleton+",引用数:"+dbCounter.get());
				db.close();
			}
		}
	}

	/**
	 * Tears the manager down: clears the context, closes the helper, then routes each remembered
	 * handle through closeDatabase, which in singleton mode lowers the shared counter once per
	 * non-null handle, and finally asks the runtime to collect garbage.
	 */
	public void releaseResource(){
		if(context != null ) context = null;
		if(dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		if(curDB != null) {
			closeDatabase(curDB);
			curDB = null;
		}
		if(writeDB != null) {
			closeDatabase(writeDB);
			writeDB = null;
		}
		// singleDB is static, so clearing it here affects every manager instance that shares it.
		if(singleDB != null) {
			closeDatabase(singleDB);
			singleDB = null;
		}
		System.gc();
		System.gc();
		System.gc();
	}

	/**
	 * Selects which pending offline rows queryOfflineReminder and getOfflineReport look up;
	 * getOfflineReport has no UPDATE branch, so that value gives it an empty list.
	 */
	public enum OfflineType{
		DELETE,UPDATE,CREATE
	}

	/**
	 * Lists cached community posts, optionally filtered by page and tag, with no ordering. A zero
	 * argument leaves that filter out, and both zero returns every row. Values are written
	 * straight into the clause, e.g. page 2 and tag 3 give " page_num ='2' and  tag ='3'".
	 */
	public LinkedList<CommunityInfo> getCommuniyList(int page_num,int tag) {
		synchronized (this) {
			String selection = "";
			if (page_num != 0)
				selection += " page_num ='" + page_num + "'";
			if (tag != 0) {
				if (!selection.isEmpty())
					selection += " and ";
				selection += " tag ='" + tag + "'";
			}
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query("Community", new String[] { "_id",
					"user_id", "question_id", "agree_count", "comment_count",
					"is_recommend", "is_hot", "tag", "page_num", "is_read",
					"real_name", "cur_user_comment", "header_image",
					"question_title", "question_content", "insert_time",
					"fresh_time" },
					(selection.isEmpty() ? null : selection), null, null, null,
					null);
			LinkedList<CommunityInfo> t = new LinkedList<>();

			try {
				// An empty result leaves the list empty instead of returning null.
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						CommunityInfo communityInfo = new CommunityInfo();
						communityInfo.setQuestionId(cursor.getInt(cursor
								.getColumnIndex("question_id")));
						communityInfo.setUserId(cursor.getInt(cursor
								.getColumnIndex("user_id")));
						communityInfo.setAgreeCount(cursor.getInt(cursor
								.getColumnIndex("agree_count")));
						communityInfo.setCommentCount(cursor.getInt(cursor
								.getColumnIndex("comment_count")));
						communityInfo.setIsRecommend(cursor.getInt(cursor
								.getColumnIndex("is_recommend")));
						communityInfo.setIsHot(cursor.getInt(cursor
								.getColumnIndex("is_hot")));
						communityInfo.setTag(cursor.getInt(cursor
								.getColumnIndex("tag")));
						communityInfo.setPageNum(cursor.getInt(cursor
								.getColumnIndex("page_num")));
						communityInfo.setIsRead(cursor.getInt(cursor
								.getColumnIndex("is_read")));

						communityInfo.setReal_name(cursor.getString(cursor
								.getColumnIndex("real_name")));
						communityInfo.setCurUserComment(cursor.getString(cursor
								.getColumnIndex("cur_user_comment")));
						communityInfo.setHeaderImage(cursor.getString(cursor
								.getColumnIndex("header_image")));
						communityInfo.setQuestionTitle(cursor.getString(cursor
								.getColumnIndex("question_title")));
						communityInfo.setQuestionContent(cursor.getString(cursor
								.getColumnIndex("question_content")));
						communityInfo.setInsertTime(cursor.getString(cursor
								.getColumnIndex("insert_time")));
						communityInfo.setFreshTime(cursor.getString(cursor
								.getColumnIndex("fresh_time")));

						t.add(communityInfo);
					}
				}
			} finally {
				// Runs even when mapping throws, so the cursor is closed and the counted handle is
				// released before the exception leaves.
				cursor.close();
				closeDatabase(db);
			}

			return t;
		}
	}
	
	
	/**
	 * Loads one pedometer day. The date is a bound argument and the user id is inlined unless it
	 * is 0, -100, -101 or -102, in which case every user's row for that date matches. Rows come
	 * ascending by pedometer_time and each one overwrites the same object, so the last row wins;
	 * with no match the caller gets a new Pedometer with only its default field values. Query
	 * errors are printed and whatever was filled is returned.
	 */
	@SuppressLint("NewApi")
	public Pedometer getPedometerByDate(int user_id,String date){
		
		String selection = "";
		List<String> selectionArgs = new ArrayList<String>();
		if (date != null) {
			selection += " pedometer_time = ?";
			selectionArgs.add(date);
		}
		
		// These four ids drop the user filter rather than matching a user.
		if (user_id != 0&&user_id!=-102&&user_id!=-101&&user_id!=-100) {
			if (!selection.isEmpty())
				selection += " and ";
			selection += " user_id=" + user_id + " ";
		}
		
		SQLiteDatabase db = getReadableDatabase();

		 Pedometer pedometer = new Pedometer();
		 Cursor cursor = null;

		try {
			cursor = db.query("Pedometer", new String[] { "_id", "hid","user_id","steps","calories","kilometers","user_name","isUpload","pedometer_time", "mobile"},
					(selection.isEmpty() ? null : selection),
					(selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0])), null, null, " pedometer_time asc ");

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					 pedometer.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					 pedometer.setHid(cursor.getInt(cursor.getColumnIndex("hid")));
					 pedometer.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
					 pedometer.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
					 pedometer.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
					 pedometer.setKilometers(cursor.getInt(cursor.getColumnIndex("kilometers")));
					 pedometer.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
					 pedometer.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
					 pedometer.setPedometer_time(cursor.getString(cursor.getColumnIndex("pedometer_time")));
					 pedometer.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			closeDatabase(db);
		}
		return  pedometer;
	}
	
	/**
	 * Returns pedometer rows whose pedometer_time lies in the inclusive range, oldest first. A
	 * null bound leaves that side open, and the user filter follows the same excluded-id rule as
	 * getPedometerByDate. With both bounds and user 5 the clause is " pedometer_time >= ? and
	 * pedometer_time <= ? and  user_id=5 ". The time comparison is on the stored text.
	 */
	@SuppressLint("NewApi")
	public List<Pedometer> getUserPedometersByUserId(int user_id,String startDate,String endDate){
		
		String selection = "";
		List<String> selectionArgs = new ArrayList<String>();
		if (startDate != null) {
			selection += " pedometer_time >= ?";
			selectionArgs.add(startDate);
		}
		if (endDate != null) {
			if (!selection.isEmpty())
				selection += " and ";
			selection += " pedometer_time <= ?";
			selectionArgs.add(endDate);
		}
		
		if (user_id != 0&&user_id!=-102&&user_id!=-101&&user_id!=-100) {
			if (!selection.isEmpty())
				selection += " and ";
			selection += " user_id=" + user_id + " ";
		}
		
		SQLiteDatabase db = getReadableDatabase();

		List<Pedometer> pedometers = new ArrayList<Pedometer>();
		Cursor cursor = null;

		try {
			cursor = db.query("Pedometer", new String[] { "_id", "hid","user_id","steps","calories","kilometers","user_name","isUpload","pedometer_time", "mobile"},
					(selection.isEmpty() ? null : selection),
					(selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0])), null, null, " pedometer_time asc ");

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					 Pedometer pedometer = new Pedometer();
					pedometer.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					pedometer.setHid(cursor.getInt(cursor.getColumnIndex("hid")));
					pedometer.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
					pedometer.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
					pedometer.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
					pedometer.setKilometers(cursor.getInt(cursor.getColumnIndex("kilometers")));
					pedometer.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
					pedometer.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
					pedometer.setPedometer_time(cursor.getString(cursor.getColumnIndex("pedometer_time")));
					pedometer.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
					pedometers.add(pedometer);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			closeDatabase(db);
		}
		return  pedometers;
	}
	
	/**
	 * Writes a pedometer day with replace. A non-negative _id is written too, so replace targets
	 * that row and the same object is returned. A negative _id is left out so SQLite assigns one,
	 * and the row is then read back by user and date to return an object that carries the new key.
	 * Replace errors are printed and not rethrown.
	 */
	public Pedometer savePedometer(Pedometer pedometer){
		
		if(pedometer==null) return pedometer;
		SQLiteDatabase db = this.getWritableDatabase();
		// 创建一个新的ContentValues对象来存储新数据到数据库
		ContentValues values = new ContentValues();

		if(pedometer.get_id()>=0){
			values.put("_id", pedometer.get_id());
		}
		// 将记录的各个字段都放到values里
		values.put("hid", pedometer.getHid());
		values.put("user_id", pedometer.getUser_id());
		values.put("steps", pedometer.getSteps());
		values.put("calories", pedometer.getCalories());
		values.put("kilometers", pedometer.getKilometers());
		values.put("user_name", pedometer.getUser_name());
		values.put("isUpload", pedometer.getIsUpload());
		values.put("pedometer_time", pedometer.getPedometer_time());
		values.put("mobile", pedometer.getMobile());
		try {
			db.replace("Pedometer", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		if(pedometer.get_id()>=0){
			return pedometer;
		}else{
			// getPedometerByDate returns the last row for that date in ascending order, so with
			// several rows for one day the one read back may differ from the one just written.
			pedometer = getPedometerByDate(pedometer.getUser_id(), pedometer.getPedometer_time());
		}
		return pedometer;
	}
	
	
	/**
	 * Inserts every post in the list, each through its own handle, then removes duplicates in one
	 * pass; a null list changes nothing. Holding the manager lock keeps other synchronized writers
	 * out until the cleanup is done.
	 */
	public void insertCommunitys(LinkedList<CommunityInfo> d) {
		synchronized (this) {
			if (d != null) {
				for (int i = 0; i < d.size(); i++) {
					insertCommunity(d.get(i));
				}
				deleteDuplicateCommunity();
			}
		}
	}

	/**
	 * Keeps only the newest copy of each post: for every (tag, question_id) pair all rows except
	 * the highest _id are deleted, and rows with a null question_id are left alone. Example: rows
	 * 4, 9 and 12 all with tag 1 and question 7 leave only row 12.
	 */
	public synchronized void deleteDuplicateCommunity() {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			String sql = "delete from "
					+ "Community"
					+ " where _id Not in (select Max(_id) from "
					+ "Community"
					+ " group by tag,question_id) and question_id is not null";
			db.execSQL(sql);
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Plain insert with no existence check, so repeated calls create duplicate rows until
	 * deleteDuplicateCommunity runs. A null post is ignored and insert errors are only printed.
	 */
	public synchronized void insertCommunity(CommunityInfo communityinfo) {

		if (communityinfo == null)
			return;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("question_id", communityinfo.getQuestionId());
		values.put("user_id", communityinfo.getUserId());
		values.put("agree_count", communityinfo.getAgreeCount());
		values.put("comment_count", communityinfo.getCommentCount());
		values.put("is_recommend", communityinfo.getIsRecommend());
		values.put("is_hot", communityinfo.getIsHot());
		values.put("tag", communityinfo.getTag());
		values.put("page_num", communityinfo.getPageNum());
		values.put("is_read", communityinfo.getIsRead());
		values.put("real_name", communityinfo.getReal_name());
		values.put("cur_user_comment", communityinfo.getCurUserComment());
		values.put("header_image", communityinfo.getHeaderImage());// 图片地址
		values.put("question_title", communityinfo.getQuestionTitle());// 问题标题
		values.put("question_content", communityinfo.getQuestionContent());// 问题内容
		values.put("insert_time", communityinfo.getInsertTime());// 插入时间
		values.put("fresh_time", communityinfo.getFreshTime());// 刷新时间
		try {
			db.insert("Community", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}

	}

	/**
	 * Writes the record's own ContentValues with replace and returns the row id. A null bean
	 * returns 0 without touching the database, and an exception returns -1.
	 */
	public synchronized long insertHealthRecord(HealthRecord bean) {
		if(bean == null) return 0;
		
		long ret = 0;
		SQLiteDatabase db = getWritableDatabase();
		// 创建一个新的ContentValues对象来存储新数据到数据库
		ContentValues values = bean.getContentValues();
		try {
			ret = db.replace("HealthRecord", null, values);
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		return ret;
	}

	/**
	 * Moves every health record whose family_id is "-1000" to the given family id and returns how
	 * many rows changed. An empty or null fid returns 0 without opening the database, and an
	 * exception returns -1.
	 */
	public synchronized long updateNoUserHealthRecord(String fid) {
		long ret = 0;
		if(TextUtils.isEmpty(fid))
			return ret;

		SQLiteDatabase db = getWritableDatabase();
		// 创建一个新的ContentValues对象来存储新数据到数据库
		try {
			ContentValues values = new ContentValues();
			values.put("family_id", fid);
			ret = db.update("HealthRecord", values, "family_id = ?", new String[] { "-1000"});
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		return ret;
	}
	
	/**
	 * Imports the "records" array of a server response as health records marked uploaded. Each
	 * element is copied field by field, pulse pressure is computed, missing ratings are derived
	 * locally, user details come from the login info, and the row is written through
	 * insertHealthRecord. An element that throws anything is skipped silently, and duplicate rows
	 * are removed once after the loop. A null response or missing array returns before any
	 * database work.
	 */
	public void insertHealthRecords(JSONObject response, int family_id){
		
		synchronized (this) {
			
			if(response==null) return;
			JSONArray array = response.optJSONArray("records");
			if(array==null) return;
			int count = array.length();
			for (int i = 0; i < count; i++) {
				try {
					JSONObject jo = array.getJSONObject(i);
					HealthRecord record = new HealthRecord();
					record.hId = JsonUtil.getIntValueInJSON(jo, "id");
					record.sbp_value = JsonUtil.getIntValueInJSON(jo, "sbp");
					record.dbp_value = JsonUtil.getIntValueInJSON(jo, "dbp");
					record.pulse_value = JsonUtil.getIntValueInJSON(jo, "pulse");
					record.record_datetime = JsonUtil.getStringValueInJSON(jo, "time");
					record.isUpload = 1;
					record.measureType= JsonUtil.getStringValueInJSON(jo, "type");

                    record.indicator = JsonUtil.getIntValueInJSON(jo, "risk");
                    record.evaluation = JsonUtil.getIntValueInJSON(jo, "evaluationValue");
                    record.weight = JsonUtil.getDoubleValueInJSON(jo, "weight");

					// Pulse pressure is systolic minus diastolic, e.g. 140 and 90 give 50.
					record.pp = record.sbp_value - record.dbp_value;
					
					// These reads replace the indicator and evaluation taken a few lines above;
					// the evaluation now comes from optInt on the raw object.
					record.indicator = JsonUtil.getIntValueInJSON(jo, "risk");
					record.evaluation = jo.optInt("evaluationValue");
					record.note = jo.optString("note");
					
					// When the response has no usable rating (evaluation 0 or indicator -1) and
					// both pressures are positive, the values come from
					// KUtil.getBloodPressEvaluation, taking its element 0 as the indicator and
					// element 2 as the evaluation.
					if((record.evaluation==0 || record.indicator==-1) && record.sbp_value>0 && record.dbp_value>0){
						int[] bloodPressEvaluation = KUtil.getBloodPressEvaluation(record.sbp_value, record.dbp_value);
						record.indicator = bloodPressEvaluation[0];
						record.evaluation = bloodPressEvaluation[2];
					}
					
					record.isUpload = 1;
					
					final LoginUser loginUser = KApplication.getSharedApplication().getLoginInfo();
					if (loginUser != null) {
						record.user_name = loginUser.user_name;
						record.user_id = loginUser._id;
					}
					// A positive family_id argument wins; otherwise the record is filed under the
					// logged-in user's id.
					if (family_id > 0) {
						record.family_id = family_id;
					} else {
						record.family_id = loginUser._id;
					}
					insertHealthRecord(record);
				} catch (Exception e) {
				}
			}
			deleteDuplicateRecord();
		}
	}
	
	/**
	 * Keeps only the highest _id for each (exam_time, family_id) pair among rows whose hId is set;
	 * rows with a null hId are never deleted here. Example: two rows at the same time for family 3
	 * with _id 20 and 25 leave only 25.
	 */
	public synchronized void deleteDuplicateRecord() {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			String sql = "delete from "
					+ "HealthRecord"
					+ " where _id Not in (select Max(_id) from "
					+ "HealthRecord"
					+ " group by exam_time,family_id) and hId is not null";
			db.execSQL(sql);
		} finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * Returns records still waiting for upload (isUpload = 0) for one family, in no set order. The
	 * family id is inlined into the clause, and the local _id is copied into the bean's id field
	 * for later updateHealthRecord calls.
	 */
	public List<HealthRecord> findNoUploadHealthRecords(int family_id){
		String selection = " isUpload = 0 and family_id="+family_id;
		SQLiteDatabase db = getReadableDatabase();

		final String[] columns = { "_id", "exam_time", "dbp", "sbp",
				"pulse", "note", "family_id", "measure_type",
				"risk", "evaluation_value", "mobile", "pp",
                "weight"};
		Cursor cursor = db.query("HealthRecord", columns, selection, null,
				null, null, null);

		List<HealthRecord> ts = new ArrayList<HealthRecord>();

		try {
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					HealthRecord e = new HealthRecord();
					e.record_datetime = cursor.getString(cursor
							.getColumnIndex("exam_time"));
					e.dbp_value = cursor.getInt(cursor
							.getColumnIndex("dbp"));
					e.sbp_value = cursor.getInt(cursor
							.getColumnIndex("sbp"));
					e.pulse_value = cursor.getInt(cursor
							.getColumnIndex("pulse"));
					e.note = cursor.getString(cursor
							.getColumnIndex("note"));
					e.family_id = cursor.getInt(cursor
							.getColumnIndex("family_id"));
					e.measureType = cursor.getString(cursor.getColumnIndex("measure_type"));

					e.weight = cursor.getDouble(cursor.getColumnIndex("weight"));
					e.indicator = cursor.getInt(cursor
							.getColumnIndex("risk"));
					e.evaluation = cursor.getInt(cursor
							.getColumnIndex("evaluation_value"));
					e.mobile = cursor.getString(cursor
							.getColumnIndex("mobile"));
					e.pp = cursor.getInt(cursor
							.getColumnIndex("pp"));
					e.id = cursor.getInt(cursor.getColumnIndex("_id"));
					
					ts.add(e);
				}
			}

		} finally {
			cursor.close();
			closeDatabase(db);
		}
		return  ts;
			
	}

	/**
	 * Returns a family's records in an inclusive exam_time range, newest first, with the same
	 * optional-bound building as the pedometer range query; a null family_id covers all families.
	 * Each 19-character timestamp has its date cut to the first 10 characters, and the first
	 * record met for each date is flagged day_first_record. Query errors are printed and the rows
	 * mapped so far are returned.
	 */
	public List<HealthRecord> findHealthRecords(String family_id, String startDate, String endDate){
		String selection = "";
		List<String> selectionArgs = new ArrayList<String>();
		if (startDate != null) {
			selection += " exam_time >= ?";
			selectionArgs.add(startDate);
		}
		if (endDate != null) {
			if (!selection.isEmpty())
				selection += " and ";
			selection += " exam_time <= ?";
			selectionArgs.add(endDate);
		}

		if (family_id != null) {
			if (!selection.isEmpty())
				selection += " and ";
			selection += " family_id = ? ";
			selectionArgs.add(family_id);
		}

		SQLiteDatabase db = getReadableDatabase();

		final String[] columns = { "_id", "hId", "exam_time", "dbp", "sbp",
				"pulse", "user_name", "family_id", "risk", "pp", "weight"};
		Cursor cursor = null;

		List<HealthRecord> ts = new ArrayList<HealthRecord>();

		try {
			cursor = db.query("HealthRecord", columns, (selection.isEmpty() ? null : selection),
					(selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0])),
					null, null, " exam_time desc ");

			Set<String> dateFilters = new HashSet<String>();
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					HealthRecord e = new HealthRecord();
					e.record_datetime = cursor.getString(cursor
							.getColumnIndex("exam_time"));
					e.dbp_value = cursor.getInt(cursor
							.getColumnIndex("dbp"));
					e.sbp_value = cursor.getInt(cursor
							.getColumnIndex("sbp"));
					e.pulse_value = cursor.getInt(cursor
							.getColumnIndex("pulse"));
					e.user_name = cursor.getString(cursor
							.getColumnIndex("user_name"));
					e.family_id = cursor.getInt(cursor
							.getColumnIndex("family_id"));
					e.indicator = cursor.getInt(cursor
							.getColumnIndex("risk"));
					e.pp = cursor.getInt(cursor
							.getColumnIndex("pp"));

                    e.weight = cursor.getDouble(cursor.getColumnIndex("weight"));
                    // DateUtil fills date and time first; for 19-character timestamps the date is
                    // then replaced by the leading 10 characters.
                    if(e.record_datetime != null){
						e.date = DateUtil.getDateString(e.record_datetime);
						e.time = DateUtil.getTimeString(e.record_datetime);
					}
					// Rows come newest first, so the flagged record is the latest one of its day.
					// Example: two records on one day and one on the day before give flags true,
					// false, true.
					if (e.record_datetime != null
							&& e.record_datetime.length() == 19) {
						e.date = e.record_datetime.substring(0, 10);
						if (!dateFilters.contains(e.date)) {
							dateFilters.add(e.date);
							e.day_first_record = true;
						}
					}
					int _id = cursor.getInt(cursor.getColumnIndex("_id"));
					ts.add(e);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				closeDatabase(db);
		}
		return  ts;
			
	}

	/**
	 * Same mapping and day_first_record flagging as findHealthRecords but with no time range; a
	 * null family_id leaves the clause empty and returns every record, newest first.
	 */
	public List<HealthRecord> findAllHealthRecords(String family_id){
        String selection = "";
        List<String> selectionArgs = new ArrayList<String>();
        if (family_id != null) {
            if (!selection.isEmpty())
                selection += " and ";
            selection += " family_id = ? ";
            selectionArgs.add(family_id);
        }

        SQLiteDatabase db = getReadableDatabase();

        final String[] columns = { "_id", "hId", "exam_time", "dbp", "sbp",
                "pulse", "user_name", "family_id", "risk", "pp", "weight"};
        Cursor cursor = null;

        List<HealthRecord> ts = new ArrayList<HealthRecord>();

        try {
            cursor = db.query("HealthRecord", columns, (selection.isEmpty() ? null : selection),
                    (selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0])),
                    null, null, " exam_time desc ");

            Set<String> dateFilters = new HashSet<String>();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HealthRecord e = new HealthRecord();
                    e.record_datetime = cursor.getString(cursor
                            .getColumnIndex("exam_time"));
                    e.dbp_value = cursor.getInt(cursor
                            .getColumnIndex("dbp"));
                    e.sbp_value = cursor.getInt(cursor
                            .getColumnIndex("sbp"));
                    e.pulse_value = cursor.getInt(cursor
                            .getColumnIndex("pulse"));
                    e.user_name = cursor.getString(cursor
                            .getColumnIndex("user_name"));
                    e.family_id = cursor.getInt(cursor
                            .getColumnIndex("family_id"));
                    e.indicator = cursor.getInt(cursor
                            .getColumnIndex("risk"));
                    e.pp = cursor.getInt(cursor
                            .getColumnIndex("pp"));

                    e.weight = cursor.getDouble(cursor.getColumnIndex("weight"));
                    if(e.record_datetime != null){
                        e.date = DateUtil.getDateString(e.record_datetime);
                        e.time = DateUtil.getTimeString(e.record_datetime);
                    }
                    if (e.record_datetime != null
                            && e.record_datetime.length() == 19) {
                        e.date = e.record_datetime.substring(0, 10);
                        if (!dateFilters.contains(e.date)) {
                            dateFilters.add(e.date);
                            e.day_first_record = true;
                        }
                    }
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    ts.add(e);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                closeDatabase(db);
        }
        return  ts;
			
	}

	/**
	 * Counts health records per family with a GROUP BY and returns a SparseArray keyed by
	 * family_id whose values are the counts as strings, e.g. family 3 with 5 rows maps 3 to "5".
	 */
	public SparseArray findFamilyHealthRecordsMap(){
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.query("HealthRecord", new String[] {
						"family_id", "count(*) nums"}, null, null,
				"family_id", null, null);
		SparseArray records  = new SparseArray();
		while (cursor.moveToNext()) {
			records.put(cursor.getInt(cursor.getColumnIndex("family_id")), cursor.getString(cursor.getColumnIndex("nums")));

		}
		if(cursor!=null)cursor.close();
		if(db!=null) closeDatabase(db);
		KLog.d(TAG, "本地查询数据库结果=="+"records:"+records);
		return records;
	}

	/**
	 * Flattens a family's records, newest first, into a three-level list for a tree view. Level
	 * one has one node per DateUtil.getDateString value with parent "-1", level two one node per
	 * getDayDateString value under it, and level three one node per record under its day. Each
	 * level-one node also gets the highest systolic value and the record count of its group.
	 * Example: A (group D1, day X, sbp 130), B (D1, X, 150), C (D2, Y, 120) give [D1, X, A, B, D2,
	 * Y, C], with D1 at max 150 and total 2, and D2 at 120 and 1.
	 */
	public List<NodeResource> findTreeHealthRecords(String family_id, String startDate, String endDate) {
		String selection = "";
		List<String> selectionArgs = new ArrayList<String>();
		if (startDate != null) {
			selection += " exam_time >= ?";
			selectionArgs.add(startDate);
		}
		if (endDate != null) {
			if (!selection.isEmpty())
				selection += " and ";
			selection += " exam_time <= ?";
			selectionArgs.add(endDate);
		}

		if (family_id != null) {
			if (!selection.isEmpty())
				selection += " and ";
			selection += " family_id = ? ";
			selectionArgs.add(family_id);
		}

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("HealthRecord", new String[] { "_id", "hId",
						"exam_time", "dbp", "sbp", "pulse", "user_name",
						"family_id", "risk", "pp","weight","measure_type"},
				(selection.isEmpty() ? null : selection),
				(selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0])), null, null,
				" exam_time desc ");
		List<NodeResource> list = new ArrayList<NodeResource>();
		Set<String> idToDateTime = new HashSet<String>();
		Set<String> idToDate = new HashSet<String>();
		try {
			if (cursor != null && cursor.getCount() > 0) {
				// indicator is the list index of the current level-one node, num the highest
				// systolic value seen under it, and ture how many records it holds; all three
				// restart when a new level-one node is added.
				int indicator = 0;
				int num = 0;
				int ture = 0;
				while (cursor.moveToNext()) {
					String  date_time=null;
					String  Month=null;
					String  date=null;
					String time = null;
					String twoDate=null;
					String oneDate=null;
					date_time = cursor.getString(cursor.getColumnIndex("exam_time"));
					if(date_time!=null){
						date=DateUtil.getDateString(date_time);
						oneDate=DateUtil.getDayDateString(date_time);
						time=DateUtil.getTimeString(date_time);
						Month=DateUtil.getOneMonthString(date_time);
						twoDate=DateUtil.getTwoDateString(date_time);
					}
					// Only 19-character timestamps can open new level-one or level-two nodes;
					// other records are added under the current level-one node and take their day
					// string (null when the timestamp is null) as parent.
					if (date_time != null
							&& date_time.length() == 19) {
						if (!idToDateTime.contains(date)) {
							idToDateTime.add(date);
							NodeResource node=new NodeResource();
							node.setParentId("-1");
							node.setCurId(date);
							node.setOneDateInterval(date_time);
							node.setOneMonth(Month);
							node.setIfMonthFirstData(true);
							node.tag = "一级";
							list.add(node);
							if(list.size()!=0){
								indicator=list.size()-1;
								num=0;
								ture=0;
							}
						}
						
						if(!idToDate.contains(oneDate)){
							idToDate.add(oneDate);
							NodeResource datenode=new NodeResource();
							datenode.setIfDayFirstData(true);
							datenode.setCurId(oneDate);
							datenode.setParentId(date);
							datenode.setTwoDate(twoDate);
							datenode.tag = "二级";
							list.add(datenode);
						}

					}

					NodeResource dataNode=new NodeResource();
					dataNode.setSbpValue(cursor.getInt(cursor.getColumnIndex("sbp")));
					// Because num restarts at 0 for each level-one node, the first positive
					// systolic value of a group always sets its maximum.
					if (num<dataNode.getSbpValue()){
						num=dataNode.getSbpValue();
						if (!list.isEmpty()) list.get(indicator).setOneMaxSBP(num);
					}
					
					dataNode.setDate_time(date_time);
					dataNode.setDbpValue(cursor.getInt(cursor.getColumnIndex("dbp")));
					dataNode.setPulseValue(cursor.getInt(cursor.getColumnIndex("pulse")));
					dataNode.setThreeInditor(cursor.getInt(cursor.getColumnIndex("risk")));
					dataNode.sethId(cursor.getInt(cursor.getColumnIndex("hId")));
					// The record's node id is its timestamp string followed by the hId digits,
					// keeping it apart from the date and day ids used by the upper levels.
					dataNode.setCurId(dataNode.getDate_time()+dataNode.gethId());
					dataNode.setParentId(oneDate);
					dataNode.setTime(time);
					dataNode.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					dataNode.tag = "三级";
					dataNode.setMeasureType(cursor.getInt(cursor.getColumnIndex("measure_type")));

					int _id = cursor.getInt(cursor.getColumnIndex("_id"));
					list.add(dataNode);
					ture++;
					// The running count is rewritten after every record, so the node ends with the
					// total of its group.
					list.get(indicator).setOneTotal(ture);
				}
			}

		} finally {
			cursor.close();
			closeDatabase(db);
		}
		return list;

	}


	/**
	 * Deletes one health record by its local _id, passed as a bound argument.
	 */
	public synchronized void deleteItemRecord(String _id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from "
				+ "HealthRecord"
				+ " where  _id = ?";

		try {
			db.execSQL(sql, new Object[] { _id });
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Writes only the isUpload flag of the row whose _id equals the bean's id field and returns
	 * how many rows changed.
	 */
	public synchronized int updateHealthRecord(HealthRecord healthrecord) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("isUpload", healthrecord.isUpload);
		int ret = 0;
		try {
			ret = db.update("HealthRecord", values, " _id = ?", new String[] { healthrecord.id+"" });
		}finally {
			closeDatabase(db);
		}
		return ret;
	}

	/**
	 * Loads the record with the given local _id, or null when none matches. All columns are read,
	 * including note; if several rows matched, the last one would be returned. Errors are printed
	 * and the value built so far is returned.
	 */
	public HealthRecord getHealthRecordById(String _id){

		final SQLiteDatabase db = getReadableDatabase();
		final String selection = "_id=?";
		final String[] selectionArgs = { _id };
		final String orderBy = null;
		Cursor cursor = null;
		HealthRecord healthrecord = null;
		try {
			cursor = db.query("HealthRecord", null, selection,
					selectionArgs, null, null, orderBy);

			while (cursor.moveToNext()) {

				healthrecord = new HealthRecord();
				healthrecord.record_datetime = cursor.getString(cursor.getColumnIndex("exam_time"));
				healthrecord.dbp_value = cursor.getInt(cursor.getColumnIndex("dbp"));
				healthrecord.sbp_value = cursor.getInt(cursor.getColumnIndex("sbp"));
				healthrecord.pulse_value = cursor.getInt(cursor.getColumnIndex("pulse"));
				healthrecord.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
				healthrecord.family_id = cursor.getInt(cursor.getColumnIndex("family_id"));
				healthrecord.indicator = cursor.getInt(cursor.getColumnIndex("risk"));
				healthrecord.pp = cursor.getInt(cursor.getColumnIndex("pp"));

				healthrecord.weight = cursor.getDouble(cursor.getColumnIndex("weight"));
				healthrecord.hId = cursor.getInt(cursor.getColumnIndex("hId"));
				if (healthrecord.record_datetime != null) {
					healthrecord.date = DateUtil.getDateString(healthrecord.record_datetime);
					healthrecord.time = DateUtil.getTimeString(healthrecord.record_datetime);
				}
				if (healthrecord.record_datetime != null
						&& healthrecord.record_datetime.length() == 19)
					healthrecord.date = healthrecord.record_datetime.substring(0, 10);
				healthrecord.id = cursor.getInt(cursor.getColumnIndex("_id"));
				healthrecord.note = cursor.getString(cursor.getColumnIndex("note"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				closeDatabase(db);
		}
		return healthrecord;

	}

	/**
	 * Same as getHealthRecordById but matched on the server-side hId and without reading the note
	 * column.
	 */
	public HealthRecord getHealthRecordByHid(String hid){

		SQLiteDatabase db = getReadableDatabase();
		final String selection = "hId=?";
		final String[] selectionArgs = { hid };
		final String orderBy = null;
		Cursor cursor = null;
		HealthRecord healthrecord = null;
		try {
			cursor = db.query("HealthRecord", null, selection,
					selectionArgs, null, null, orderBy);

			while (cursor.moveToNext()) {

				healthrecord = new HealthRecord();
				healthrecord.record_datetime = cursor.getString(cursor.getColumnIndex("exam_time"));
				healthrecord.dbp_value = cursor.getInt(cursor.getColumnIndex("dbp"));
				healthrecord.sbp_value = cursor.getInt(cursor.getColumnIndex("sbp"));
				healthrecord.pulse_value = cursor.getInt(cursor.getColumnIndex("pulse"));
				healthrecord.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
				healthrecord.family_id = cursor.getInt(cursor.getColumnIndex("family_id"));
				healthrecord.indicator = cursor.getInt(cursor.getColumnIndex("risk"));
				healthrecord.pp = cursor.getInt(cursor.getColumnIndex("pp"));

				healthrecord.weight = cursor.getDouble(cursor.getColumnIndex("weight"));
				healthrecord.hId = cursor.getInt(cursor.getColumnIndex("hId"));
				if (healthrecord.record_datetime != null) {
					healthrecord.date = DateUtil.getDateString(healthrecord.record_datetime);
					healthrecord.time = DateUtil.getTimeString(healthrecord.record_datetime);
				}
				if (healthrecord.record_datetime != null
						&& healthrecord.record_datetime.length() == 19)
					healthrecord.date = healthrecord.record_datetime.substring(0, 10);
				healthrecord.id = cursor.getInt(cursor.getColumnIndex("_id"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				closeDatabase(db);
		}
		return healthrecord;

	}

	/**
	 * 提醒相关数据库
	 *
	 */

	public synchronized long insertReminder(ReminderBean reminder) {
		// Inserts a reminder and returns its row id, or -1 when the reminder is null or the insert
		// throws.
		long ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		// 创建一个新的ContentValues对象来存储新数据到数据库
		if (reminder != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("serverId", reminder.get_serverId());
				values.put("name", reminder.getMedicineName());
				values.put("dosage", reminder.getDosage());
				values.put("weeks", reminder.getRepeat());
				values.put("starttime", reminder.getStartTime());
				values.put("reminder_type", reminder.getReminder_type());
				values.put("person_name", reminder.getReminderName());
				values.put("remind_times", reminder.getTimes());
				// The time array is stored as its toString form; the query methods hand that
				// string back to setTimearray.
				values.put("reminder_time", reminder.getTimearray().toString());
				values.put("reminder_remark",reminder.getReminder_Remark());
				values.put("isOfflineDelete", reminder.getIsOfflineDelete());
				values.put("isOfflineUpdate", reminder.getIsOfflineUpdate());
				values.put("drug_id", reminder.getDrugId());
				ret = db.insert("Reminder", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase(db);
			}
		}
		return ret;
	}

	/**
	 * Overwrites all stored reminder fields for the row with the reminder's local _id and returns
	 * the number of rows changed, or -1 for a null reminder or a thrown error.
	 */
	public int updateReminder(ReminderBean reminder) {
		int ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		// 创建一个新的ContentValues对象来存储新数据到数据库
		if (reminder != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("serverId", reminder.get_serverId());
				values.put("name", reminder.getMedicineName());
				values.put("dosage", reminder.getDosage());
				values.put("weeks", reminder.getRepeat());
				values.put("starttime", reminder.getStartTime());
				values.put("reminder_type", reminder.getReminder_type());
				values.put("person_name", reminder.getReminderName());
				values.put("remind_times", reminder.getTimes());
				values.put("reminder_time", reminder.getTimearray().toString());
				values.put("reminder_remark",reminder.getReminder_Remark());
				values.put("isOfflineDelete", reminder.getIsOfflineDelete());
				values.put("isOfflineUpdate", reminder.getIsOfflineUpdate());
				values.put("drug_id", reminder.getDrugId());
				ret = db.update("Reminder", values, "_id = ?", new String[] { String.valueOf(reminder.get_id())});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase(db);
			}
		}
		return ret;
	}

	/**
	 * Stores one reminder-to-alarm link row and returns its row id.
	 */
	public long insertAlarmForReminder(String reminder_id, String alarm_id) {
		long ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		// 创建一个新的ContentValues对象来存储新数据到数据库
		ContentValues values = new ContentValues();
		values.put("reminder_id", reminder_id);
		values.put("alarm_id", alarm_id);
		try {
			ret = db.insert("ReminderAlarm", null, values);
		} finally {
			closeDatabase(db);
		}
		return ret;
	}

	/**
	 * Returns the alarm id of the newest link for the reminder (highest _id, as the loop stops
	 * after the first row), or null when there is no link.
	 */
	public String findAlarmByReminderID(String reminder_id) {
		SQLiteDatabase db = getReadableDatabase();

		final String[] columns = { "_id", "reminder_id",
				"alarm_id" };
		Cursor cursor = db.query("ReminderAlarm", columns, "reminder_id = ?", new String[] {reminder_id}, null, null, " _id desc ");

		String alarm_id = null;

		try {
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					alarm_id = cursor.getString(cursor.getColumnIndex("alarm_id"));
					break;
				}
			}

		} finally {
			cursor.close();
			closeDatabase(db);
		}
		return alarm_id;

	}

	/**
	 * Changes the alarm id on every link row of the reminder and returns how many rows changed.
	 */
	public int updateAlarmForReminder(String reminder_id, String alarm_id) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("alarm_id", alarm_id);
		try {
			return db.update("ReminderAlarm", values, "reminder_id = ?", new String[] {reminder_id});
		} finally {
			closeDatabase(db);
		}
	}


	/**
	 * 查询离线提醒
	 */
	public List<ReminderBean> queryOfflineReminder(OfflineType offlineType) {
		// Lists reminders waiting for server sync: DELETE picks rows flagged for offline delete,
		// UPDATE rows not deleted but flagged for update, CREATE rows not deleted whose serverId
		// is below 0. Errors are printed and the reminders read so far are returned.
		List<ReminderBean> list = new ArrayList<ReminderBean>();
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = null;
		try {
			switch (offlineType){
				case DELETE:{
					cursor = db.query("Reminder", null,
							" isOfflineDelete=? ", new String[] { "1" },
							null, null, null);
					break;
				}
				case UPDATE:{
					// 更新的话 删除等于0，更新等于1
					cursor = db.query("Reminder", null,
							" isOfflineDelete=?  and isOfflineUpdate=?",
							new String[] { "0", "1" }, null, null, null);
					break;
				}
				case CREATE:{
					// 创建的话 删除等于0，服务器id小于0
					cursor = db.query("Reminder", null,
							" isOfflineDelete=? and serverId<?",
							new String[] { "0", "0" }, null, null, null);
					break;
				}
			}


			while (cursor.moveToNext()) {
				ReminderBean reminder = new ReminderBean();
				reminder.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				reminder.set_serverId(cursor.getInt(cursor.getColumnIndex("serverId")));
				reminder.setMedicineName(cursor.getString(cursor.getColumnIndex("name")));
				reminder.setStartTime(cursor.getString(cursor.getColumnIndex("starttime")));
				reminder.setRepeat(cursor.getString(cursor.getColumnIndex("weeks")));
				reminder.setTimearray(cursor.getString(cursor.getColumnIndex("reminder_time")));
				reminder.setReminderName(cursor.getString(cursor.getColumnIndex("person_name")));
				reminder.setReminder_type(cursor.getInt(cursor.getColumnIndex("reminder_type")));
				reminder.setDosage(cursor.getString(cursor.getColumnIndex("dosage")));
				// remind_times is read as text, trimmed and parsed here; a value that does not
				// parse throws and ends the loop through the catch below.
				reminder.setTimes(Integer.parseInt(cursor.getString(cursor.getColumnIndex("remind_times")).trim()));
				reminder.setIsOfflineDelete(cursor.getInt(cursor.getColumnIndex("isOfflineDelete")));
				reminder.setReminder_remark(cursor.getString(cursor.getColumnIndex("reminder_remark")));
				reminder.setDrugId(cursor.getInt(cursor.getColumnIndex("drug_id")));
				list.add(reminder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			closeDatabase(db);
		}
		return list;
	}


	/**
	 * Removes a reminder and reports its alarm. The row is deleted outright when it has no
	 * offline-delete mark or has a negative serverId; otherwise it is only marked with
	 * isOfflineDelete = 1. The newest linked alarm id is then looked up. Returns [rows affected as
	 * text, alarm id or null]; if an error occurs, both entries stay null.
	 */
	public String[] deleteReminderAndFindAlarmByReminderID(ReminderBean reminder) {
		String[] alarmIDStr = new String[2];

		SQLiteDatabase db = getWritableDatabase();

		final String[] columns = { "_id", "reminder_id", "alarm_id" };

		try {
			boolean isOfflineDeleBoolean =reminder.getIsOfflineDelete() == 0;
			int notiESULT = 0;
			if (isOfflineDeleBoolean||reminder.get_serverId()<0) {
				// 没有离线删除标记或没有服务器ID时直接删除
				notiESULT = db.delete("Reminder", "_id = ?", new String[] {String.valueOf(reminder.get_id())});
			} else {
				// 有离线删除标记且有服务器ID时，将isOfflineDelete字段设置为1
				ContentValues values = new ContentValues();
				values.put("isOfflineDelete", 1);
				notiESULT = db.update("Reminder", values, "_id = ?", new String[] {String.valueOf(reminder.get_id())});
			}
			Cursor cursor = db.query("ReminderAlarm", columns, "reminder_id = ?", new String[] {reminder.get_id() + ""}, null, null, " _id desc ");

			String alarm_id = null;

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					alarm_id = cursor.getString(cursor.getColumnIndex("alarm_id"));
					break;
				}
			}

			alarmIDStr[0] = notiESULT+"";
			alarmIDStr[1] = alarm_id;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		return alarmIDStr;

	}

	/**
	 * Same delete-or-mark rule as deleteReminderAndFindAlarmByReminderID without the alarm lookup;
	 * returns rows affected, or -1 on error.
	 */
	public int deleteReminder(ReminderBean reminder) {
		int ret = 0;
		SQLiteDatabase db = getWritableDatabase();
		try {
			if (reminder.getIsOfflineDelete() == 0 || reminder.get_serverId() < 0) {
				ret = db.delete("Reminder", "_id = ?", new String[] {String.valueOf(reminder.get_id())});
			} else {
				ContentValues values = new ContentValues();
				values.put("isOfflineDelete", 1);
				ret = db.update("Reminder", values, "_id = ?", new String[] {String.valueOf(reminder.get_id())});
			}
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		return ret;
	}

	/**
	 * 判断提醒是否存在
	 *
	 */
	public boolean isReminderExsist(ReminderBean reminder) {
		// True when any reminder row has the same serverId, whatever its offline flags.
		SQLiteDatabase db = getReadableDatabase();

		boolean ret = false;
		Cursor cursor = db.query("Reminder", null, "serverId=?",
				new String[] { reminder.get_serverId()+""}, null, null, null);

		// 如果该数据已经存在，返回true
		if (cursor != null) {
			ret = cursor.getCount() > 0;
		}
		cursor.close();
		closeDatabase(db);
		return ret;
	}
	/**
	 * 查询所有未删除的提醒
	 */
	public List<ReminderBean> queryReminder() {
		// Lists every reminder not marked for offline delete, in table order; unlike the offline
		// query it also fills isOfflineUpdate and reads remind_times as an integer.
		List<ReminderBean> list = new ArrayList<ReminderBean>();
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = null;
		try {
			cursor = db.query("Reminder", null, "isOfflineDelete=?",
					new String[] { "0" }, null, null, null);

			while (cursor.moveToNext()) {
				ReminderBean reminder = new ReminderBean();
				reminder.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				reminder.set_serverId(cursor.getInt(cursor.getColumnIndex("serverId")));
				reminder.setMedicineName(cursor.getString(cursor.getColumnIndex("name")));
				reminder.setDosage(cursor.getString(cursor.getColumnIndex("dosage")));
				reminder.setRepeat(cursor.getString(cursor.getColumnIndex("weeks")));
				reminder.setStartTime(cursor.getString(cursor.getColumnIndex("starttime")));
				reminder.setReminder_type(cursor.getInt(cursor.getColumnIndex("reminder_type")));
				reminder.setReminderName(cursor.getString(cursor.getColumnIndex("person_name")));
				reminder.setTimes(cursor.getInt(cursor.getColumnIndex("remind_times")));
				reminder.setTimearray(cursor.getString(cursor.getColumnIndex("reminder_time")));
				reminder.setIsOfflineDelete(cursor.getInt(cursor.getColumnIndex("isOfflineDelete")));
				reminder.setIsOfflineUpdate(cursor.getInt(cursor.getColumnIndex("isOfflineUpdate")));
				reminder.setReminder_remark(cursor.getString(cursor.getColumnIndex("reminder_remark")));
				reminder.setDrugId(cursor.getInt(cursor.getColumnIndex("drug_id")));
				list.add(reminder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				closeDatabase(db);
		}
		return list;
	}

	/**
	 * 根据提醒类型查询未删除的提醒
	 */
	public List<ReminderBean> queryReminder(String type) {
		// Same filter narrowed to one reminder_type, passed as text; this mapping leaves
		// isOfflineUpdate and drugId unset.
		List<ReminderBean> list = new ArrayList<ReminderBean>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("Reminder", null, "isOfflineDelete=? and reminder_type = ?",
					new String[] { "0" ,type}, null, null, null);

			while (cursor.moveToNext()) {
				ReminderBean reminder = new ReminderBean();
				reminder.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				reminder.set_serverId(cursor.getInt(cursor.getColumnIndex("serverId")));
				reminder.setMedicineName(cursor.getString(cursor.getColumnIndex("name")));
				reminder.setDosage(cursor.getString(cursor.getColumnIndex("dosage")));
				reminder.setRepeat(cursor.getString(cursor.getColumnIndex("weeks")));
				reminder.setStartTime(cursor.getString(cursor.getColumnIndex("starttime")));
				reminder.setReminder_type(cursor.getInt(cursor.getColumnIndex("reminder_type")));
				reminder.setReminderName(cursor.getString(cursor.getColumnIndex("person_name")));
				reminder.setTimes(cursor.getInt(cursor.getColumnIndex("remind_times")));
				reminder.setTimearray(cursor.getString(cursor.getColumnIndex("reminder_time")));
				reminder.setIsOfflineDelete(cursor.getInt(cursor.getColumnIndex("isOfflineDelete")));
				reminder.setReminder_remark(cursor.getString(cursor.getColumnIndex("reminder_remark")));
				list.add(reminder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			closeDatabase(db);
		}
		return list;
	}

	/**
	 * Empties the family member table with DELETE; in singleton mode the handle from
	 * getReadableDatabase is the shared writable one.
	 */
	public void clearFamilyData() {

		SQLiteDatabase db = getReadableDatabase();
		try {
			// SQLite 不支持 truncate，用 delete 清空表
			db.execSQL(" delete from familymeb");
		} finally {

			closeDatabase(db);
		}

	}

	/**
	 * Inserts a habit stamped with today's date from getCurrTime and returns its row id, or -1 for
	 * a null habit or an error.
	 */
	public synchronized long insertHabit(HabitdetialBean badits) {
		long ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		// 创建一个新的ContentValues对象来存储新数据到数据库
		if (badits != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("userId", badits.getUseId());
				values.put("name", badits.getSignName());
				values.put("habitId", badits.getId());
				values.put("insertTime", getCurrTime());
				values.put("score", badits.getScore());
				values.put("number", badits.getSignNumber());
				values.put("myCount", badits.getSignCount());
				values.put("isOfflineDelete", badits.getIsOfflineDelete());
				ret = db.insert("Habit", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase(db);
			}
		}
		return ret;
	}

	/**
	 * Formats the current date as "yyyy-MM-dd" in the default time zone with a new formatter per
	 * call, so there is no time-of-day part.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getCurrTime() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String time = format.format(date);
		return time;

	}

	/**
	 * 查询用户的所有习惯
	 */
	public List<HabitdetialBean> queryHabit(int useId) {
		// Lists every stored habit of one user, in table order.
		List<HabitdetialBean> list = new ArrayList<HabitdetialBean>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("Habit", null, "userId=?",
					new String[] { String.valueOf(useId) }, null, null, null);
			while (cursor.moveToNext()) {
				HabitdetialBean remindbeas = new HabitdetialBean();
				remindbeas.setSignName((cursor.getString(cursor
						.getColumnIndex("name"))));
				remindbeas
						.setId(cursor.getInt(cursor.getColumnIndex("habitId")));
				remindbeas.setSignNumber(cursor.getInt(cursor
						.getColumnIndex("number")));
				remindbeas.setScore(cursor
						.getInt(cursor.getColumnIndex("score")));
				remindbeas.setSignCount((cursor.getInt(cursor
						.getColumnIndex("myCount"))));
				remindbeas.setAddTime(cursor.getString(cursor
						.getColumnIndex("insertTime")));
				remindbeas
						.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				remindbeas
						.setUseId(cursor.getInt(cursor.getColumnIndex("userId")));
				list.add(remindbeas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			closeDatabase(db);
		}
		return list;
	}

	/**
	 * 查询所有习惯
	 */
	public List<HabitdetialBean> queryHabit() {
		// Lists habits of all users; useId is set twice and ends up holding the userId column.
		List<HabitdetialBean> list = new ArrayList<HabitdetialBean>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("Habit", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				HabitdetialBean remindbeas = new HabitdetialBean();
				remindbeas.setSignName((cursor.getString(cursor
						.getColumnIndex("name"))));
				remindbeas
						.setId(cursor.getInt(cursor.getColumnIndex("habitId")));
				remindbeas.setSignNumber(cursor.getInt(cursor
						.getColumnIndex("number")));
				remindbeas.setScore(cursor
						.getInt(cursor.getColumnIndex("score")));
				remindbeas.setSignCount((cursor.getInt(cursor
						.getColumnIndex("myCount"))));
				remindbeas.setAddTime(cursor.getString(cursor
						.getColumnIndex("insertTime")));
				remindbeas
						.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				remindbeas.setUseId(cursor.getInt(cursor.getColumnIndex("_id")));
				remindbeas
						.setUseId(cursor.getInt(cursor.getColumnIndex("userId")));
				list.add(remindbeas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			closeDatabase(db);
		}
		return list;
	}

	/**
	 * 判断习惯是否存在
	 *
	 */
	public boolean isHabitExsist(HabitdetialBean habit, int userId) {
		// True when a row already has this habit's id for the given user.
		SQLiteDatabase db = getReadableDatabase();

		boolean ret = false;
		Cursor cursor = db.query("Habit", null, "habitId=? and userId =?",
				new String[] { habit.getId() + "",userId+""}, null, null, null);

		// 如果该数据已经存在，返回true
		if (cursor != null) {
			ret = cursor.getCount() > 0;
		}
		cursor.close();
		closeDatabase(db);
		return ret;
	}

	/**
	 * With no offline-delete mark, deletes every row carrying that habitId, for any user;
	 * otherwise marks the row with the habit's local _id. Returns rows affected, or -1 on error.
	 */
	public int deleteHabit(HabitdetialBean habit) {
		int ret = 0;
		SQLiteDatabase db = getWritableDatabase();
		try {
			if (habit.getIsOfflineDelete() == 0) {
				ret = db.delete("Habit", "habitId = ?", new String[] { habit.getId()+""});
			} else {
				ContentValues values = new ContentValues();
				values.put("isOfflineDelete", 1);
				ret = db.update("Habit", values, "_id = ?", new String[] {String.valueOf(habit.get_id())});
			}
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		return ret;
	}

	/**
	 * 保存工具
	 */
	public long saveControllertools(ControllerToolsbean ct) {
		// Inserts one tool row and returns its id; -1 for a null tool, and insert errors are
		// swallowed without logging.
		long ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		// 创建一个新的ContentValues对象来存储新数据到数据库
		if (ct != null) {
			try {

				ContentValues values = new ContentValues();
				values.put("toolId", ct.toolId);
				values.put("name", ct.toolName);
				values.put("toolDesc", ct.toolDesc);
				values.put("number", ct.number);
				values.put("isUsed", ct.isUsed);
				ret = db.insert("Controllertools", null, values);
			} catch (Exception e) {
			} finally {
				closeDatabase(db);
			}
		}
		return ret;
	}

	/**
	 * 查询所有工具
	 */
	public List<ControllerToolsbean> queryControllertools() {
		// Lists every stored tool in table order.
		List<ControllerToolsbean> list = new ArrayList<ControllerToolsbean>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("Controllertools", null, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				ControllerToolsbean remindbeas = new ControllerToolsbean();
				remindbeas.toolId = (cursor.getInt(cursor
						.getColumnIndex("toolId")));
				remindbeas.toolName = (cursor
						.getString(cursor.getColumnIndex("name")));
				remindbeas.toolDesc = (cursor.getString(cursor
						.getColumnIndex("toolDesc")));
				remindbeas.number = (cursor.getInt(cursor
						.getColumnIndex("number")));
				remindbeas.isUsed = (cursor.getInt(cursor
						.getColumnIndex("isUsed")));
				list.add(remindbeas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				closeDatabase(db);
		}
		return list;
	}

	/**
	 * Inserts one history entry and returns its row id, or -1 for a null entry or an error.
	 */
	public long saveHostory(HostoryBean hostory) {
		long ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		// 创建一个新的ContentValues对象来存储新数据到数据库
		if (hostory != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("userId", hostory.getUserId());
				values.put("isFirst", hostory.isFirstData());
				values.put("addDate", hostory.getInsterDate());
				values.put("addTime", hostory.getInsterTime());
				values.put("hosContent", hostory.getContainString());
				values.put("isFinish", hostory.getIsFinish());
				ret = db.insert("Hostory", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase(db);
			}
		}
		return ret;
	}

	/**
	 * 查询用户的所有历史
	 */
	public List<HostoryBean> queyHostory(int userId) {
		// Lists one user's history entries, newest first by _id.
		List<HostoryBean> list = new ArrayList<HostoryBean>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("Hostory", null, "userId=?",
					new String[] { String.valueOf(userId) }, null, null,
					"_id desc");
			while (cursor.moveToNext()) {
				HostoryBean remindbeas = new HostoryBean();
				remindbeas.setContainString(cursor.getString(cursor
						.getColumnIndex("hosContent")));
				remindbeas
						.setFirstData(cursor.getInt(cursor.getColumnIndex("isFirst")));
				remindbeas.setInsterDate(cursor.getString(cursor
						.getColumnIndex("addDate")));
				remindbeas.setInsterTime(cursor.getString(cursor
						.getColumnIndex("addTime")));
				remindbeas
						.setIsFinish(cursor.getInt(cursor.getColumnIndex("isFinish")));
				remindbeas.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				list.add(remindbeas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				closeDatabase(db);
		}
		return list;
	}

	/**
	 * 查询所有历史
	 */
	public List<HostoryBean> queyHostory() {
		// Lists history entries of all users, newest first by _id.
		List<HostoryBean> list = new ArrayList<HostoryBean>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("Hostory", null, null, null, null, null,
					"_id desc");
			while (cursor.moveToNext()) {
				HostoryBean remindbeas = new HostoryBean();
				remindbeas.setContainString(cursor.getString(cursor
						.getColumnIndex("hosContent")));
				remindbeas
						.setFirstData(cursor.getInt(cursor.getColumnIndex("isFirst")));
				remindbeas.setInsterDate(cursor.getString(cursor
						.getColumnIndex("addDate")));
				remindbeas.setInsterTime(cursor.getString(cursor
						.getColumnIndex("addTime")));
				remindbeas
						.setIsFinish(cursor.getInt(cursor.getColumnIndex("isFinish")));
				remindbeas.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				list.add(remindbeas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				closeDatabase(db);
		}
		return list;
	}

	/**
	 * 按日期查询历史
	 */
	public List<HostoryBean> queydateHostory(String addDate) {
		// Lists entries stored under one addDate; only content, first flag, date and time are
		// filled, so isFinish and userId keep their defaults.
		List<HostoryBean> list = new ArrayList<HostoryBean>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("Hostory", null, "addDate=?",
					new String[] { addDate }, null, null, null);
			while (cursor.moveToNext()) {
				HostoryBean remindbeas = new HostoryBean();
				remindbeas.setContainString(cursor.getString(cursor
						.getColumnIndex("hosContent")));
				remindbeas
						.setFirstData(cursor.getInt(cursor.getColumnIndex("isFirst")));
				remindbeas.setInsterDate(cursor.getString(cursor
						.getColumnIndex("addDate")));
				remindbeas.setInsterTime(cursor.getString(cursor
						.getColumnIndex("addTime")));
				list.add(remindbeas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				closeDatabase(db);
		}
		return list;
	}

	/**
	 * Sets isFirst to 1 on every entry of the given date and returns how many rows changed.
	 */
	public int updateHostory(String addDate) {
		int ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isFirst", 1);
		try {
			ret = db.update("Hostory", values, "addDate = ?",
					new String[] { addDate });
		} finally {
			closeDatabase(db);
		}
		return ret;
	}

	/**
	 * Clears the whole history table; the return value is -1 whether or not the delete succeeds.
	 */
	public int deleteHostory() {
		int ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("DELETE FROM Hostory;");
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		return ret;
	}

	/**
	 * Clears every reminder row, including those only marked for offline delete; returns -1 in
	 * every case.
	 */
	public int deleteAllReminder() {
		int ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("DELETE FROM Reminder;");
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		return ret;
	}

	/**
	 * Clears every reminder-alarm link; returns -1 in every case.
	 */
	public int deleteAllAlarmRem() {
		int ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("DELETE FROM ReminderAlarm;");
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		return ret;
	}

	/**
	 * Inserts one score input row, with the boolean fields passed as ContentValues booleans, and
	 * returns its id or -1.
	 */
	public long insertScoreModle(BaseInfo info) {
		long ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		// 创建一个新的ContentValues对象来存储新数据到数据库
		if (info != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("userId", info.userId);
				values.put("age", info.age);
				values.put("gender", info.gender);
				values.put("hasDiabetes", info.hasDiabetes);
				values.put("systolic", info.systolic);
				values.put("height", info.height);
				values.put("weight", info.weight);
				values.put("cholesterol", info.cholesterol);
				values.put("isSmoke", info.isSmoke);
				values.put("diastole", info.diastole);
				values.put("heartRate", info.heartRate);
				values.put("result", info.result);
				values.put("queryDate", info.queryDate);

				ret = db.insert("ScoreModle", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase(db);
			}
		}
		return ret;
	}

	/**
	 * 查询用户的评分数据
	 */
	public BaseInfo queydateScoreModle(int userId) {
		// Reads the first score row stored for the user into a new BaseInfo; with no row the
		// defaults come back. result is stored as text and parsed here, so a null or non-numeric
		// value throws, is printed, and leaves the later fields unset. Integer flags become
		// booleans with any non-zero value meaning true.
		BaseInfo info = new BaseInfo();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("ScoreModle", null, "userId=?",
					new String[] { String.valueOf(userId) }, null, null, null);
			if (cursor.moveToNext()) {
				info.result = Double.parseDouble(cursor.getString(cursor
						.getColumnIndex("result")));
				info.queryDate = cursor.getString(cursor
						.getColumnIndex("queryDate"));
				info.userId = cursor.getInt(cursor.getColumnIndex("userId"));
				info.age = cursor.getInt((cursor.getColumnIndex("age")));
				info.gender = (cursor.getInt(cursor.getColumnIndex("gender")));
				if(cursor.getInt(cursor.getColumnIndex("hasDiabetes")) == 0){
					info.hasDiabetes = false;
				}else{
					info.hasDiabetes = true;
				}
				info.height = cursor.getDouble(cursor.getColumnIndex("height"));
				info.weight = cursor.getDouble(cursor.getColumnIndex("weight"));
				info.cholesterol = cursor.getDouble((cursor
						.getColumnIndex("cholesterol")));
				info.diastole = (cursor.getInt(cursor.getColumnIndex("diastole")));
				info.heartRate = cursor.getInt(cursor.getColumnIndex("heartRate"));
				if(cursor.getInt((cursor.getColumnIndex("isSmoke"))) == 0){
					info.isSmoke = false;
				}else{
					info.isSmoke = true;
				}
				info.systolic = cursor.getInt(cursor.getColumnIndex("systolic"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				closeDatabase(db);
		}
		return info;
	}

	/**
	 * Deletes every score row of the bean's user and returns the count, or -1 on error.
	 */
	public int deleteScoreModle(BaseInfo info) {
		int ret = -1;
		SQLiteDatabase db = getWritableDatabase();
		try {
			ret = db.delete("ScoreModle", "userId= ?", new String[] { info.userId+""});

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		return ret;
	}

	/**
	 * Inserts each family member one by one through one reused ContentValues; every key is written
	 * on each pass, so nothing carries over between members. A null createDate is replaced by a
	 * fixed default date string. Returns -1 whatever happens.
	 */
	public long insertFamilyUserList(List<FamilyDataBean> familyDataBean) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		for (int i = 0; i < familyDataBean.size(); i++) {
			FamilyDataBean bean = familyDataBean.get(i);
			values.put("fid", bean.getFid());
			values.put("userId", bean.getUserId());
			values.put("familyname", bean.getFamilyName());
			values.put("headimg", bean.getHeadImg());
			values.put("weight", bean.getWeight());
			values.put("height", bean.getHeight());
			values.put("bmi", bean.getBmi());
			values.put("birthday", bean.getBirthday());
			if(bean.getCreateDate()==null)
				values.put("createDate", "1976-06-05");
			else
				values.put("createDate", bean.getCreateDate());
			values.put("age", bean.getAge());
			values.put("isUpload", bean.getIsUpload());
			db.insert("familymeb", null, values);
		}
		closeDatabase(db);
		return -1;
	}

	/**
	 * 删除userId和fid重复的数据
	 */
	public synchronized void deleteDuplicateFamilyUser() {
		// Keeps only the highest _id for each (userId, fid) pair. There is no null filter here, so
		// rows sharing a null key are also reduced to one. Example: three rows for user 1 and fid
		// 8 with _id 2, 5 and 7 leave only 7.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String sql = "delete from "
					+ "familymeb"
					+ " where _id Not in (select Max(_id)  from "
					+ "familymeb"
					+ " group by userId,fid)";
			db.execSQL(sql);
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Deletes all family rows with the given fid.
	 */
	public synchronized void deleteFamilyUser(String fid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from "
				+ "familymeb"
				+ " where fid = ?";
		try {
			db.execSQL(sql, new Object[] { fid });
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Inserts one family member and returns its row id; a null createDate is replaced by a fixed
	 * default date string.
	 */
	public long insertFamilyUser(FamilyDataBean familyData) {

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("fid", familyData.getFid());
		values.put("userId", familyData.getUserId());
		values.put("familyname", familyData.getFamilyName());
		values.put("headimg", familyData.getHeadImg());
		values.put("weight", familyData.getWeight());
		values.put("height", familyData.getHeight());
		values.put("bmi", familyData.getBmi());
		values.put("birthday", familyData.getBirthday());
		if(familyData.getCreateDate()==null)
			values.put("createDate", "2014-5-15");
		else
			values.put("createDate", familyData.getCreateDate());
		values.put("age", familyData.getAge());
		values.put("isUpload", familyData.getIsUpload());
		try {
			return db.insert("familymeb", null, values);// 运行插入操作并返回新记录的ID
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Overwrites every family row with the member's fid, including a null createDate, and returns
	 * rows changed, or -1 for a null member or an error.
	 */
	public long updateFamilyMeb(FamilyDataBean meb) {
		SQLiteDatabase db = getWritableDatabase();

		int ret = -1;
		if (meb != null) {
			try {

				ContentValues values = new ContentValues();
				values.put("fid", meb.getFid());
				values.put("userId", meb.getUserId());
				values.put("familyname", meb.getFamilyName());
				values.put("headimg", meb.getHeadImg());
				values.put("weight", meb.getWeight());
				values.put("height", meb.getHeight());
				values.put("bmi", meb.getBmi());
				values.put("birthday", meb.getBirthday());
				values.put("createDate", meb.getCreateDate());
				values.put("age", meb.getAge());
				values.put("isUpload", meb.getIsUpload());
				ret = db.update("familymeb", values, "fid = ?",
						new String[] { String.valueOf(meb.getFid())});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase(db);
			}
		}
		return ret;
	}

	/**
	 * 计算同名家属的数量
	 *
	 * @param familyName
	 */
	public int getFamilyByName(String familyName) {
		// Counts family rows with exactly this name; -1 only if the query gives no cursor.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("familymeb", new String[] { "familyname" },
				"familyname=?", new String[] { familyName }, null, null, null);
		int ret = -1;
		if (cursor != null)
			ret = cursor.getCount();
		if (cursor != null) {
			cursor.close();
		}
		closeDatabase(db);
		return ret;
	}

	/**
	 * 获取家属
	 */
	public FamilyDataBean getFamilyByFid(String Fid) {
		// Returns the last family row with this fid, or null when none exists.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("familymeb", null, "fid=?",
				new String[] { Fid }, null, null, null);

		FamilyDataBean familyData = null;
		while (cursor.moveToNext()) {
			familyData = new FamilyDataBean();
			familyData.setFid(cursor.getString(cursor.getColumnIndex("fid")));
			familyData.setUserId(cursor.getString(cursor
					.getColumnIndex("userId")));
			familyData.setFamilyName(cursor.getString(cursor
					.getColumnIndex("familyname")));
			familyData.setHeadImg(cursor.getString(cursor
					.getColumnIndex("headimg")));
			familyData.setWeight(cursor.getString(cursor
					.getColumnIndex("weight")));
			familyData.setHeight(cursor.getString(cursor
					.getColumnIndex("height")));
			familyData.setBmi(cursor.getString(cursor.getColumnIndex("bmi")));
			familyData.setBirthday(cursor.getString(cursor
					.getColumnIndex("birthday")));
			familyData.setCreateDate(cursor.getString(cursor
					.getColumnIndex("createDate")));
			familyData.setIsUpload(cursor.getInt(cursor
					.getColumnIndex("isUpload")));
			familyData.setAge(cursor.getInt(cursor.getColumnIndex("age")));
		}

		if (cursor != null) {
			cursor.close();
		}
		closeDatabase(db);
		return familyData;
	}

	/**
	 * 获取家属
	 */
	public List<FamilyDataBean> getFamilyUserList(String userId) {
		// Lists family members stored for a user; an empty or null userId returns an empty list
		// without opening the database.
		List<FamilyDataBean> list = new ArrayList<FamilyDataBean>();
		if (TextUtils.isEmpty(userId)) {
			return list;
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("familymeb", null, "userId=?",
				new String[] { userId }, null, null, null);
		while (cursor.moveToNext()) {
			FamilyDataBean familyData = new FamilyDataBean();
			familyData.setFid(cursor.getString(cursor.getColumnIndex("fid")));
			familyData.setUserId(cursor.getString(cursor
					.getColumnIndex("userId")));
			familyData.setFamilyName(cursor.getString(cursor
					.getColumnIndex("familyname")));
			familyData.setHeadImg(cursor.getString(cursor
					.getColumnIndex("headimg")));
			familyData.setWeight(cursor.getString(cursor
					.getColumnIndex("weight")));
			familyData.setHeight(cursor.getString(cursor
					.getColumnIndex("height")));
			familyData.setBmi(cursor.getString(cursor.getColumnIndex("bmi")));
			familyData.setBirthday(cursor.getString(cursor
					.getColumnIndex("birthday")));
			familyData.setCreateDate(cursor.getString(cursor
					.getColumnIndex("createDate")));
			familyData.setIsUpload(cursor.getInt(cursor
					.getColumnIndex("isUpload")));
			familyData.setAge(cursor.getInt(cursor.getColumnIndex("age")));
			list.add(familyData);
		}
		if (cursor != null) {
			cursor.close();
		}
		closeDatabase(db);
		return list;
	}

	/**
	 * Lists a user's family rows still waiting for upload (isUpload = 0); the user id is inlined
	 * into the clause.
	 */
	public List<FamilyDataBean> findNoUploadFamilyRecords(int userId) {
		String selection = " isUpload = 0 and userId=" + userId;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("familymeb", null, selection, null,
				null, null, null);

		List<FamilyDataBean> list = new ArrayList<FamilyDataBean>();

		try {
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					FamilyDataBean familyData = new FamilyDataBean();
					familyData.setFid(cursor.getString(cursor.getColumnIndex("fid")));
					familyData.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
					familyData.setFamilyName(cursor.getString(cursor
							.getColumnIndex("familyname")));
					familyData.setHeadImg(cursor.getString(cursor
							.getColumnIndex("headimg")));
					familyData.setWeight(cursor.getString(cursor
							.getColumnIndex("weight")));
					familyData.setHeight(cursor.getString(cursor
							.getColumnIndex("height")));
					familyData.setBmi(cursor.getString(cursor
							.getColumnIndex("bmi")));
					familyData.setBirthday(cursor.getString(cursor
							.getColumnIndex("birthday")));
					familyData.setCreateDate(cursor.getString(cursor
							.getColumnIndex("createDate")));
					familyData.setIsUpload(cursor.getInt(cursor
							.getColumnIndex("isUpload")));
					familyData.setAge(cursor.getInt(cursor
							.getColumnIndex("age")));
					list.add(familyData);
				}
			}

		} finally {
			cursor.close();
			closeDatabase(db);
		}
		return  list;

	}

    /**
     * Inserts the report's own ContentValues and returns the row id; a null report returns -1, and
     * an insert that throws leaves the result at 0.
     */
    public synchronized long insertPressureReport(PressureReportItem report_mgr){
        long ret = 0;
		if(report_mgr == null) return -1;

		SQLiteDatabase db = getWritableDatabase();
		// 创建一个新的ContentValues对象来存储新数据到数据库
		ContentValues values = report_mgr.getContentValues();
		try {
			ret = db.insert("PressureReport", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				closeDatabase(db);
		}
        return ret;
    }

    /**
     * Lists reports owned by the given user that are not marked for offline delete, newest
     * generate_time first.
     */
    public List<PressureReportItem> getPressureReportItems(String userId){
        List<PressureReportItem> reports = new ArrayList<PressureReportItem>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        try {

            cursor = db.query("PressureReport", null, "owner_id = ? and isOfflineDelete = ?", new String[] { userId, "0"}, null,
                    null, "generate_time desc");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PressureReportItem bean = new PressureReportItem();

                    bean._id = cursor.getLong(cursor.getColumnIndex("_id"));
                    bean.name = cursor.getString(cursor.getColumnIndex("user_name"));
                    bean.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                    bean.reportStartDate = cursor.getString(cursor.getColumnIndex("from_time"));
                    bean.reportEndDate = cursor.getString(cursor.getColumnIndex("to_time"));
                    bean.reportGenerateDate = cursor.getString(cursor.getColumnIndex("generate_time"));
                    bean.reportTitle = cursor.getString(cursor.getColumnIndex("title"));
					bean.owner_id = cursor.getInt(cursor.getColumnIndex("owner_id"));
					bean.hid = cursor.getInt(cursor.getColumnIndex("hid"));
                    bean.isOfflineDelete = cursor.getInt(cursor.getColumnIndex("isOfflineDelete"));

                    bean.sex = cursor.getInt(cursor.getColumnIndex("sex"));
                    bean.age = cursor.getInt(cursor.getColumnIndex("age"));
                    bean.height = cursor.getString(cursor.getColumnIndex("height"));
                    bean.weight = cursor.getString(cursor.getColumnIndex("weight"));
                    bean.headImgUrl = cursor.getString(cursor.getColumnIndex("headImgUrl"));

                    reports.add(bean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                closeDatabase(db);
        }
        return reports;
    }

    /**
     * Updates only hid and isOfflineDelete of the row with the report's _id; the return value is
     * false in every case.
     */
    public boolean updatePressureReport(PressureReportItem bean){
        SQLiteDatabase db = getWritableDatabase();
        try {
            // 需要更新的字段
            ContentValues values = new ContentValues();
			values.put("hid",bean.hid);
            values.put("isOfflineDelete",bean.isOfflineDelete);

			db.update("PressureReport", values, "_id = ?", new String[] {""+ bean._id });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                closeDatabase(db);
        }
        return false;
    }


	/**
	 * Deletes one report by local _id and returns true only when at least one row went.
	 */
	public boolean deletePressureReportById(long id){
		boolean flag = false;
		SQLiteDatabase db = getWritableDatabase();
		try {
			long result = db.delete("PressureReport", "_id = ?", new String[] {""+ id});

			if (result > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				closeDatabase(db);
		}
		return flag;
	}

	/**
	 *
	 *根据报告归属的家属id删除
	 * @param fid
	 * @return
	 */
	public boolean deletePressureReportByFid(int fid){
		// Deletes the current user's reports about one family member (user_id equals fid). A
		// negative current user id or fid returns false before opening the database.
		boolean flag = false;

		int owner_id = LoginUtil.getCurrentUserId();

		if(owner_id < 0 || fid < 0) return flag;

		SQLiteDatabase db = getWritableDatabase();
		try {
			long result = db.delete("PressureReport",
					"owner_id = ? and user_id = ?",
					new String[] {""+ owner_id,""+fid});

			if (result > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				closeDatabase(db);
		}
		return flag;
	}

    /**
     * Lists a user's reports waiting for sync: DELETE gives those marked for offline delete,
     * CREATE those whose hid is still -1. Other values run no query and return an empty list.
     */
    public List<PressureReportItem> getOfflineReport(String owner_id, OfflineType offlineType){
        List<PressureReportItem> reports = new ArrayList<PressureReportItem>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        try {
            switch (offlineType){
                case DELETE:{
                    cursor = db.query("PressureReport", null,
                            "owner_id = ? and isOfflineDelete = ?", new String[]{owner_id ,"1"}, null, null,
                            null);
                    break;
                }
                case CREATE:{
                    cursor = db.query("PressureReport", null,
                            "owner_id = ? and hid = ?", new String[]{owner_id , "-1"}, null, null,
                            null);
                    break;
                }
            }

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                 PressureReportItem bean = new PressureReportItem();

                    bean._id = cursor.getLong(cursor.getColumnIndex("_id"));
                    bean.name = cursor.getString(cursor.getColumnIndex("user_name"));
                    bean.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                    bean.reportStartDate = cursor.getString(cursor.getColumnIndex("from_time"));
                    bean.reportEndDate = cursor.getString(cursor.getColumnIndex("to_time"));
                    bean.reportGenerateDate = cursor.getString(cursor.getColumnIndex("generate_time"));
                    bean.reportTitle = cursor.getString(cursor.getColumnIndex("title"));
                    bean.owner_id = cursor.getInt(cursor.getColumnIndex("owner_id"));
                    bean.hid = cursor.getInt(cursor.getColumnIndex("hid"));
					bean.isOfflineDelete = cursor.getInt(cursor.getColumnIndex("isOfflineDelete"));

				 	bean.sex = cursor.getInt(cursor.getColumnIndex("sex"));
					bean.age = cursor.getInt(cursor.getColumnIndex("age"));
					bean.height = cursor.getString(cursor.getColumnIndex("height"));
					bean.weight = cursor.getString(cursor.getColumnIndex("weight"));
					bean.headImgUrl = cursor.getString(cursor.getColumnIndex("headImgUrl"));

                    reports.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                closeDatabase(db);
        }
        return reports;
    }

    /**
     * True when any report row has the bean's hid, regardless of owner.
     */
    public boolean isReportExsist(PressureReportItem bean){

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        boolean isReportExsist = false;
        try {
            cursor  = db.query("PressureReport", null,
                    "hid = ?", new String[]{""+ bean.hid}, null, null,
                    null);

            // 如果该数据已经存在，返回true
            if (cursor != null && cursor.getCount() > 0) {
                isReportExsist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                closeDatabase(db);
        }
        return isReportExsist;
    }

	/**
	 * Inserts a pedometer day and then runs deleteDuplicatePedometer on a second counted handle.
	 * Returns the row id, 0 for a null day, or -1 when the insert throws.
	 */
	public synchronized long insertPedometer(Pedometer pedometer) {
		long ret = 0;
		if(pedometer == null)
			return ret;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("hid", pedometer.getHid());
		values.put("user_id", pedometer.getUser_id());
		values.put("steps", pedometer.getSteps());
		values.put("calories", pedometer.getCalories());
		values.put("kilometers", pedometer.getKilometers());
		values.put("user_name", pedometer.getUser_name());
		values.put("isUpload", pedometer.getIsUpload());
		values.put("pedometer_time", pedometer.getPedometer_time());
		values.put("mobile", pedometer.getMobile());
		try {
			ret = db.insert("Pedometer", null, values);
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		deleteDuplicatePedometer();
		return ret;
	}
	
	/**
	 * Updates the row matching the day's user and pedometer_time. Returns 0 without a write when
	 * the user id is not positive or the time is null or under 8 characters, e.g. a 7-character
	 * time; otherwise the number of rows changed, or -1 on error.
	 */
	public synchronized long updatePedometer(Pedometer pedometer){
		
		if(pedometer == null)
			return 0;
		
		if(pedometer.getUser_id() <= 0 || 
				(pedometer.getPedometer_time() == null || pedometer.getPedometer_time().length() < 8))
			return 0;

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("hid", pedometer.getHid());
		values.put("user_id", pedometer.getUser_id());
		values.put("steps", pedometer.getSteps());
		values.put("calories", pedometer.getCalories());
		values.put("kilometers", pedometer.getKilometers());
		values.put("user_name", pedometer.getUser_name());
		values.put("isUpload", pedometer.getIsUpload());
		values.put("pedometer_time", pedometer.getPedometer_time());
		values.put("mobile", pedometer.getMobile());
		
		long ret = -1;
		try {
			ret = db.update("Pedometer", values, "user_id = ? and pedometer_time= ? ",
					new String[] { String.valueOf(pedometer.getUser_id()), pedometer.getPedometer_time() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		return ret;
	}

	/**
	 * Imports the "records" array of a server response as uploaded pedometer days, mapping id to
	 * hid, userId, stepCount and measureDate. Every insertPedometer call already removes
	 * duplicates, and one more pass runs after the loop. Only a JSONException for an element is
	 * caught and skipped; a null response or missing array does nothing.
	 */
	public void insertPedometers(JSONObject response){

		synchronized (this) {

			if(response==null) return;
			JSONArray array = response.optJSONArray("records");
			if(array==null) return;
			int count = array.length();
			for (int i = 0; i < count; i++) {
				try {
					JSONObject jo =  array.getJSONObject(i);
					Pedometer pedometer = new Pedometer();
					pedometer.setHid(jo.optInt("id"));
					pedometer.setUser_id(jo.optInt("userId"));
					pedometer.setSteps(jo.optInt("stepCount"));
					pedometer.setPedometer_time(jo.optString("measureDate"));
					pedometer.setIsUpload(1);
					insertPedometer(pedometer);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			deleteDuplicatePedometer();
		}
	}

	/**
	 * Lists pedometer days not yet uploaded, oldest first. A user id of zero or below is replaced
	 * with the logged-in user's id before the usual excluded-id rule decides whether to filter by
	 * user.
	 */
	public List<Pedometer> getUnUploadedPedometers(int user_id){

		if(user_id <= 0)
			user_id = KApplication.getSharedApplication().getLoginInfo()._id;

		String selection = " isUpload = 0 ";
		if (user_id != 0&&user_id!=-102&&user_id!=-101&&user_id!=-100) {
			if (!selection.isEmpty())
				selection += " and ";
			selection += " user_id=" + user_id + " ";
		}

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("Pedometer", new String[] { "_id", "hid","user_id","steps","calories","kilometers","user_name","isUpload","pedometer_time", "mobile"},
				(selection.isEmpty() ? null : selection), null, null, null, " pedometer_time asc ");

		List<Pedometer> ts = new ArrayList<Pedometer>();

		try {
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Pedometer e = new Pedometer();
					e.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					e.setHid(cursor.getInt(cursor.getColumnIndex("hid")));
					e.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
					e.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
					e.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
					e.setKilometers(cursor.getInt(cursor.getColumnIndex("kilometers")));
					e.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
					e.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
					e.setPedometer_time(cursor.getString(cursor.getColumnIndex("pedometer_time")));
					e.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
					ts.add(e);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			closeDatabase(db);
		}
		return  ts;
	}

	/**
	 * Keeps only the highest _id for each (pedometer_time, user_id) pair among rows whose hid is
	 * set; rows with a null hid are kept.
	 */
	public synchronized void deleteDuplicatePedometer() {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			String sql = "delete from "
					+ "Pedometer"
					+ " where _id Not in (select Max(_id) from "
					+ "Pedometer"
					+ " group by pedometer_time,user_id) and hid is not null";
			db.execSQL(sql);
		} finally {
			closeDatabase(db);
		}
	}

	// 插入缓存数据
	public long insertCacheData(int user_id, String data_id, int categoryID, String title,
							 String data_path, int data_type, boolean isFav, boolean isRead) {
		// Upserts a cache entry: it first updates rows matching data_id and data_type, plus
		// categoryID when that is positive, and inserts only when no row was updated. The return
		// is the new row id after an insert and -1 when an existing row was updated. With
		// categoryID 0 the column is neither written nor matched.
		curDB = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("user_id", user_id);
		cv.put("data_id", data_id);
		cv.put("data_type", data_type);
		cv.put("data_path", data_path);
		if(categoryID > 0) cv.put("categoryID", categoryID);
		cv.put("title", title);
		cv.put("isFav", isFav ? 1 : 0);
		cv.put("isRead", isRead ? 1 : 0);
		long ret = -1;
		try{
			int result = categoryID > 0 ? curDB.update("CacheData", cv, "data_id = ? and data_type=? and categoryID=?",
					new String[]{data_id +"",data_type+"",categoryID+""}) : curDB.update("CacheData", cv, "data_id = ? and data_type=?",
					new String[]{data_id +"",data_type+""});
			if(result < 1)
				ret = curDB.insert("CacheData", null, cv);
		}finally {
			closeDatabase(curDB);
		}

		return  ret;
	}

	/**
	 * 根据id判断健康贴士是否已缓存
	 * @param _id
	 * @return
	 */
	public boolean healthTipsIsExist(int _id){
		// 缓存部分
		curDB = this.getReadableDatabase();

		// Reports whether a health tip with this server id is cached; the handle is held in curDB
		// and released in the finally block.
		final String[] columns = new String[] { "_id", "id", "pageNum", "title", "source", "headerImage","tipTime", "isRead","inMyFav"};
		Cursor cursor = null;
		boolean isExist = false;
		try{

			cursor = curDB.query("HealthTips", columns, "id=?", new String[]{String.valueOf(_id)}, null, null, null);

			KLog.e(TAG, "cursor:" + cursor);
			KLog.e(TAG, "cursor.getCount():" + cursor.getCount());
			if( cursor!=null && cursor.getCount()>0){
				isExist = true;
			}
		}
		finally {
			cursor.close();
			closeDatabase(curDB);
		}

		return isExist;
	}

	/**
	 * Inserts a tip with its favourite flag stored as 1 or 0; isRead is not written here. Returns
	 * the new row id.
	 */
	public synchronized long insertHealthTips(HealthTipsBean bean){
		writeDB = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("id", bean.getId());
		cv.put("pageNum", bean.getPageNo());
		cv.put("title", bean.getTitle());
		cv.put("source", bean.getSource());
		cv.put("tipTime", bean.getTipTime());
		cv.put("headerImage", bean.getHeaderImage());
		if(bean.isInMyFav()){
			cv.put("inMyFav", 1);
		}else{
			cv.put("inMyFav", 0);
		}
		long ret;
		try{
			ret = writeDB.insert("HealthTips", null, cv);
		}finally {
			closeDatabase(writeDB);
		}
		return ret;
	}


	/**
	 * Stores the tip's read flag as 1 or 0 on rows with its id; true when at least one row
	 * changed.
	 */
	public synchronized boolean updateHealthTipsIsRead(HealthTipsBean bean){
		writeDB = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		if(bean.isRead()){
			cv.put("isRead", 1);
		}else {
			cv.put("isRead", 0);
		}

		int ret;
		try{
			ret = writeDB.update("HealthTips", cv, "id = ?", new String[]{""+bean.getId()});
		}finally {
			closeDatabase(writeDB);
		}

		if(ret > 0){
			return  true;
		}
		return false;
	}

	/**
	 * Returns every cached tip, newest tipTime first by text order, turning the stored 1/0 flags
	 * back into booleans; any other stored value reads as false.
	 */
	public LinkedList<HealthTipsBean> queryHealthTips(){
		// 缓存部分
		curDB = this.getReadableDatabase();

		final String[] columns = new String[] { "_id", "id", "pageNum", "title", "source", "headerImage","tipTime", "isRead","inMyFav"};
		Cursor cursor = null;
		final LinkedList<HealthTipsBean> beans = new LinkedList<HealthTipsBean>();
		try{

			cursor = curDB.query("HealthTips", columns, null, null, null, null, " tipTime desc");

			if(cursor != null && cursor.getCount() > 0){
				while (cursor.moveToNext()){
					HealthTipsBean item = new HealthTipsBean();
					item.setId(cursor.getInt(cursor.getColumnIndex("id")));
					item.setPageNo(cursor.getInt(cursor.getColumnIndex("pageNum")));
					item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					item.setSource(cursor.getString(cursor.getColumnIndex("source")));
					item.setHeaderImage(cursor.getString(cursor.getColumnIndex("headerImage")));
					item.setTipTime(cursor.getString(cursor.getColumnIndex("tipTime")));

					if(cursor.getInt(cursor.getColumnIndex("inMyFav")) == 1){
						item.setInMyFav(true);
					}else {
						item.setInMyFav(false);
					}

					if(cursor.getInt(cursor.getColumnIndex("isRead")) == 1){
						item.setRead(true);
					}else {
						item.setRead(false);
					}

					beans.add(item);
				}
			}
		}
		finally {
			cursor.close();
			closeDatabase(curDB);
		}

		return  beans;
	}

}
