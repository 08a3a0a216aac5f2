/*
 * Screen for recording one blood-pressure reading (systolic, diastolic, pulse, and optional
 * weight, date and time) for the logged-in user or one of their family members, or anonymously
 * when not logged in. Values are typed in one layout or picked in the other: picker results update
 * the `val_*` fields and labels through `onChoiceValueChanged`, `onDateSet` and `onTimeSet`, while
 * typed values are read only at save time. `getHealthRecord` validates everything and builds a
 * `HealthRecord`, and `saveMeasResult` then stores it. A logged-in user with network has it posted
 * on a worker thread, with the reply passed to `handler`, which writes the local row. Otherwise it
 * goes straight to the local database through `DBManager`. `onResume` decides between adding a new
 * reading and editing an existing one, based on the bundle it receives.
 */
package cn.caltania.hypertension.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.choice.ChoiceDialogActivity;
import cn.caltania.hypertension.activity.choice.ChoiceValueChangedListener;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.healthdata.data.HealthDataUtil;
import cn.caltania.hypertension.util.DateUtil;
import cn.caltania.hypertension.util.DialogUtil;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;
import cn.caltania.hypertension.views.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**************************
 * 新增血压测量记录
 * 注意新增和查看详情或修改的区别
 *
 **************************/
@SuppressLint("HandlerLeak")
public class AddBloodPressureActivity extends CommonActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, ChoiceValueChangedListener {

	/**
	 * Log tag used with `Log.e` in this class.
	 */
	private String TAG = AddBloodPressureActivity.class.getSimpleName();
	private TextView tv_bp, tv_heartbeat,tv_import, tv_weight, tv_date, tv_time, btn_save;
	private EditText et_bp,et_dp, et_heartbeat, et_weight, et_note;
	
	/**
	 * Defaults that seed the picker dialogs. In select mode they are the values validated and
	 * saved unless the user picks others.
	 */
	private int val_bp_high = 120,val_bp_low= 80, val_ht = 75;	
	/**
	 * Zero means no weight. `getHealthRecord` copies the weight into the record only when it is
	 * above 5.
	 */
	private double val_weight = 0;
	
	private LinearLayout ll_input_mode_container, ll_select_mode_container;
	private LinearLayout ll_weight_container, ll_datetime_container, ll_user_select_container;
	
	private HealthRecord record;    // 一次血压测量的所有信息，包括所属用户id,测量数据和时间等
	/**
	 * The single `Calendar` behind the date and time labels. Pickers change its fields, and
	 * `getHealthRecord` formats it into `record_datetime` and compares it with the current time.
	 */
	private Calendar date_time;     // 测量的时间
	private ImageView k_header_im_return, iv_add_family_member;  // 返回键,添加成员图标
	private View iv_confirm; // 确定按钮
	/**
	 * Backs the member spinner. After `onResume`, index 0 always holds the current user's own
	 * entry.
	 */
	private List<FamilyDataBean> allFamilyUserList = new ArrayList<FamilyDataBean>();
	private Spinner sp_user; 					 // 如果已经登陆的显示家庭成员选择
	/**
	 * Re-read from preferences on every resume. It picks which of the two input layouts is visible
	 * and where `getHealthRecord` reads its values from.
	 */
	private boolean inputMode;					 // True:输入模式        False:选择模式
	/**
	 * Reset on every resume, and set only when the bundle names a non-negative local record id. It
	 * stops `setDefaultWeight` from overwriting the record's weight, and makes saving delete the
	 * old record first.
	 */
	private boolean isEditMode = false;			 // True: 编辑模式(从血压记录界面过来)  False:新增记录
	/**
	 * Starts as the current user's id, then is replaced by the bundle's id or the spinner choice.
	 * It is the key under which the last weight is read and stored.
	 */
	private String  familyId = null;			 // 指定的家庭成员id,默认为自己
	private DBManager mgr;
	private FamilyMemberAdapter familyAdapter;    // 家庭成员选择的adapter
	private FamilyDataBean generateFamilyMem;     // 当前选择的家庭成员或者本人	
	/**
	 * Set just before the worker thread starts, because `handler` reads it when the server reply
	 * arrives.
	 */
	private HealthRecord savingRecord;            // 正在提交到服务器的记录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.k_activity_add_blood_pressure);
		// `initViews` runs before `mgr` is created, which is harmless because only `onResume`
		// (called after `onCreate`) reads from `mgr`.
		initViews();
		mgr = new DBManager(this);
	}

	private void initViews() {
		ll_input_mode_container = (LinearLayout) findViewById(R.id.ll_input_mode_container);
		ll_select_mode_container = (LinearLayout) findViewById(R.id.ll_select_mode_container);
		et_bp = (EditText) findViewById(R.id.et_bp);
		et_dp = (EditText) findViewById(R.id.et_dp);
		et_heartbeat = (EditText) findViewById(R.id.et_heartbeat);
		et_weight = (EditText) findViewById(R.id.et_weight);

		ll_weight_container = (LinearLayout) findViewById(R.id.ll_weight_container);
		ll_datetime_container = (LinearLayout) findViewById(R.id.ll_datetime_container);
		ll_user_select_container = (LinearLayout) findViewById(R.id.ll_user_select_container);
		sp_user = (Spinner) findViewById(R.id.sp_user);
		
		tv_bp = (TextView) findViewById(R.id.tv_bp);
		tv_heartbeat = (TextView) findViewById(R.id.tv_heartbeat);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		et_note = (EditText) findViewById(R.id.et_note);
		btn_save = (TextView) findViewById(R.id.btn_save);
		tv_import = (TextView) findViewById(R.id.tv_import);
		k_header_im_return = (ImageView) findViewById(R.id.k_header_im_return);
		iv_confirm = findViewById(R.id.iv_confirm);
		iv_add_family_member = (ImageView) findViewById(R.id.iv_add_family_member);
		// Batch import is offered only to logged-in users.
		if (!KApplication.getSharedApplication().isLogin()) {
			tv_import.setVisibility(View.GONE);
		}

		
		// Every tappable view shares `onClick`, which dispatches on the view id.
		View[] views = new View[] {    
				tv_bp, tv_heartbeat, tv_weight, tv_date, tv_time, et_note, btn_save,  tv_import,
				iv_confirm,k_header_im_return,iv_add_family_member};
		
		for (View view : views) {
			view.setOnClickListener(this);
		}

		// The labels start at the current moment. `Calendar.MONTH` is zero-based, the same
		// convention `onDateSet` passes to `DateUtil.getDateString`.
		date_time = Calendar.getInstance(Locale.CHINA);
		date_time.setTime(new Date());
		
		tv_date.setText(DateUtil.getDateString(date_time.get(Calendar.YEAR),date_time.get(Calendar.MONTH), date_time.get(Calendar.DATE)));  
		tv_time.setText(DateUtil.getTimeString(date_time.get(Calendar.HOUR_OF_DAY), date_time.get(Calendar.MINUTE)));
		
		// The member spinner only makes sense for a logged-in user. When not logged in,
		// `getHealthRecord` uses family id -1000 instead.
		if (ifUserLogin()) {
			ll_user_select_container.setVisibility(View.VISIBLE);
		}else {
			ll_user_select_container.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reading this here rather than in `onCreate` means a mode change made on another screen
		// applies when the user comes back.
		inputMode = SharedPreferencesUtil.getPressureInputMode(this);
		if (inputMode) {
			ll_input_mode_container.setVisibility(View.VISIBLE);
			ll_select_mode_container.setVisibility(View.GONE);
		}else{
			ll_input_mode_container.setVisibility(View.GONE);
			ll_select_mode_container.setVisibility(View.VISIBLE);
		}
		
		// The member list is rebuilt on every resume, with the user inserted at index 0 as "我自己".
		// That entry is the default selection, unless the bundle below names another member.
		allFamilyUserList.clear();
		allFamilyUserList.addAll(KApplication.getSelf().getAllFamilyUserList());
		//添加默认项目
		FamilyDataBean mySelf = new FamilyDataBean();
		mySelf.setName("我自己");
		mySelf.setFid(LoginUtil.getCurrentUserId() + "");
		familyId = LoginUtil.getCurrentUserId() + "";
		// Inserted after `addAll`, so the user's own entry is always first and is the default
		// before any bundle overrides it.
		allFamilyUserList.add(0, mySelf);
		generateFamilyMem = mySelf;  //默认为自己
		// The adapter and listener are attached once. Later resumes only refresh the adapter,
		// because the list object it reads is the same one.
		if (familyAdapter == null) {
			familyAdapter = new FamilyMemberAdapter();
			sp_user.setAdapter(familyAdapter);
			sp_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Switching member changes `familyId` and loads that member's last saved
					// weight as the new default.
					generateFamilyMem = allFamilyUserList.get(position);
					familyId = generateFamilyMem.getFid();
					setDefaultWeight();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
		}else{
			familyAdapter.notifyDataSetChanged();
		}
		
		
		
		//从血压记录详情跳转过来则为编辑
		Intent intent = getIntent();
		// Cleared so that a resume without an edit bundle behaves as a new record.
		isEditMode = false;
		Bundle localBundle = intent.getBundleExtra("HYPERTENSION_FROM_BUDDLE");
		if (localBundle != null) {
			// The bundle's member id replaces the user's own id. It may be null, in which case the
			// selection loop below is skipped.
			familyId = localBundle.getString("HYPERTENSION_FAMILY_ID");
			String localId = localBundle.getString("from_health_local_id");
			// An empty or negative local id means a new reading for the given member.
			// `Integer.parseInt` throws on a non-numeric id.
			if (TextUtils.isEmpty(localId)==false && Integer.parseInt(localId)>=0) {
				//编辑血压记录
				record = mgr.getHealthRecordById(localId);
				isEditMode  = true;
			}
			
			// `setUI` only fills the fields when `record` is set, so for a new reading this call
			// changes nothing.
			setUI();
			//选中指定的familyId的
			if (TextUtils.isEmpty(familyId)==false&&allFamilyUserList!= null) {
				// Matches by numeric id through `getItemId`, so a `familyId` of "12" selects the
				// entry whose fid is "12". The loop does not stop at a match, so the last match
				// wins.
				for (int i=0;i<allFamilyUserList.size();i++) {
					if (familyAdapter.getItemId(i) == Long.parseLong(familyId)) {
						sp_user.setSelection(i);
						generateFamilyMem = allFamilyUserList.get(i);
					}
				}
			}
		}

		// The default weight is loaded only when the weight row is shown.
		if (SharedPreferencesUtil.getWeightSettings(this)) {
			ll_weight_container.setVisibility(View.VISIBLE);
			//如果是新增，设置默认体重
			setDefaultWeight();
		}else{
			ll_weight_container.setVisibility(View.GONE);
		}
		
		// `getHealthRecord` checks the same preference before it validates the measurement time.
		if (SharedPreferencesUtil.getRecordMeasureTime(this)) {
			ll_datetime_container.setVisibility(View.VISIBLE);
		}else {
			ll_datetime_container.setVisibility(View.GONE);
		}
		// Paired with `onActivityPause` in `onPause`.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}
		
	/** 以上次记录的体重作为默认体重 */
	private void setDefaultWeight() {
		
		// An edited record keeps the weight `setUI` loaded from it.
		if (isEditMode==true) {
			return;
		}
		
		//设置默认体重
		String weightStr = SharedPreferencesUtil.getLastWeight(AddBloodPressureActivity.this, familyId+"");
		if(!TextUtils.isEmpty(weightStr)){
			try {
				val_weight = Double.parseDouble(weightStr);			
			} catch (NumberFormatException e) {
				val_weight = 0;
			}
		}else{
			val_weight = 0;
		}
		
		// Only a positive stored weight is shown: "65.5" shows as "65.5 Kg" in the label and
		// "65.5" in the input. A missing, zero or unparsable value leaves both views as they were.
		if (val_weight > 0) {
			tv_weight.setText(val_weight + " Kg");
			et_weight.setText(val_weight + "");
		}
	}

	private void setUI() {
		/** 编辑模式 */
		if (record != null  ) {		  
			 val_bp_high = record.sbp_value;
			 val_bp_low = record.dbp_value;
			tv_bp.setText(val_bp_high +" / "+val_bp_low +" mmHg");//直接显示高低压
			tv_heartbeat.setText(record.pulse_value+ " 次");	
			val_ht = record.pulse_value;
			tv_time.setText(record.time);
			String record_time = DateUtil.getDateString2(record.date);
			tv_date.setText(record_time);
			// Copying the saved `record_datetime` into `date_time` keeps the original measurement
			// time unless the user changes it.
			date_time.setTime(DateUtil.getDateFromString2(record.record_datetime));
			if (record.weight >0) {
				val_weight = record.weight;
				tv_weight.setText(val_weight+" Kg");				
				et_weight.setText(val_weight + "");
			}
			et_bp.setText(val_bp_high + "");
			et_dp.setText(val_bp_low + "");
			et_heartbeat.setText(val_ht + "");
			et_note.setText(record.note+"");
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent(this, ChoiceDialogActivity.class);
		
		switch (id) {
		case R.id.k_header_im_return:
			onBackPressed();
			break;
	
		case R.id.tv_bp:
			// Picker type codes 1001 to 1005 (pressure, pulse, weight, date, time) are the same
			// numbers `onChoiceValueChanged` dispatches on. Pressure is passed as "120 / 80", the
			// form `splitDoubleValue` splits.
			showPickerDialog(1001, val_bp_high+" / "+val_bp_low+"");
			break;		
		case R.id.tv_heartbeat:
			showPickerDialog(1002, val_ht+"");

			break;
		case R.id.tv_weight:
		
			showPickerDialog(1003, val_weight+"");
			break;
		case R.id.tv_date:
			showPickerDialog(1004, tv_date.getText()+"");
			break;
		case R.id.tv_time:
		
			showPickerDialog(1005, tv_time.getText()+"");
			break;
		// Both save buttons take the same path and differ only in the analytics event.
		// `getHealthRecord` returns null after showing its own toast when validation fails.
		case R.id.iv_confirm:
			/*** 保存*******/
			HealthRecord measResult = getHealthRecord();
			if (measResult != null) {				
				saveMeasResult(measResult);
			}
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.INPUT_SAVE_RIGHT);
			break;
		case R.id.btn_save:
			/*** 保存*******/
			measResult = getHealthRecord();
			Log.e(TAG, "record:" + measResult);
			if (measResult != null) {	
				saveMeasResult(measResult);
			}
		
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.INPUT_SAVE);
			break;
		case R.id.tv_import:

			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.INPUT_IMPORT);
			Intent intent_import = new Intent(AddBloodPressureActivity.this,
					BatchImportActivity.class);
			String from_class_name = AddBloodPressureActivity.class.getName();
			intent_import.putExtra("from_page_qualified_class_name",
					from_class_name);
			startActivity(intent_import);

			break;
			
		// This screen finishes after starting the add-member screen, passing this class's name as
		// an extra.
		case R.id.iv_add_family_member:
			//添加家庭成员
			Intent addFamilyInent = new Intent(this, FamilyAddActivity.class);
			addFamilyInent.putExtra("from_page_qualified_class_name", AddBloodPressureActivity.class.getName());
			startActivity(addFamilyInent);
			finish();
			break;
		default:
			break;
		}
	}

	private HealthRecord getHealthRecord() {
		// Starts from a record built from `record`, which is only loaded in edit mode.
		HealthRecord measResult = new HealthRecord(record);
		boolean isNormal = true;
		String sbpV = tv_bp.getText().toString();
		// Holds the pulse label in select mode. In input mode it is replaced by the typed pulse.
		String dBPV = tv_heartbeat.getText().toString();
		String measureDate = tv_date.getText().toString();
		String measureTime = tv_time.getText().toString();
		String weight = tv_weight.getText().toString();
		
		//使用输入模式
		String sbpInput = et_bp.getText().toString();
		String sdpInput = et_dp.getText().toString();
		if (inputMode) {
			dBPV = et_heartbeat.getText().toString();
			weight = et_weight.getText().toString();
		}	
		
		/** 验证血压值是否合法 */
		if (!inputMode && TextUtils.isEmpty(sbpV)) {
			isNormal = false;
			Toast.makeText(this, "请选择血压值", Toast.LENGTH_SHORT).show();
		}else if (inputMode && TextUtils.isEmpty(sbpInput)) {
			isNormal = false;
			Toast.makeText(this, "请输入收缩压（高压）值", Toast.LENGTH_SHORT).show();
		}else if (inputMode && TextUtils.isEmpty(sdpInput)) {
			isNormal = false;
			Toast.makeText(this, "请输入舒张压（低压）值", Toast.LENGTH_SHORT).show();
		}else{
			
			if (inputMode) {
				val_bp_high = Integer.valueOf(sbpInput);
				val_bp_low = Integer.valueOf(sdpInput);
			}
			
			// Each failed check shows its own toast and clears `isNormal`, so several toasts can
			// appear at once. Accepted ranges are systolic 41 to 256 and diastolic 40 to 255, with
			// diastolic below systolic: 130/85 passes, 90/95 fails.
			if (val_bp_low >= val_bp_high) {
				isNormal = false;
				Toast.makeText(this, "高压值应大于低压值！", Toast.LENGTH_SHORT).show();
				KLog.p("高压值应大于低压值");
			}
			
			if (val_bp_high > 256) {
				isNormal = false;
				Toast.makeText(this, "你输入的收缩压数值太高了！", Toast.LENGTH_SHORT).show();
			}
			
			if (val_bp_low > 255) {
				isNormal = false;
				Toast.makeText(this, "你输入的舒张压数值太高了！", Toast.LENGTH_SHORT).show();
			}
			
			if (val_bp_low < 40) {
				isNormal = false;
				Toast.makeText(this, "你输入的舒张压数值太低了！", Toast.LENGTH_SHORT).show();
			}
			
			if (val_bp_high < 41) {
				isNormal = false;
				Toast.makeText(this, "你输入的收缩压数值太低了！", Toast.LENGTH_SHORT).show();
			}
		}
		
		
		/** 验证心率是否合法 */
		if (!inputMode && TextUtils.isEmpty(dBPV)) {
			isNormal = false;
			Toast.makeText(this, "请选择心率值", Toast.LENGTH_SHORT).show();
		}else if (inputMode && TextUtils.isEmpty(dBPV)) {
			isNormal = false;
			Toast.makeText(this, "请输入心率值", Toast.LENGTH_SHORT).show();
		} else {
			if (inputMode) {
				val_ht = Integer.valueOf(dBPV);				
			}
			// Pulse must lie between 10 and 200 inclusive.
			if (val_ht > 200) {
				isNormal = false;
				Toast.makeText(this, "你输入的心率数值太高了！", Toast.LENGTH_SHORT).show();			
			}
			if (val_ht <10) {
				isNormal = false;
				Toast.makeText(this, "你输入的心率数值太低了！", Toast.LENGTH_SHORT).show();			
			}
		}
		
		
		/** 测量时间 必须早于当前时间 */
		if (SharedPreferencesUtil.getRecordMeasureTime(this)
				&& (TextUtils.isEmpty(measureDate) || TextUtils.isEmpty(measureTime))) {
			isNormal = false;
			Toast.makeText(this, "请选择测量时间", Toast.LENGTH_SHORT).show();
		}else if (SharedPreferencesUtil.getRecordMeasureTime(this)
				&& Calendar.getInstance().before(date_time)) {
			isNormal = false;
			Toast.makeText(this, "测量时间必须在当前时间之前", Toast.LENGTH_SHORT).show();
		}
		
		// A non-empty weight must lie between 20 and 200. An empty one is stored as 0, which the
		// check at the end of this method treats as no weight.
		if (!TextUtils.isEmpty(weight)) {
			if (inputMode) {
				weight.replace(" Kg", "");
				val_weight = Double.valueOf(weight);
			}
			if (val_weight > 200) {
				isNormal = false;
			     Toast.makeText(context, " 主人，你没这么重吧！！", Toast.LENGTH_LONG).show();
			}else if(val_weight <20){
				isNormal = false;
				 Toast.makeText(context, " 主人，小盆友都比你重啦吧！", Toast.LENGTH_LONG).show();
			}
		}else{
			val_weight = 0;
		}
		if (isNormal) {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			// Elements 0 and 2 of the array returned by `KUtil.getBloodPressEvaluation` become
			// `indicator` and `evaluation`.
			int[] checkIimits = KUtil.getBloodPressEvaluation(val_bp_high,
					val_bp_low);			
			measResult.indicator = checkIimits[0];
			measResult.evaluation = checkIimits[2];		
			measResult.pulse_value = val_ht;
			measResult.sbp_value = val_bp_high;
			measResult.dbp_value = val_bp_low;
			// Formatted from `date_time` as "yyyy-MM-dd HH:mm:ss", including whatever seconds
			// `date_time` holds.
			measResult.record_datetime = sdf.format(date_time.getTime());
			measResult.measureType="1";
			// Difference of the two pressures: for 130/85, `pp` is 45.
			measResult.pp = val_bp_high-val_bp_low;
			// At 5 or below, the record keeps whatever weight it was built with.
			if (val_weight>5) {
				measResult.weight = val_weight;
			}

			// A chosen member other than the user gets that member's fid. The user's own entry, or
			// an empty fid, gets the current user id, and a logged-out save gets -1000.
			if (ifUserLogin()) {
				if (TextUtils.isEmpty(generateFamilyMem.getFid())==false && !generateFamilyMem.getFid()
						.equals(LoginUtil.getCurrentUserId() + "")) {
					
					measResult.family_id = Integer.valueOf(generateFamilyMem.getFid());
				} else {
					measResult.family_id = LoginUtil.getCurrentUserId();
				}
				
			} else {
				measResult.family_id = -1000;
			}
			
			measResult.note = et_note.getText() + "";
			
		} else {
			return null;
		}
		return measResult;
	}

	private void saveMeasResult(final HealthRecord measResult) {

		// There are three outcomes. Logged in with network, the record is posted on a worker
		// thread and `handler` stores it. Logged in without network, or logged out, it is stored
		// locally at once with `isUpload` 0.
		if (ifUserLogin()) {
			
			/** 已登录 保存服务器 */
			boolean isNetWork = NetUtils.getNetworkIsAvailable(this);
			// Form fields sent to the server, built from the validated record.
			final HashMap<String, String> params = new HashMap<String, String>();

		
			params.put("familyID", String.valueOf(measResult.family_id));
			params.put("note", String.valueOf(measResult.note));			
			params.put("sbp", String.valueOf(measResult.sbp_value));
			params.put("dbp", String.valueOf(measResult.dbp_value));
			params.put("pulse", String.valueOf(measResult.pulse_value));
			params.put("mobile", measResult.mobile);			
			params.put("measureTime", measResult.record_datetime);
			params.put("measureType", measResult.measureType);
			params.put("risk", String.valueOf(measResult.indicator));
			params.put("evaluationValue", String.valueOf(measResult.evaluation));
			params.put("weight", String.valueOf(measResult.weight));
			Log.e(TAG, "KApplication.userType:"+KApplication.userType);
			// For user type 40, the token and openid are added only when both are non-empty. Any
			// exception is printed and ignored so that saving goes ahead without them.
			if(KApplication.userType==40){
				try {
					LoginUser loginUser = SharedPreferencesUtil.getLoginUser(this);
					if(loginUser!=null){
						String openId = loginUser.openId ;
						String accessToken = loginUser.access_token ;
						if(openId!=null&&!openId.isEmpty()&&accessToken!=null&&!accessToken.isEmpty()){
							params.put("access_token",accessToken);
							params.put("oauth_consumer_key","YOUR_QQ_APP_ID");
							params.put("openid",openId);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			KLog.e("最后要保存的测量结果是----：-- " + measResult.toString());

			/** 先去判断网络是否正常*** **/
			if (isNetWork) {

				// Must be assigned before the thread starts, because `handler` stores this object
				// when the reply arrives.
				savingRecord = measResult;
				showProgress(getResources().getString(R.string.saving_msg));
				// Network calls run off the main thread. Results come back as messages to
				// `handler`, which was created with the activity on the main thread.
				new Thread() {
					public void run() {

						String user_manageURL = null; // 保存的url

						
						if (isEditMode) {
							
							// An edit becomes delete-then-add. When the record has a server id,
							// the server copy is deleted first. If that fails, message 100020 ends
							// the save with the local row untouched.
							if (measResult.hId != -1) {
								HealthDataUtil util = new HealthDataUtil(AddBloodPressureActivity.this);
								JSONObject jsonResult = util.jsonDeleteHealth(measResult.hId, Integer.parseInt(measResult.measureType));
								Log.e(TAG, "修改记录,删除服务器记录:"+jsonResult);
								if (NetUtils.isSuccessful(jsonResult)) {
									mgr.deleteItemRecord(measResult.id + "");
								}else{
									handler.sendEmptyMessage(100020);
									return;
								}
							} else {
								//删除本地记录
								mgr.deleteItemRecord(measResult.id + "");
							}

							String mdeditURL = NetUtils.getServiceUrl(AddBloodPressureActivity.this, R.string.add_health_check_url2)
									+ NetUtils.getToken();
							JSONObject resultInfo = KUtil.saveHealthRecord(
									mdeditURL, params);
							
							
							// The last weight is saved before the reply is checked, so it is kept
							// even if the upload fails. A stored 0.0 is ignored later by
							// `setDefaultWeight`.
							if (measResult.weight >= 0) {
								SharedPreferencesUtil
										.saveLastWeight(AddBloodPressureActivity.this,
												measResult.weight + "", familyId);
							}
							
							Message message = new Message();							
							KLog.e("333----save  返回resultInfo: " + resultInfo);
							// Error code 0 gives message 2102 carrying the server id, 1 gives
							// 2120, and any other code gives 2103.
							int errorCode = JsonUtil.getIntValueInJSON(resultInfo, "errorCode");
							int healthId = 0;
							if (errorCode == 0) {

								healthId = resultInfo.optInt("id");

								message.what = 2102;
								message.obj = healthId;
													
							} else {
								if (errorCode == 1) {
									message.what = 2120;
								} else {
									message.what = 2103;
								}

							}
							handler.sendMessage(message);
						} else {

							user_manageURL = NetUtils.getServiceUrl(AddBloodPressureActivity.this, R.string.add_health_check_url2)
									+ NetUtils.getToken();

							JSONObject resultInfo = KUtil.saveHealthRecord(
									user_manageURL, params);
							
							
							if (measResult.weight >= 0) {
								SharedPreferencesUtil
										.saveLastWeight(AddBloodPressureActivity.this,
												measResult.weight + "", familyId);
							}
							
							Message message = new Message();
							KLog.e("333----save  返回resultInfo: " + resultInfo);
							int errorCode = JsonUtil.getIntValueInJSON(resultInfo, "errorCode");
							int healthId = 0;
							if (errorCode == 0) {

								healthId = resultInfo.optInt("id");

								message.what = 2102;
								message.obj = healthId;
								
							} else {
								if (errorCode == 1) {
									message.what = 2120;
								} else {
									message.what = 2103;
								}

							}

							handler.sendMessage(message);
						}
					};

				}.start();

			} else {
				// Without network the record goes straight to the local database, marked as not
				// uploaded.
				measResult.isUpload = 0;
				mgr.insertHealthRecord(measResult);
				KUtil.showToast(this, "云端保存不成功，已保存在本地");
				onBackPressed();
			}

			
		} else {
			/** 未登录 保存本地 */
			measResult.isUpload = 0;
			mgr.insertHealthRecord(measResult);
			KUtil.showToast(this, "保存成功");
			onBackPressed();
		}

	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Every reply uses the record that was sent to the server, so the local row matches
			// what was submitted.
			HealthRecord hrm = savingRecord;
			// Every case closes the progress dialog. Case 100020 stays on the screen so the user
			// can retry. The other cases store the record locally, with `isUpload` 1 only on 2102,
			// and leave the screen.
			switch (msg.what) {

			case 100020:
				closeProgressDialog();
				Toast.makeText(AddBloodPressureActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
				break;

			case 2102:
				closeProgressDialog();

				hrm.isUpload = 1;
				// `msg.obj` is the boxed `int` read with `optInt`.
				hrm.hId = (Integer) msg.obj;
				mgr.insertHealthRecord(hrm);
				KUtil.showToast(AddBloodPressureActivity.this, R.string.save_record_successful_msg);
				onBackPressed();
				break;
			case 2103:
				closeProgressDialog();
				hrm.isUpload = 0;
				mgr.insertHealthRecord(hrm);
				KUtil.showToast(AddBloodPressureActivity.this, "云端保存不成功,测量数据已暂时保存在本地!");
				onBackPressed();
				break;
			case 2120:
				closeProgressDialog();
				hrm.isUpload = 0;
				mgr.insertHealthRecord(hrm);
				KUtil.showToast(AddBloodPressureActivity.this, "用户登录状态失效,测量数据已保存在本地,重启应用后会上传数据！");
				onBackPressed();
				break;

			default:
				break;
			}

		};
	};
	
	/**
	 * 显示选择控件
	 * 
	 * @param pickerType
	 *            控件类型
	 * @param tip
	 *            控件默认选中的内容
	 */
	private void showActivityForResult(int pickerType, String tip) {
		// The request code equals the picker type. `onActivityResult` forwards the result code as
		// the `type` argument, so the chooser must return the picker type as its result code.
		Intent intent = new Intent(this, ChoiceDialogActivity.class);
		intent.putExtra("PickerNumberType", pickerType);
		intent.putExtra("PickerNumberValue", tip);
		startActivityForResult(intent, pickerType);
	}

	private void showPickerDialog(int type, String selectStr) {
			// Builds the same extras as `showActivityForResult` but shows the picker as a dialog
			// on this screen instead of starting an activity.
			Intent intent = new Intent();
			intent.putExtra("PickerNumberType", type);
			intent.putExtra("PickerNumberValue", selectStr);
			Dialog dlg = DialogUtil.showPicker(this, this, intent);
			dlg.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The label and `date_time` are updated together. `monthOfYear` is zero-based, as
		// `Calendar.MONTH` expects.
		tv_date.setText(DateUtil.getDateString(year, monthOfYear, dayOfMonth));
		setDate(year, monthOfYear, dayOfMonth);
		KLog.p("设置日期:" + year + "-" + monthOfYear + "-" + dayOfMonth);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Only the hour and minute change. The date part of `date_time` stays as it was.
		tv_time.setText(DateUtil.getTimeString(hourOfDay, minute));
		setTime(hourOfDay, minute);
		KLog.p("设置时间:" + hourOfDay + ":" + minute);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// The result code, not the request code, selects the case in `onChoiceValueChanged`.
		onChoiceValueChanged(requestCode, resultCode, data);
	}

	@Override
	public void onChoiceValueChanged(int requestCode, int type, Intent data) {
		// A cancelled picker returns no data, and an empty value is ignored, so the previous
		// values remain.
		if (data == null) {
			return;
		}

		String val = data
				.getStringExtra("PickerSelectValue");
		KLog.p("获取到Val:" + val);
		if (!TextUtils.isEmpty(val)) {
			switch (type) {
			case 1001:							
				tv_bp.setText(val+" mmHg");
				// "120 / 80" splits into 120 and 80. The label gets " mmHg" appended, matching the
				// form `setUI` writes.
				int[] data_bp = splitDoubleValue(" / ", val);
				val_bp_high = data_bp[0];
				val_bp_low = data_bp[1];
				break;

			case 1002:
				tv_heartbeat.setText(val + " 次");
				val_ht = parseIntValue(val);
				break;

			case 1003:
				tv_weight.setText(val + " Kg");				
				 // Weight from the picker becomes `val_weight`, which `getHealthRecord`
				 // range-checks in select mode.
				 val_weight = parseDoubleValue(val);
				break;
	
			case 1004:
				tv_date.setText(val);
				// The label text is parsed back by `DateUtil` so that `date_time` follows it.
				setDate(val);
				break;

			case 1005:
				tv_time.setText(val);
				setTime(val);
				break;			

			default:
				break;
			}
		}

	}

	/** 将血压按照约定的分割方式分割成整数  */
	private int[] splitDoubleValue(String splitter,String originalValue) {
		// With fewer than two parts the result stays {0, 0}: "120/80" without the spaces yields
		// {0, 0}. A non-numeric part makes `parseIntValue` throw.
		int[] values = { 0, 0 };
		if (TextUtils.isEmpty(originalValue)) {
			return values;
		}
		String[] strings = originalValue.split(splitter);
		if (strings != null && strings.length >= 2) {
			values[0] = parseIntValue(strings[0]);
			values[1] = parseIntValue(strings[1]);
		}
		return values;
	}

	private int parseIntValue(String originalValue) {

		// Empty input gives -1. Non-numeric input throws `NumberFormatException`.
		if (TextUtils.isEmpty(originalValue)) {
			return -1;
		}
		return Integer.parseInt(originalValue);
	}

	private double parseDoubleValue(String originalValue) {

		// Empty input gives -1, which fails the weight range check if saved.
		if (TextUtils.isEmpty(originalValue)) {
			return -1;
		}
		return Double.parseDouble(originalValue);
	}

	private void setTime(int hourOfDay, int minute) {
		// Seconds and milliseconds keep their earlier values and are included in
		// `record_datetime`.
		date_time.set(Calendar.HOUR_OF_DAY, hourOfDay);
		date_time.set(Calendar.MINUTE, minute);
	}

	private void setDate(int year, int monthOfYear, int dayOfMonth) {
		date_time.set(Calendar.YEAR, year);
		date_time.set(Calendar.MONTH, monthOfYear);
		date_time.set(Calendar.DATE, dayOfMonth);
	}

	private void setTime(String val) {
		// Only the hour and minute of the parsed time are copied, so the date chosen earlier is
		// kept.
		Date tempDate = DateUtil.getTimeFromString(val);  //时和分
		Calendar temp_date_time = Calendar.getInstance();
		temp_date_time.setTime(tempDate);
		setTime(temp_date_time.get(Calendar.HOUR_OF_DAY),
				temp_date_time.get(Calendar.MINUTE));
		KLog.p("Current DateTime:" + date_time.toString());
	}

	private void setDate(String val) {
		// Only year, month and day of the parsed date are copied, so the time of day chosen
		// earlier is kept.
		Date tempDate = DateUtil.getDateFromString(val);
		Calendar temp_date_time = Calendar.getInstance();
		temp_date_time.setTime(tempDate);
		setDate(temp_date_time.get(Calendar.YEAR),
				temp_date_time.get(Calendar.MONTH),
				temp_date_time.get(Calendar.DATE));
		KLog.p("Current DateTime:" + date_time.toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics session opened in `onResume`.
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
	
	
	
	/**
	 * Spinner adapter over `allFamilyUserList`, so changes to that list show after
	 * `notifyDataSetChanged`.
	 */
	private class FamilyMemberAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return allFamilyUserList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return allFamilyUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			// The id is the member's fid parsed as a `long`, so every fid must be numeric.
			// `onResume` compares against this value to select a member.
			return Long.parseLong(allFamilyUserList.get(position).getFid());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Reuses the recycled row when given one and inflates only when none is available. The
			// head image loads with `k_head` as the fallback drawable.
			if (convertView==null) {
				convertView = View.inflate(AddBloodPressureActivity.this, R.layout.k_family_member_spinner_item, null);
			}
			RoundImageView imageView = (RoundImageView) convertView.findViewById(R.id.riv_head);
			TextView textView = (TextView) convertView.findViewById(R.id.tv_username);
			FamilyDataBean item = allFamilyUserList.get(position);
			ImageLoaderUtil.getImageLoader(item.getHeadImg(), imageView, R.drawable.k_head);
			textView.setText(item.getName());
			
			return convertView;
		}
		
		
	}
}
