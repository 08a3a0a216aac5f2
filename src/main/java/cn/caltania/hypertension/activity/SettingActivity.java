/*
 * Settings screen with five toggles, each tied to one stored preference through
 * SharedPreferencesUtil. In onResume, setUIData reloads every toggle from its stored value. When a
 * toggle is tapped, onClick writes its new checked state straight back, so no separate save step
 * is needed. A reminder-type spinner is filled from the remind_type array but left disabled, and
 * the header's left button goes back.
 */
package cn.caltania.hypertension.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import cn.caltania.hypertension.HeaderViewTool;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

public class SettingActivity extends CommonActivity implements android.view.View.OnClickListener{
	private HeaderViewTool tool;
	private ToggleButton k_setting_weight;
	private ToggleButton k_setting_datetime;
	private ToggleButton k_setting_disturb;
	private ToggleButton k_setting_report_monthly;
	private ToggleButton k_setting_pressure_inputmode;
	private Spinner k_setting_type_remind;
	private EditText k_setting_email;

	private static final String TAG = SettingActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_settings);
		initViews();
	}

	private void initViews() {
		// Header titled 系统设置; onClick handles only its left button.
		tool=HeaderViewTool.getInstance(this, "系统设置", 0, this);
			k_setting_weight = (ToggleButton) findViewById(R.id.k_setting_weight);
		    k_setting_datetime = (ToggleButton) findViewById(R.id.k_setting_datetime);
		    k_setting_disturb = (ToggleButton) findViewById(R.id.k_setting_disturb);
		    k_setting_report_monthly = (ToggleButton) findViewById(R.id.k_setting_report_monthly);
		    k_setting_pressure_inputmode = (ToggleButton) findViewById(R.id.k_setting_pressure_inputmode);

			k_setting_type_remind = (Spinner) findViewById(R.id.k_setting_type_remind);
			// Spinner options come from the remind_type string array; the spinner is disabled
			// right after, so the user cannot change the choice.
			String [] classString = getResources().getStringArray(R.array.remind_type);
			ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,classString);
			k_setting_type_remind.setAdapter(classAdapter);
			k_setting_type_remind.setEnabled(false);
			k_setting_type_remind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					String nameString = parent.getItemAtPosition(position).toString();
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});

			// Every toggle sends its clicks to onClick; the null check skips any toggle missing
			// from the layout.
			View[] views = {k_setting_weight,k_setting_datetime,
					k_setting_report_monthly,k_setting_disturb,k_setting_pressure_inputmode};
			for (final View view : views) {
				if (view != null) {
					view.setOnClickListener(this);
				}
			}

	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// A ToggleButton has already flipped its checked state when the click arrives, so
		// isChecked() is the new value, and each branch stores true or false to match.
		if(id == R.id.k_setting_weight){//显示体重
			if(k_setting_weight.isChecked()){
				SharedPreferencesUtil.saveWeightSettings(SettingActivity.this,true);
			}else{
				SharedPreferencesUtil.saveWeightSettings(SettingActivity.this,false);
			}

		}else if(id == R.id.k_setting_datetime){
			if(k_setting_datetime.isChecked()){
				SharedPreferencesUtil.saveRecordMeasureTime(SettingActivity.this,true);
			}else{
				SharedPreferencesUtil.saveRecordMeasureTime(SettingActivity.this,false);
			}

		}else if(id == R.id.k_setting_disturb){
			if(k_setting_disturb.isChecked()){
				SharedPreferencesUtil.saveDontDisturb(SettingActivity.this,true);
			}else{
				SharedPreferencesUtil.saveDontDisturb(SettingActivity.this,false);
			}

		}else if(id == R.id.k_setting_report_monthly){
			if(k_setting_report_monthly.isChecked()){
				SharedPreferencesUtil.saveReportMonthly(SettingActivity.this,true);
			}else{
				SharedPreferencesUtil.saveReportMonthly(SettingActivity.this,false);
			}
		} else if(id == R.id.k_setting_pressure_inputmode){
			if(k_setting_pressure_inputmode.isChecked()){
				SharedPreferencesUtil.savePressureInputMode(SettingActivity.this,true);
			}else{
				SharedPreferencesUtil.savePressureInputMode(SettingActivity.this,false);
			}

		}else if(tool.isClickLeft(id)){
			onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
		// Reloading here rather than in onCreate refreshes the toggles each time the screen
		// returns to the foreground, picking up values changed elsewhere.
		setUIData();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
	
	/**
	 * Only sets checked states; setChecked does not fire the click listener, so loading values
	 * never writes them back.
	 */
	private void setUIData(){
		//月度报告
		k_setting_report_monthly.setChecked(SharedPreferencesUtil.getReportMonthly(this));
		//免打扰
		k_setting_disturb.setChecked(SharedPreferencesUtil.getDontDisturb(this));
		//表格显示测量时间
		k_setting_datetime.setChecked(SharedPreferencesUtil.getRecordMeasureTime(this));
		//表格显示体重
		k_setting_weight.setChecked(SharedPreferencesUtil.getWeightSettings(this));
		//血压测量录入方式
		k_setting_pressure_inputmode.setChecked(SharedPreferencesUtil.getPressureInputMode(this));
	}
}
