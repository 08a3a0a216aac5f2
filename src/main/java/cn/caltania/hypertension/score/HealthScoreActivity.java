/*
 * Score card screen that shows three sub-scores (base information, blood pressure entries, habits)
 * and their total, and sends the user to the screens that raise each one. Every onResume looks up
 * the views again, wires the click listener, fills the last-seven-days summary on the main thread,
 * and then starts a worker thread. That thread computes the sub-scores through ScoreUtil, stores
 * them, and posts message 240 to mHandler, whose handleMessage calls initScore on the main thread
 * to paint them. onClick reads the same score fields to choose between edit screens and add
 * screens.
 */
package cn.caltania.hypertension.score;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.AddBloodPressureActivity;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.bean.HealthDataTrack;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.frame.tab.BloodPressureActivity;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.healthdata.HealthDataActivity;
import cn.caltania.hypertension.healthdata.data.HealthDataUtil;
import cn.caltania.hypertension.pressuretools.AddHabitFirstActivity;
import cn.caltania.hypertension.pressuretools.HabitListActivity;
import cn.caltania.hypertension.pressuretools.RiskModelActivity;
import cn.caltania.hypertension.util.DateUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import java.util.List;

/**
 * 评分卡片
 */
public class HealthScoreActivity extends CommonActivity implements View.OnClickListener{
	private static final String TAG = "HealthScoreActivity";
	private ImageView k_hypertension_header_return;
	private TextView baseScoretv;
	private TextView healthScoretv;
	private TextView habbitScoretv;
	private TextView tvotalScore;
	private TextView k_tv_hypertension_normal_data;		//最近一周录入数据情况
	private TextView btnScore;

	
	private LinearLayout ll_base_scoreLayout;			//基础分 框
	private LinearLayout ll_health_scoreLayout;			//健康 框
	private LinearLayout ll_habbit_scoreLayout;			//习惯分 框
	
	private TextView btn_score_detatil;
	private TextView addBaseInfo;			//添加基本信息
	private TextView addHealthData;			//录入血压
	private TextView addHabbitInfo;			//添加压压习惯
	
	private Drawable drawable1;
	private Drawable drawable2;
	
	private int color1;
	private int color2;
	
	private HealthDataTrack healthDataTrack;
	private List<HealthRecord> healthRecords;
	
	private DBManager dbManager;
	private HealthDataUtil healthDataUtil;
	/**
	 * Set to 1 just before this screen opens HabitListActivity; nothing in this class sets it
	 * back.
	 */
	public static int habbitListReturn;		//习惯列表返回（修改压压习惯）
	
	/**
	 * Number of sub-scores above zero, from 0 to 3; initScore resets it and counts again on each
	 * paint.
	 */
	private int completeToatl = 0;		//完成的事件
	
	/**
	 * The score fields are written by the worker thread in myThread and read on the main thread by
	 * initScore and onClick; until a result arrives they hold 0 or the values from the previous
	 * resume.
	 */
	private float bScore = 0;			//基础分
	private float hScore = 0;			//录入血压数据分
	private float rbScore = 0;			//习惯分
	private float totalScore = 0;
	private ScoreUtil scoreUtil;
	
	
	/**
	 * Created as a field initializer, so it binds to the main thread's looper and handleMessage
	 * may touch views; only what 240 is handled, and other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 240:
				initScore();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; views, listeners and data are set up in onResume, so they
		// are rebuilt on each return to this screen.
		setContentView(R.layout.k_hypertension_blood_score_activity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);

		// initView must run first, because setListener and initHealthData use the views, dbManager
		// and healthDataUtil it assigns, and the later paint uses its drawables and colors.
		initView();
		setListener();
		initHealthData();
		myThread();

	}
	
	
	/**
	 * Paints each sub-score as done (color1, drawable1, today's date plus a label, the score
	 * prefixed with '+') or not done (color2, drawable2), and counts the done items. Example:
	 * bScore 20, hScore 0 and rbScore 15 give completeToatl 2, a total of 35 and the status text
	 * '已完成2项,还有1项'.
	 */
	private void initScore(){
		//完成的项目
		completeToatl = 0;
		
		if(bScore > 0){
			addBaseInfo.setTextColor(color1);
			addBaseInfo.setText(DateUtil.CurDate()+"测评");
			baseScoretv.setText("+"+ScoreUtil.formatStore(bScore));
			baseScoretv.setBackgroundDrawable(drawable1);
			completeToatl += 1;
		}else{
			addBaseInfo.setTextColor(color2);
			baseScoretv.setBackgroundDrawable(drawable2);
		}
		
		if(hScore > 0){
			addHealthData.setTextColor(color1);
			addHealthData.setText(DateUtil.CurDate()+"更新");
			healthScoretv.setText("+"+ScoreUtil.formatStore(hScore));
			healthScoretv.setBackgroundDrawable(drawable1);
			completeToatl += 1;
		}else{
			addHealthData.setTextColor(color2);
			healthScoretv.setBackgroundDrawable(drawable2);
		}
		
		if(rbScore > 0){
			addHabbitInfo.setTextColor(color1);
			addHabbitInfo.setText(DateUtil.CurDate()+"更新");
			habbitScoretv.setText("+"+ScoreUtil.formatStore(rbScore));
			habbitScoretv.setBackgroundDrawable(drawable1);
			completeToatl += 1;
		}else{
			addHabbitInfo.setTextColor(color2);
			habbitScoretv.setBackgroundDrawable(drawable2);
			// Unlike the base and health branches, the not-done habit branch still writes the
			// score text, which shows '+' followed by zero as formatted by ScoreUtil.
			habbitScoretv.setText("+"+ScoreUtil.formatStore(rbScore));
		}
		
		
		totalScore = bScore + hScore + rbScore;
		// With a total of zero, the total view and the status text keep what initView left, and
		// the status keeps the prompt '快去测评吧'.
		if(totalScore != 0){
			tvotalScore.setText(ScoreUtil.formatStore(totalScore));
			
			if(completeToatl == 3){
				// All three items are done, so the status shows the label that
				// healthDataUtil.getScoreIn returns for the total.
				btnScore.setText("您的血压\t" + healthDataUtil.getScoreIn(totalScore));
			}else{
				btnScore.setText("已完成"+ completeToatl +"项,还有"+ (3-completeToatl) +"项");
			}
			
		}
		
	}
	
	
	private void setListener() {
		
		btn_score_detatil.setOnClickListener(this);
		k_hypertension_header_return.setOnClickListener(this);
		
		addBaseInfo.setOnClickListener(this);
		addHealthData.setOnClickListener(this);
		addHabbitInfo.setOnClickListener(this);
		
		ll_base_scoreLayout.setOnClickListener(this);
		ll_health_scoreLayout.setOnClickListener(this);
		ll_habbit_scoreLayout.setOnClickListener(this);
		
	}

	private void initView() {
		
		ll_base_scoreLayout=(LinearLayout) findViewById(R.id.ll_base_score);
		ll_health_scoreLayout=(LinearLayout) findViewById(R.id.ll_health_score);
		ll_habbit_scoreLayout=(LinearLayout) findViewById(R.id.ll_habbit_score);
		
		btn_score_detatil=(TextView) findViewById(R.id.btn_score_detatil);						//评分规则按钮
		k_hypertension_header_return = (ImageView) findViewById(R.id.k_hypertension_header_return);		//返回按钮
		addBaseInfo = (TextView) findViewById(R.id.add_base_info);
		addHealthData = (TextView) findViewById(R.id.add_health_data);
		addHabbitInfo = (TextView) findViewById(R.id.add_habbit_info);
		baseScoretv = (TextView) findViewById(R.id.k_base_scrore);
		healthScoretv = (TextView) findViewById(R.id.k_health_scrore);
		habbitScoretv = (TextView) findViewById(R.id.k_habbit_scrore);
		tvotalScore = (TextView) findViewById(R.id.k_hypertension_host_score);
		k_tv_hypertension_normal_data = (TextView) findViewById(R.id.k_tv_hypertension_normal_data);		//最近一周录入数据情况
		btnScore = (TextView) findViewById(R.id.k_tv_hypertension_press_blood_health);			//测压、健康按钮
		btnScore.setText("快去测评吧");
		
		//图片
		drawable1 = getApplicationContext().getResources().getDrawable(R.drawable.k_shape_border_radius_base_circle_score);
		drawable2 = getApplicationContext().getResources().getDrawable(R.drawable.k_shape_border_radius_base_circle_score_zero);
		
		color1 = getApplicationContext().getResources().getColor(R.color.k_host_text_color_1);
		color2 = getApplicationContext().getResources().getColor(R.color.k_host_text_color_2);
		
		//数据库
		dbManager = new DBManager(getApplicationContext());
		healthDataUtil = new HealthDataUtil(getApplicationContext());
		
	}
	
	//请求数据
	private void myThread() {
		// Score work runs off the main thread and reaches the views only through the message sent
		// to mHandler at the end.
		new Thread(){
			public void run() {
				Message msg = Message.obtain();
				msg.what = 240;
				
				String userid;
				if(KApplication.getSharedApplication().isLogin()){
					userid = ""+LoginUtil.getCurrentUserId();
				}else{
					// A logged-out user is scored under the fixed id '-1000'.
					userid = "-1000";
				}
				SharedPreferences mSP = SharedPreferencesUtil.getTotalScore(getApplicationContext());
				
				//初始化BaseInfo
				scoreUtil = new ScoreUtil(context, userid);
				
				//基础分
				bScore = scoreUtil.getBaseScore();			
				// A computed base score of 0 falls back to the value saved under 'base_score_key',
				// or 0 if none was saved, so an earlier stored base score still counts.
				if(bScore == 0){
					bScore = mSP.getFloat("base_score_key", 0);
				}
				//血压分
				hScore = scoreUtil.getHealthScore();		
				
				//习惯分
				rbScore = scoreUtil.getHabitScore();
				
				// The total is the plain sum, for example 20 + 0 + 15 = 35; saveHighScore later
				// gets each value as a string by concatenation, so 20.0f becomes '20.0'.
				totalScore = bScore + hScore + rbScore;
				
				//更新share
				SharedPreferencesUtil.setTotalScore(getApplicationContext(), totalScore, bScore, hScore, rbScore);
				
				//更新数据库
				scoreUtil.saveHighScore(bScore+"", hScore+"", rbScore+"", totalScore+"");
				
				// Sent only after the preference and database writes, so initScore paints scores
				// that are already stored.
				mHandler.sendMessage(msg);
				
			}
			
		}.start();
		
	}
	
	
	/**
	 *  最近一周数据情况
	 *  评估分
	 */
	private void initHealthData() {
		//最近一周
		String startDate = DateUtil.CurLastWeekToStrng(1);
		// The window runs from DateUtil.CurLastWeekToStrng(1) to DateUtil.curTimeSubtrack(), and
		// the records are read from the database on the main thread.
		String endDate = DateUtil.curTimeSubtrack();
		
		// A logged-out user, or a null or empty result, leaves the summary text as the layout
		// defines it.
		if(KApplication.getSharedApplication().isLogin()){
			//查询最近一周数据情况。
			healthRecords = dbManager.findHealthRecords(""+LoginUtil.getCurrentUserId(), startDate, endDate);
			if(healthRecords != null && !healthRecords.isEmpty()){
				//查询列表数据集合
				healthDataTrack = healthDataUtil.geTrack(healthRecords);
				HealthRecord h = new HealthRecord();
				h.sbp_value = healthDataTrack.getAvgSbp();
				h.dbp_value = healthDataTrack.getAvgDbp();
				h.indicator =  KUtil.getBloodPressEvaluation(h.sbp_value, h.dbp_value)[0];
				// Shows the record count in the window and healthDataTrack.getNormalPos(), for
				// example '最近7天录入数据：5条;正常值:3条。'.
				k_tv_hypertension_normal_data.setText("最近7天录入数据："+ healthRecords.size() +"条;正常值:" + healthDataTrack.getNormalPos() +"条。");		//数据长度
			}
		}
		
	}
	
	/**
	 * The text buttons under each score always navigate, opening the list or data screen when that
	 * score is above zero and the add screen otherwise; the score rows navigate only when their
	 * score is above zero and do nothing at 0.
	 */
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.k_hypertension_header_return:			//返回
			// Back opens HypertensionHosActivity as a new screen instead of finishing this one.
			startActivity(new Intent(HealthScoreActivity.this, HypertensionHosActivity.class));
			break;
		case R.id.btn_score_detatil:					//评分规则按钮
			startActivity(new Intent(this, HealthScoreDetailAcitivty.class));
			break;
			
			//按钮
		case R.id.add_base_info:
			startActivity(new Intent(HealthScoreActivity.this, RiskModelActivity.class));
			break;
			
		case R.id.add_health_data:
			if(hScore > 0){
				BloodPressureActivity.track = 3;
				startActivity(new Intent(getApplicationContext(), HealthDataActivity.class));
			}else{
				startActivity(new Intent(HealthScoreActivity.this, AddBloodPressureActivity.class));
			}
			break;
			
		case R.id.add_habbit_info:
			if(rbScore > 0){
				habbitListReturn = 1;
				startActivity(new Intent(HealthScoreActivity.this, HabitListActivity.class));
			}else{
				startActivity(new Intent(HealthScoreActivity.this, AddHabitFirstActivity.class));
			}
			break;
			
			//列表
		case R.id.ll_base_score:
			if(bScore > 0){
				startActivity(new Intent(HealthScoreActivity.this, RiskModelActivity.class));
			}
			break;
			
		case R.id.ll_habbit_score:
			if(rbScore > 0){
				habbitListReturn = 1;
				startActivity(new Intent(HealthScoreActivity.this, HabitListActivity.class));
			}
			break;
			
		case R.id.ll_health_score:
			if(hScore > 0){
				BloodPressureActivity.track = 3;
				startActivity(new Intent(getApplicationContext(), HealthDataActivity.class));
			}
			break;
			
		default:
			break;
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
