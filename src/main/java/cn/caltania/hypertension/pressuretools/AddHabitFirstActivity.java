/*
 * Runs a first-time habit picker. On the first launch it shows six toggles and records each
 * selection as a fixed code in a six-slot array. On save it joins the chosen codes into a
 * comma-separated string and passes it as the "ids" extra to AddHabitActivity. A shared preference
 * flag decides whether the picker appears at all: onCreate reads it through getRegister, and
 * onStop clears it, so once this screen has stopped, every later launch skips straight to
 * AddHabitActivity. The back button only closes the screen, and the custom link opens
 * AddHabitActivity with no selection.
 */
package cn.caltania.hypertension.pressuretools;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.pressuretools.toolsbean.HabitdetialBean;

import java.util.ArrayList;

public class AddHabitFirstActivity extends CommonActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	// 获取首次登陆
	private boolean first;
	// 定义sharedPreferences的名字
	public static final String PREFS_NAME = "MyPrefsFile";
	// 定义key
	public static final String FIRST_RUN = "first";
	// 返回按钮
	private ImageView imageView_back;
	// 保存按钮
	private TextView imageView_savefirstHabit;
	private ImageView k_habit_first_retaskselect;
	private ImageView k_habit_first_insistsselect;
	private ImageView k_habit_first_smokingselect;
	private ImageView k_habit_first_earlybedselect;
	private ImageView k_habit_first_abstinenceselect;
	private ImageView k_habit_first_movingselect;
	private TextView text_habit_custom;
	private ToggleButton text_habit_retask;
	private ToggleButton text_habit_insist;
	private ToggleButton text_habit_earlybed;
	private ToggleButton text_habit_smoking;
	private ToggleButton text_habit_abstinence;
	private ToggleButton text_habit_moving;
	private ArrayList<HabitdetialBean> addLis = null;// 用来存放选中的习惯
	private HabitdetialBean haBean;// 每次循环的一个习惯的实体
	/**
	 * One slot per toggle in fixed order (retask, insist, earlybed, smoking, abstinence, moving);
	 * a slot holds that toggle's code while checked and -1 while unchecked, and getType skips the
	 * -1 slots.
	 */
	private int[] arraId = { -1, -1, -1, -1, -1, -1 };// 当选中某一个时把他的value放进数组中
	/**
	 * Built by getType from arraId and sent to AddHabitActivity; it stays empty when nothing is
	 * checked.
	 */
	private String ids = "";// id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView; when the flag is already false it starts AddHabitActivity
		// and calls finish(), but finish() does not return from onCreate, so the layout and views
		// below are still set up.
		getRegister();
		setContentView(R.layout.k_addhabitfirst_activity);
		inItView();
	}

	/**
	 * 获取是否首次登陆
	 */
	public void getRegister() {
		// Mode 0 is private; a missing key defaults to true, so a fresh install counts as a first
		// run.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		first = settings.getBoolean(FIRST_RUN, true);
		if (!first) {
			startActivity(new Intent(AddHabitFirstActivity.this,
					AddHabitActivity.class));
			finish();
		}
	}

	/**
	 * 初始化控件
	 */
	private void inItView() {
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		k_habit_first_retaskselect = (ImageView) findViewById(R.id.k_habit_first_retaskselect);
		k_habit_first_insistsselect = (ImageView) findViewById(R.id.k_habit_first_insistselect);
		k_habit_first_smokingselect = (ImageView) findViewById(R.id.k_habit_first_smokingselect);
		k_habit_first_earlybedselect = (ImageView) findViewById(R.id.k_habit_first_earlybedselect);
		k_habit_first_abstinenceselect = (ImageView) findViewById(R.id.k_habit_first_abstinenceselect);
		k_habit_first_movingselect = (ImageView) findViewById(R.id.k_habit_first_movingselect);
		text_habit_custom = (TextView) findViewById(R.id.text_habit_custom);//自定义
		text_habit_retask = (ToggleButton) findViewById(R.id.text_habit_retask);
		text_habit_insist = (ToggleButton) findViewById(R.id.text_habit_insist);
		text_habit_earlybed = (ToggleButton) findViewById(R.id.text_habit_earlybed);
		text_habit_smoking = (ToggleButton) findViewById(R.id.text_habit_smoking);
		text_habit_abstinence = (ToggleButton) findViewById(R.id.text_habit_abstinence);
		text_habit_moving = (ToggleButton) findViewById(R.id.text_habit_moving);
		text_habit_retask.setOnCheckedChangeListener(this);
		text_habit_insist.setOnCheckedChangeListener(this);
		text_habit_earlybed.setOnCheckedChangeListener(this);
		text_habit_smoking.setOnCheckedChangeListener(this);
		text_habit_abstinence.setOnCheckedChangeListener(this);
		text_habit_moving.setOnCheckedChangeListener(this);
		imageView_savefirstHabit = (TextView) findViewById(R.id.imageView_savefirstHabit);
		imageView_savefirstHabit.setOnClickListener(this);
		text_habit_custom.setOnClickListener(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the picker as seen whenever the screen stops, whether the user saved, went back or
		// left the app; commit() writes synchronously, so the next getRegister reads false.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// 首次运行后标记为非首次
		if (first == true) {
			editor.putBoolean(FIRST_RUN, false);
		}

		// Commit the edits!
		editor.commit();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case reads the toggle's own isChecked(), which matches the isChecked argument, then
		// stores or clears its code in the matching arraId slot and switches the text colour and
		// check-mark image. The codes are 0, 6, 7, 8, 9 and 10 for slots 0 to 5.
		switch (buttonView.getId()) {
		case R.id.text_habit_retask:
			if (text_habit_retask.isChecked()) {
				arraId[0] = 0;
				text_habit_retask.setTextColor(Color.WHITE);
				k_habit_first_retaskselect.setVisibility(View.VISIBLE);
			} else {
				text_habit_retask.setTextColor(Color.BLACK);
				arraId[0] = -1;
				k_habit_first_retaskselect.setVisibility(View.GONE);
			}
			break;
		case R.id.text_habit_insist:
			// 坚持运动
			if (text_habit_insist.isChecked()) {
				arraId[1] = 6;
				text_habit_insist.setTextColor(Color.WHITE);
				k_habit_first_insistsselect.setVisibility(View.VISIBLE);
			} else {
				text_habit_insist.setTextColor(Color.BLACK);
				arraId[1] = -1;
				k_habit_first_insistsselect.setVisibility(View.GONE);
			}
			break;
		case R.id.text_habit_earlybed:
			if (text_habit_earlybed.isChecked()) {
				arraId[2] = 7;
				text_habit_earlybed.setTextColor(Color.WHITE);
				k_habit_first_earlybedselect.setVisibility(View.VISIBLE);
			} else {
				text_habit_earlybed.setTextColor(Color.BLACK);
				arraId[2] = -1;
				k_habit_first_earlybedselect.setVisibility(View.GONE);
			}
			break;
		case R.id.text_habit_smoking:
			// 拒绝吸烟
			if (text_habit_smoking.isChecked()) {
				arraId[3] = 8;
				text_habit_smoking.setTextColor(Color.WHITE);
				k_habit_first_smokingselect.setVisibility(View.VISIBLE);
			} else {
				text_habit_smoking.setTextColor(Color.BLACK);
				arraId[3] = -1;
				k_habit_first_smokingselect.setVisibility(View.GONE);
			}
			break;
		case R.id.text_habit_abstinence:
			// 拒绝饮酒
			if (text_habit_abstinence.isChecked()) {
				arraId[4] = 9;
				text_habit_abstinence.setTextColor(Color.WHITE);
				k_habit_first_abstinenceselect.setVisibility(View.VISIBLE);
			} else {
				text_habit_abstinence.setTextColor(Color.BLACK);
				arraId[4] = -1;
				k_habit_first_abstinenceselect.setVisibility(View.GONE);
			}
			break;
		case R.id.text_habit_moving:
			if (text_habit_moving.isChecked()) {
				arraId[5] = 10;
				text_habit_moving.setTextColor(Color.WHITE);
				k_habit_first_movingselect.setVisibility(View.VISIBLE);
			} else {
				text_habit_moving.setTextColor(Color.BLACK);
				arraId[5] = -1;
				k_habit_first_movingselect.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.imageView_savefirstHabit:// 保存该习惯
			// getType fills the ids field; its return value is not used here, and the field is
			// read directly below.
			getType();
			Intent intent = new Intent(AddHabitFirstActivity.this,
					AddHabitActivity.class);
			Bundle bundle = new Bundle();
			// AddHabitActivity receives the joined codes under the key "ids", for example "0,8"
			// when the first and fourth toggles are checked.
			bundle.putString("ids", ids);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		case R.id.text_habit_custom:// 自定义按钮
			// Opens the same screen without the ids extra, so no preset habits are passed.
			startActivity(new Intent(AddHabitFirstActivity.this,
					AddHabitActivity.class));
			finish();
			break;
		}
	}

	/**
	 * 获得他的type值 1.如果id！=-1 的时候保存进数组 for循环完后,字符串中去掉最后一个逗号 return 返回一个字符串
	 */
	private String getType() {
		// Appends each code that is not -1, followed by a comma, in slot order; with slots 0 and 3
		// checked this gives "0,8,".
		for (int i = 0; i < arraId.length; i++) {
			if (arraId[i] != -1) {
				ids += arraId[i] + ",";
			}
		}
		// Drops the trailing comma, turning "0,8," into "0,8"; an empty string is left as it is,
		// so nothing checked yields "".
		if (ids.length() != 0) {
			ids = ids.trim().substring(0, ids.length() - 1);
		}
		return ids;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reports the screen's resume and pause to the analytics service in step with the
		// lifecycle.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

}
