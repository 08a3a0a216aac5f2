/*
 * Runs a step-by-step risk questionnaire. It collects name, age, sex, smoking, diabetes, height,
 * weight, cholesterol, systolic and diastolic pressure and heart rate into a BaseInfo, then shows
 * the result of ScoreModel.get10YearICVD as a percentage with a low, medium or high band. The Page
 * field records which of five panels is visible: the next buttons validate and advance it, and the
 * back arrow reverses it. Fields are prefilled from the logged-in profile and last week's pressure
 * averages, and text watchers keep the parsed numbers and the live BMI in step with the inputs. On
 * confirm, a worker thread stores the record in the local database, posts it to the server, and
 * closes the screen when the server reports errorCode 0.
 */
package cn.caltania.hypertension.pressuretools;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.presurereport.CalculateHealthTableUtil;
import cn.caltania.hypertension.activity.presurereport.bean.PressureTable;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.toolsbean.RiskJudgeBean;
import cn.caltania.hypertension.pressuretools.toolsutils.Riskcenter;
import cn.caltania.hypertension.score.BaseInfo;
import cn.caltania.hypertension.score.ScoreModel;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every button, toggle and the back arrow registered in
 * initview, so all navigation goes through one onClick switch.
 */
public class RiskModelActivity extends CommonActivity implements
	View.OnClickListener {
    private TextView but_risk_woman, but_risk_man, but_risksomk_no,
            but_risksomk_yes, but_riskmellitus_no, but_riskmellitus_yes;
    private LinearLayout button_risk_confirm;
    private EditText editText_risk_name, editText_risk_age, editText_risk_hight,
            editText_risk_sbp, editText_risk_dbp, editText_risk_hrt,
            editText_risk_wei, editText_risk_cholesterol;
    private TextView text_risk_bmi, text_risk_result;
    /**
     * These hold the parsed numbers from the inputs, with zero meaning nothing parsed yet. They
     * are written by the prefills, by the text watchers added in onResume and by juageDatafirst,
     * and setData then copies them into bainfo.
     */
    private int age = 0;
    private double hight = 0;
    private double wei = 0;
    private double cholesterol = 0;
    private int sbp = 0;
    private int dbp = 0;
    private int hrt = 0;
    private LinearLayout button_risk_start, button_risk_first,
            button_risk_second, button_risk_thr;// 四个下一步按钮（开始到提交各一个）
    private LinearLayout linearlayout_start, linearlayout_first,
            linearlayout_second, linearlayout_third, linearlayout_ensure;// start到第四步
    private RiskJudgeBean riskJudgeBean;// 数据类
    /**
     * Page 0 is the start panel, 1 to 3 are the three input steps, and 4 is the result panel;
     * judgePage, setData and juageDatafirst all switch on it.
     */
    private int Page = 0;
    private ImageView iv_risk_man_mark;
    private ImageView iv_risk_woman_mark;
    private ImageView iv_risk_smokey_mark;
    private ImageView iv_risk_smoken_mark;
    private ImageView iv_risk_mellitusy_mark;
    private ImageView iv_risk_mellitusn_mark;
    private ImageView imageView_backup;
    /**
     * Collects every answer: gender, isSmoke and hasDiabetes are set directly by the toggle
     * clicks, and the numeric fields are set by setData one step at a time.
     */
    private BaseInfo bainfo = null;
    private TextView text_null_get, text_resultsure_title;
    /**
     * Stays null until getMeandata runs; a null table makes the no-data notice visible.
     */
    private PressureTable table = null;
    private AbsoluteSizeSpan absoluteSizeSpan = null;
    /**
     * Built once in initview and read by the worker thread that posts the result.
     */
    private String saveResulturlString = "";
    private static final int SAVEFAIL = 101;
    private static final int NONETWORK = 102;
    private static final int SAVESUCCESS = 103;
    /**
     * Holds the score between the third next button, which computes and displays it, and the
     * confirm button, which stores it in bainfo.result, so the saved value is the one last shown.
     */
    private double data = 0.0d;
    /**
     * The pattern keeps at most one fraction digit and no required integer digit, so a BMI of
     * 22.857 is shown as 22.9.
     */
    private DecimalFormat df = new DecimalFormat(".#");
    private DBManager dManager = new DBManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.k_riskmodel_activity);
	// initview must run first because getMeandata writes into the pressure and heart-rate inputs
	// that initview looks up.
	initview();
	getMeandata();
    }

    private void initview() {

	String serverUrl = NetUtils.getServerUrl(this);
	String token = getToken();
	// getString substitutes the server URL into the save_risk_model resource, and the login token
	// is appended to the result; a null token appends nothing.
	saveResulturlString = String.format(getResources().getString(
		R.string.save_risk_model, serverUrl));
	saveResulturlString += token == null ? "" : token;

	// The second argument makes 14 a size in dip, so the hints keep the same physical size across
	// screen densities.
	absoluteSizeSpan = new AbsoluteSizeSpan(14, true);
	iv_risk_man_mark = (ImageView) findViewById(R.id.iv_risk_man_mark);
	iv_risk_woman_mark = (ImageView) findViewById(R.id.iv_risk_woman_mark);
	iv_risk_smokey_mark = (ImageView) findViewById(R.id.iv_risk_smokey_mark);
	iv_risk_smoken_mark = (ImageView) findViewById(R.id.iv_risk_smoken_mark);
	iv_risk_mellitusy_mark = (ImageView) findViewById(R.id.iv_risk_mellitusy_mark);
	iv_risk_mellitusn_mark = (ImageView) findViewById(R.id.iv_risk_mellitusn_mark);
	imageView_backup = (ImageView) findViewById(R.id.imageView_backup);
	imageView_backup.setOnClickListener(this);
	linearlayout_start = (LinearLayout) findViewById(R.id.linearlayout_start);
	linearlayout_first = (LinearLayout) findViewById(R.id.linearlayout_first);
	linearlayout_second = (LinearLayout) findViewById(R.id.linearlayout_second);
	// The third input step's panel comes from the linearlayout_submit view.
	linearlayout_third = (LinearLayout) findViewById(R.id.linearlayout_submit);
	linearlayout_ensure = (LinearLayout) findViewById(R.id.linearlayout_ensure);
	button_risk_start = (LinearLayout) findViewById(R.id.button_risk_start);
	button_risk_first = (LinearLayout) findViewById(R.id.button_risk_first);
	button_risk_second = (LinearLayout) findViewById(R.id.button_risk_second);
	button_risk_thr = (LinearLayout) findViewById(R.id.button_risk_thr);
	button_risk_confirm = (LinearLayout) findViewById(R.id.button_risk_confirm);
	button_risk_start.setOnClickListener(this);
	button_risk_first.setOnClickListener(this);
	button_risk_second.setOnClickListener(this);
	button_risk_thr.setOnClickListener(this);
	button_risk_confirm.setOnClickListener(this);
	editText_risk_name = (EditText) findViewById(R.id.editText_risk_name);

	editText_risk_age = (EditText) findViewById(R.id.editText_risk_age);

	editText_risk_hight = (EditText) findViewById(R.id.editText_risk_hight);
	editText_risk_wei = (EditText) findViewById(R.id.editText_risk_wei);
	editText_risk_cholesterol = (EditText) findViewById(R.id.editText_risk_cholesterol);
	editText_risk_sbp = (EditText) findViewById(R.id.editText_risk_sbp);
	editText_risk_dbp = (EditText) findViewById(R.id.editText_risk_dbp);
	editText_risk_hrt = (EditText) findViewById(R.id.editText_risk_hrt);
	// Step 2's empty check therefore passes without typing. No watcher is attached to this field,
	// so its number is only parsed by juageDatafirst on page 2.
	editText_risk_cholesterol.setText("5.2");// 默认值
	but_risk_woman = (TextView) findViewById(R.id.but_risk_woman);
	but_risk_man = (TextView) findViewById(R.id.but_risk_man);
	but_risksomk_no = (TextView) findViewById(R.id.but_risksomk_no);
	but_risksomk_yes = (TextView) findViewById(R.id.but_risksomk_yes);
	but_riskmellitus_no = (TextView) findViewById(R.id.but_riskmellitus_no);
	but_riskmellitus_yes = (TextView) findViewById(R.id.but_riskmellitus_yes);
	but_risk_man.setOnClickListener(this);
	but_risk_woman.setOnClickListener(this);
	but_risksomk_no.setOnClickListener(this);
	but_risksomk_yes.setOnClickListener(this);
	but_riskmellitus_no.setOnClickListener(this);
	but_riskmellitus_yes.setOnClickListener(this);
	text_risk_bmi = (TextView) findViewById(R.id.text_risk_bmi);
	text_risk_result = (TextView) findViewById(R.id.text_risk_result);
	text_null_get = (TextView) findViewById(R.id.text_null_get);
	text_resultsure_title = (TextView) findViewById(R.id.text_resultsure_title);
	// Must exist before getUser_2, which writes userId and gender into it.
	bainfo = new BaseInfo();
	// Hints are attached only to inputs that are blank at this moment, which is before getUser_2
	// and getMeandata fill any of them.
	injudgeEmpty(absoluteSizeSpan);
	getUser_2();
    }

    /** 功能:将登录用户的信息自动填写 **/
    private void getUser_2() {
	if (ifUserLogin()) {
	    LoginUser loginInfo = KApplication.getSelf().getLoginInfo();
	    String real_name = loginInfo.real_name;
	    int age = loginInfo.age;
	    int sex = loginInfo.sex;
	    int height = loginInfo.height;
	    int weight = loginInfo.weight;
	    int userId = loginInfo._id;
	    this.bainfo.userId = userId;
	    if (age != 0) {
		editText_risk_age.setText("" + age);
		this.age = age;
	    }
	    if (height != 0) {
		this.hight = height;
		editText_risk_hight.setText("" + height);
	    }
	    if (weight != 0) {
		this.wei = weight;
		editText_risk_wei.setText("" + weight);
	    }
	    editText_risk_name.setText(real_name);
	    // Puts the cursor after the prefilled name.
	    editText_risk_name.setSelection(real_name.length());
	    if (height != 0 && weight != 0) {
		double bmi = getBmiResult(height, weight);
		String format = df.format(bmi);
		text_risk_bmi.setText(format);
	    }
	    // Only sex values 0 and 1 change the toggles; any other value leaves both unselected and
	    // bainfo.gender unchanged.
	    injudgeeSex(sex);
	}
    }

    /**
     * 0 selects the woman option and 1 the man option, with the same colours, marks and
     * bainfo.gender values that the toggle clicks in onClick use.
     */
    private void injudgeeSex(int sex) {
	if (sex == 0) {
	    but_risk_woman
		    .setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_bg);
	    but_risk_man
		    .setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_not_selected_bg);
	    but_risk_woman.setTextColor(Color.WHITE);
	    but_risk_man.setTextColor(Color.BLACK);
	    iv_risk_man_mark.setVisibility(View.GONE);
	    iv_risk_woman_mark.setVisibility(View.VISIBLE);
	    this.bainfo.gender = 0;

	} else if (sex == 1) {
	    but_risk_man
		    .setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_bg);
	    but_risk_man.setTextColor(Color.WHITE);
	    but_risk_woman.setTextColor(Color.BLACK);
	    iv_risk_man_mark.setVisibility(View.VISIBLE);
	    iv_risk_woman_mark.setVisibility(View.GONE);
	    this.bainfo.gender = 1;
	}
    }

    /**
     * Each of the seven inputs that is blank after trimming gets its prompt as a hint. The size
     * span covers the whole prompt, so the hint renders at 14dip whatever the input's own text
     * size is.
     */
    private void injudgeEmpty(AbsoluteSizeSpan absoluteSizeSpan) {
	if (TextUtils.isEmpty(editText_risk_name.getText().toString().trim())) {
	    SpannableString ss = new SpannableString("请输入名称"); // 定义hint的值
	    ss.setSpan(absoluteSizeSpan, 0, ss.length(),
		    Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置hint的字体大小
	    editText_risk_name.setHint(new SpannedString(ss));
	}
	if (TextUtils.isEmpty(editText_risk_age.getText().toString().trim())) {
	    SpannableString ss = new SpannableString("请输入年龄"); // 定义hint的值
	    ss.setSpan(absoluteSizeSpan, 0, ss.length(),
		    Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置hint的字体大小
	    editText_risk_age.setHint(new SpannedString(ss));
	}
	if (TextUtils.isEmpty(editText_risk_hight.getText().toString().trim())) {
	    SpannableString ss = new SpannableString("请输入身高"); // 定义hint的值
	    ss.setSpan(absoluteSizeSpan, 0, ss.length(),
		    Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置hint的字体大小
	    editText_risk_hight.setHint(new SpannedString(ss));
	}
	if (TextUtils.isEmpty(editText_risk_wei.getText().toString().trim())) {
	    SpannableString ss = new SpannableString("请输入体重"); // 定义hint的值
	    ss.setSpan(absoluteSizeSpan, 0, ss.length(),
		    Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置hint的字体大小
	    editText_risk_wei.setHint(new SpannedString(ss));
	}
	if (TextUtils.isEmpty(editText_risk_sbp.getText().toString().trim())) {
	    SpannableString ss = new SpannableString("请输入收缩压"); // 定义hint的值
	    ss.setSpan(absoluteSizeSpan, 0, ss.length(),
		    Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置hint的字体大小
	    editText_risk_sbp.setHint(new SpannedString(ss));
	}
	if (TextUtils.isEmpty(editText_risk_dbp.getText().toString().trim())) {
	    SpannableString ss = new SpannableString("请输入舒张压"); // 定义hint的值
	    ss.setSpan(absoluteSizeSpan, 0, ss.length(),
		    Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置hint的字体大小
	    editText_risk_dbp.setHint(new SpannedString(ss));
	}
	if (TextUtils.isEmpty(editText_risk_hrt.getText().toString().trim())) {
	    SpannableString ss = new SpannableString("请输入心率"); // 定义hint的值
	    ss.setSpan(absoluteSizeSpan, 0, ss.length(),
		    Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置hint的字体大小
	    editText_risk_hrt.setHint(new SpannedString(ss));
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// Each toggle case gives the tapped option the selected background, white text and a visible
	// mark, gives its partner the unselected look, and writes the matching bainfo flag; nothing
	// later reads the view state back.
	case R.id.but_risk_woman:
		but_risk_woman
			.setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_bg);
		but_risk_man
			.setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_not_selected_bg);
		iv_risk_woman_mark.setVisibility(View.VISIBLE);
		iv_risk_man_mark.setVisibility(View.GONE);
		this.bainfo.gender = 0;
		but_risk_woman.setTextColor(Color.WHITE);
		but_risk_man.setTextColor(Color.BLACK);
		break;
	case R.id.but_risk_man:
		but_risk_man
			.setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_bg);
		but_risk_woman
			.setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_not_selected_bg);
		iv_risk_man_mark.setVisibility(View.VISIBLE);
		iv_risk_woman_mark.setVisibility(View.GONE);

		but_risk_man.setTextColor(Color.WHITE);
		this.bainfo.gender = 1;
		but_risk_woman.setTextColor(Color.BLACK);
		break;
	case R.id.but_risksomk_no:
		but_risksomk_no
			.setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_bg);
		but_risksomk_yes
			.setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_not_selected_bg);
		iv_risk_smoken_mark.setVisibility(View.VISIBLE);
		iv_risk_smokey_mark.setVisibility(View.GONE);
		but_risksomk_no.setTextColor(Color.WHITE);
		but_risksomk_yes.setTextColor(Color.BLACK);
		this.bainfo.isSmoke = false;
		break;
	case R.id.but_risksomk_yes:
		but_risksomk_yes
			.setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_bg);
		but_risksomk_no
			.setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_not_selected_bg);
		iv_risk_smokey_mark.setVisibility(View.VISIBLE);
		iv_risk_smoken_mark.setVisibility(View.GONE);
		but_risksomk_yes.setTextColor(Color.WHITE);
		but_risksomk_no.setTextColor(Color.BLACK);
		this.bainfo.isSmoke = true;
		break;
	case R.id.but_riskmellitus_no:
		but_riskmellitus_no
			.setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_bg);
		but_riskmellitus_yes
			.setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_not_selected_bg);
		iv_risk_mellitusn_mark.setVisibility(View.VISIBLE);
		iv_risk_mellitusy_mark.setVisibility(View.GONE);
		but_riskmellitus_no.setTextColor(Color.WHITE);
		but_riskmellitus_yes.setTextColor(Color.BLACK);
		this.bainfo.hasDiabetes = false;
		break;
	case R.id.but_riskmellitus_yes:
		but_riskmellitus_yes
			.setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_bg);
		but_riskmellitus_no
			.setBackgroundResource(R.drawable.k_shape_riskmodel_round_corner_not_selected_bg);
		iv_risk_mellitusy_mark.setVisibility(View.VISIBLE);
		iv_risk_mellitusn_mark.setVisibility(View.GONE);
		but_riskmellitus_yes.setTextColor(Color.WHITE);
		but_riskmellitus_no.setTextColor(Color.BLACK);
		this.bainfo.hasDiabetes = true;
		break;
	// Advancing from the start panel needs no validation and records an analytics event.
	case R.id.button_risk_start:
		Page = 1;
		Log.d("", "点击按钮开始");
		linearlayout_start.setVisibility(View.GONE);
		linearlayout_first.setVisibility(View.VISIBLE);
		KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.TOOL_ICVD_START);
		break;
	// Steps back one panel through judgePage, or closes the activity on the start panel.
	case R.id.imageView_backup:
		judgePage();
		break;
	case R.id.button_risk_first:
		// setData runs juageDatafirst, which shows the first error message, and copies this step
		// into bainfo. The same conditions are then tested again to decide whether to advance,
		// using the age kept by the age watcher; for example, age 200 fails because it is over
		// 150, so the panel stays.
		setData();
		if (TextUtils.isEmpty(editText_risk_name.getText())
			|| TextUtils.isEmpty(editText_risk_age.getText())
			|| this.age > 150 || this.age <= 0) {
		} else {
		    Page = 2;
		    linearlayout_first.setVisibility(View.GONE);
		    linearlayout_second.setVisibility(View.VISIBLE);
		}

		break;
	case R.id.button_risk_second:
		setData();
		// Height must be between 40 and 250 and weight between 20 and 200, both inclusive, and
		// checked against the numbers kept by the BMI watchers; a height of 39.5 keeps the user on
		// this step.
		if (TextUtils.isEmpty(editText_risk_hight.getText())
			|| TextUtils.isEmpty(editText_risk_wei.getText())
			|| TextUtils.isEmpty(editText_risk_cholesterol
				.getText()) || this.hight > 250
			|| this.hight < 40.0d || this.wei > 200
			|| this.wei < 20.0d) {

		} else {
		    Page = 3;
		    linearlayout_second.setVisibility(View.GONE);
		    linearlayout_third.setVisibility(View.VISIBLE);
		}
		break;
	case R.id.button_risk_thr:
		setData();
		// Both pressures must lie between 40 and 260 and heart rate between 40 and 200, inclusive.
		if (TextUtils.isEmpty(editText_risk_sbp.getText())
			|| TextUtils.isEmpty(editText_risk_dbp.getText())
			|| TextUtils.isEmpty(editText_risk_hrt.getText())
			|| this.sbp > 260 || this.sbp < 40 || this.dbp > 260
			|| this.dbp < 40 || this.hrt > 200 || this.hrt < 40) {
		} else {
		    Page = 4;
		    linearlayout_third.setVisibility(View.GONE);
		    linearlayout_ensure.setVisibility(View.VISIBLE);
		}

		// 计算风险等级
		data = ScoreModel.get10YearICVD(bainfo);

		// The score is computed and the event below is sent whether or not the checks above
		// passed; only the panel change depends on them. Bands: below 10 is low, 10 through 20
		// inclusive is medium, and above 20 is high, so 20.0 is medium and 20.01 is high.
		if (data < 10) {
		    text_resultsure_title.setText("低危风险");
		} else if (10 <= data && data <= 20) {
		    text_resultsure_title.setText("中危风险");
		} else if (data > 20) {
		    text_resultsure_title.setText("高危风险");
		}
		// The raw double is shown without df formatting, so 12.5 appears as "12.5%".
		text_risk_result.setText(data + "%");

		KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.TOOL_ICVD_SAVE);
		break;
	case R.id.button_risk_confirm:

		// Takes the score from the last tap of the third next button.
		bainfo.result = this.data;

		saveResultToSer(bainfo);
		break;
	default:
		break;
	}

    }

    /** 功能:根据标志位决定返回到哪个界面 **/
    private void judgePage() {
	switch (Page) {
	case 0:
		finish();
		break;
	case 1:
		Page = 0;
		linearlayout_start.setVisibility(View.VISIBLE);
		linearlayout_first.setVisibility(View.GONE);
		break;
	case 2:
		Page = 1;
		linearlayout_first.setVisibility(View.VISIBLE);
		linearlayout_second.setVisibility(View.GONE);
		break;

	case 3:
		Page = 2;
		linearlayout_second.setVisibility(View.VISIBLE);
		linearlayout_third.setVisibility(View.GONE);
		break;

	case 4:
		Page = 3;
		linearlayout_ensure.setVisibility(View.GONE);
		linearlayout_third.setVisibility(View.VISIBLE);
		break;
	default:
		break;
	}

    }

    // 跳转页面操作
    private void setData() {
	if (riskJudgeBean == null) {
	    riskJudgeBean = new RiskJudgeBean();
	}

	switch (Page) {

	case 1:
		juageDatafirst();
		// Comes after juageDatafirst because that call may re-parse age from the input text.
		this.bainfo.age = this.age;
		this.bainfo.textName = editText_risk_name.getText().toString().trim();
		break;
	case 2:
		juageDatafirst();
		this.bainfo.height = this.hight;
		this.bainfo.weight = this.wei;
		this.bainfo.cholesterol = this.cholesterol;
		break;
	case 3:
		juageDatafirst();
		this.bainfo.systolic = this.sbp;
		this.bainfo.diastole = this.dbp;
		this.bainfo.heartRate = this.hrt;
		break;
	}
    }

    /**
     * When any of the three weekly averages is nonzero, all three are written, so a zero average
     * appears as "0". The inputs are filled before onResume adds the watchers, so the numbers are
     * assigned here too. A table whose averages are all zero fills nothing and shows no notice.
     */
    private void getMeandata() {
	table = (new CalculateHealthTableUtil(this, null, null))
		.getPressureReportTable();
	if (table != null) {
	    if (table.lastweek_average_systolic != 0
		    || table.lastweek_average_diastolic != 0
		    || table.lastweek_average_heartrate != 0) {
		editText_risk_sbp.setText("" + table.lastweek_average_systolic);
		this.sbp = table.lastweek_average_systolic;
		editText_risk_dbp.setText("" + table.lastweek_average_diastolic);
		this.dbp = table.lastweek_average_diastolic;
		editText_risk_hrt.setText("" + table.lastweek_average_heartrate);
		this.hrt = table.lastweek_average_heartrate;
	    }
	} else {
	    text_null_get.setVisibility(View.VISIBLE);
	}
    }

    /*
     * 功能：在跳转到下一个界面得时候个异常状态return
     */
    private void juageDatafirst() {
	switch (Page) {
	case 1:
		if (TextUtils.isEmpty(editText_risk_name.getText())) {
		    Toast.makeText(this, "请输入名字", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(editText_risk_age.getText())) {
		    Toast.makeText(this, "请输入年龄", Toast.LENGTH_SHORT).show();
		} else if (this.age > 150) {
		    Toast.makeText(this, "年龄超过150了", Toast.LENGTH_SHORT).show();
		} else if (this.age < 0 || this.age == 0) {
		    Toast.makeText(this, "年龄小于0了", Toast.LENGTH_SHORT).show();
		} else {
		    this.age = stringToint(editText_risk_age);

		}
		break;
	case 2:
		if (TextUtils.isEmpty(editText_risk_hight.getText())) {
		    Toast.makeText(this, "请输入身高", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(editText_risk_wei.getText())) {
		    Toast.makeText(this, "请输入体重", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(editText_risk_cholesterol
			.getText())) {
		    Toast.makeText(this, "请输入胆固醇", Toast.LENGTH_SHORT).show();
		} else if (this.hight > 250) {
		    showToast("主人，身高超过250了");
		} else if (this.hight < 40) {
		    showToast("主人，身高低于40了");
		} else if (this.wei > 200) {
		    showToast("主人，体重超过200了");
		} else if (this.wei < 20) {
		    showToast("主人，体重低于20了");
		} else {
		    // The default cholesterol text "5.2" parses to 5.2.
		    this.hight = stringDouble(editText_risk_hight);
		    this.wei = stringDouble(editText_risk_wei);
		    this.cholesterol = stringDouble(editText_risk_cholesterol);
		}
		break;
	case 3:
		if (TextUtils.isEmpty(editText_risk_sbp.getText())) {
		    Toast.makeText(this, "请输入收缩压", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(editText_risk_dbp.getText())) {
		    Toast.makeText(this, "请输入舒张压", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(editText_risk_hrt.getText())) {
		    Toast.makeText(this, "请输入心率", Toast.LENGTH_SHORT).show();
		} else if (this.sbp > 260) {
		    showToast("主人，收缩压超过了260了");
		} else if (this.sbp < 40) {
		    showToast("主人，收缩压低于40了");
		} else if (this.dbp > 260) {
		    showToast("主人，舒张压超过了260了");
		} else if (this.dbp < 40) {
		    showToast("主人，舒张压低于40了");
		} else if (this.hrt > 200) {
		    showToast("主人，心率超过了200了");
		} else if (this.hrt < 40) {
		    showToast("主人，心率低于40了");
		} else {
		    this.sbp = stringToint(editText_risk_sbp);
		    this.dbp = stringToint(editText_risk_dbp);
		    this.hrt = stringToint(editText_risk_hrt);
		}
		break;
	// The result panel has nothing to validate.
	case 4:
		break;
	}
    }

    /**
     * Trims and parses as an int; empty text or a decimal such as "12.5" throws
     * NumberFormatException, so callers check for emptiness first.
     */
    private int stringToint(EditText editText) {
	String trim = editText.getText().toString().trim();
	return Integer.parseInt(trim);
    }

    /**
     * A lone "." throws here, which is why the BMI watchers skip that text.
     */
    private double stringDouble(EditText editText) {
	String trim = editText.getText().toString().trim();
	return Double.parseDouble(trim);
    }

    /**
     * The watchers are added here rather than in initview, so the prefills from onCreate do not
     * fire them.
     */
    @Override
    protected void onResume() {
	super.onResume();
	injudgesize(editText_risk_age);
	injudgesize(editText_risk_sbp);
	injudgesize(editText_risk_dbp);
	injudgesize(editText_risk_hrt);
	AnalyticsFactory.getAnalyser().onActivityResume(this);
	// Recomputes the BMI whenever height changes, as long as both height and weight are present.
	editText_risk_hight.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {

	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		// Keeps the cursor at the end of the trimmed text.
		editText_risk_hight.setSelection(s.toString().trim().length());
		if (!TextUtils.isEmpty(editText_risk_hight.getText())
			&& !TextUtils.isEmpty(editText_risk_wei.getText())) {

		    // A lone "." would make Double.parseDouble throw, so it is skipped until a digit
		    // follows; both fields are checked.
		    if (editText_risk_hight.getText().toString().trim().equals(".")
			    || editText_risk_wei.getText().toString().trim().equals(".")) {
			return;
		    }
		    hight = stringDouble(editText_risk_hight);
		    wei = stringDouble(editText_risk_wei);

		    // A zero height is skipped to avoid dividing by zero, and the BMI text keeps its
		    // previous value.
		    if (hight != 0) {
			double bmi = getBmiResult(hight, wei);
			String format = df.format(bmi);
			text_risk_bmi.setText(format);
		    }

		} else {
		    // Clears the BMI when either input is blank.
		    text_risk_bmi.setText("");
		}
	    }
	});
	// Mirrors the height watcher, except that a zero height clears the BMI text instead of leaving
	// it.
	editText_risk_wei.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {

	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		editText_risk_wei.setSelection(s.toString().trim().length());
		if (!TextUtils.isEmpty(editText_risk_hight.getText())
			&& !TextUtils.isEmpty(editText_risk_wei.getText())) {

		    if (editText_risk_hight.getText().toString().trim().equals(".")
			    || editText_risk_wei.getText().toString().trim().equals(".")) {
			return;
		    }
		    hight = stringDouble(editText_risk_hight);
		    wei = stringDouble(editText_risk_wei);
		    // Zero height clears the BMI rather than dividing by zero.
		    if (hight == 0) {
			text_risk_bmi.setText("");
		    } else {
			double bmi = getBmiResult(hight, wei);
			String format = df.format(bmi);
			text_risk_bmi.setText(format);
		    }

		} else {
		    text_risk_bmi.setText("");
		}
	    }
	});
    }

    /**
     * Keeps the int fields for age, systolic, diastolic and heart rate in step with their inputs;
     * the view id picks which field is written. Blank text writes nothing, so the previous number
     * remains after the input is cleared.
     */
    private void injudgesize(final EditText view) {
	view.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {

	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		view.setSelection(s.toString().trim().length());
		if (s.toString().trim().length() > 0) {
		    switch (view.getId()) {
		    case R.id.editText_risk_age:
			    // The text is first parsed as a double so that a value too large for an int, such
			    // as 99999999999, gives a message instead of making Integer.parseInt throw.
			    if (Double.parseDouble(s.toString().trim()) < Integer.MAX_VALUE) {
				age = Integer.parseInt(s.toString().trim());
			    } else {
				showToast("您的年龄也太大了吧，请重新输入");
				return;
			    }

			    break;
		    case R.id.editText_risk_sbp:
			    if (Double.parseDouble(s.toString().trim()) < Integer.MAX_VALUE) {

				sbp = Integer.parseInt(s.toString().trim());
			    } else {

				showToast("您的收缩压也太大了吧，请重新输入");
				return;

			    }

			    break;
		    case R.id.editText_risk_dbp:
			    if (Double.parseDouble(s.toString().trim()) < Integer.MAX_VALUE) {

				dbp = Integer.parseInt(s.toString().trim());

			    } else {
				showToast("您的舒张压也太大了吧，请重新输入");
				return;
			    }

			    break;
		    case R.id.editText_risk_hrt:
			    if (Double.parseDouble(s.toString().trim()) < Integer.MAX_VALUE) {

				hrt = Integer.parseInt(s.toString().trim());

			    } else {
				showToast("您的心率也太大了吧，请重新输入");
				return;
			    }

			    break;

		    default:
			    break;
		    }
		}

	    }
	});
    }

    /**
     * Network is checked before login, and each failure gets its own message. The database write
     * and the HTTP post run on a new thread so the click handler is not blocked.
     */
    @SuppressLint("HandlerLeak")
    private void saveResultToSer(final BaseInfo bainfo) {

	if (NetUtils.isConnect(this)) {
	    if (KApplication.getSharedApplication().isLogin()) {
		new Thread(new Runnable() {

		    @Override
		    public void run() {
			// The local record is stored before the post and is kept whatever the server answers.
			saveScoreModel(bainfo);
			JSONObject postToserver = Riskcenter.postToserver(
				bainfo, context, saveResulturlString);
			// A null response, or an errorCode other than 0, leaves the activity open without a
			// message.
			if (postToserver != null) {
			    try {
				int errorCode = postToserver
					.getInt("errorCode");
				if (errorCode == 0) {
				    finish();
				}

			    } catch (JSONException e) {
				e.printStackTrace();
			    }
			}
		    }
		}).start();

	    } else {
		Toast.makeText(getApplicationContext(), "未登录",
			Toast.LENGTH_SHORT).show();
	    }
	} else {
	    Toast.makeText(getApplicationContext(),
		    getResources().getString(R.string.neterror),
		    Toast.LENGTH_SHORT).show();
	}

    }

    /**
     * Stamps the save time. The existing record is deleted before the insert only when
     * queydateScoreModle returns a result above zero for this userId.
     */
    private void saveScoreModel(BaseInfo bainfo) {
	bainfo.queryDate = getCurrTime();
	if (dManager.queydateScoreModle(bainfo.userId).result > 0) {
	    dManager.deleteScoreModle(bainfo);
	}
	dManager.insertScoreModle(bainfo);

    }

    /**
     * A new formatter is made on each call; this runs on the worker thread, and SimpleDateFormat
     * instances are not safe to share across threads. The device's default time zone is used.
     */
    private String getCurrTime() {

	Date date = new Date();
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	String string = format.format(date);
	return string;
    }

    @Override
    protected void onPause() {
	super.onPause();
	// Pairs with the onActivityResume call in onResume.
	AnalyticsFactory.getAnalyser().onActivityPause(this);
    }

    /**
     * Height is in centimetres and weight in kilograms: weight / (height in metres)². For example,
     * 170 and 65 give 65 / 2.89 = 22.49. A zero height gives infinity, which the callers check for
     * first.
     */
    private double getBmiResult(double hight2, double wei2) {
	double bmi = wei2 / ((hight2 / 100) * (hight2 / 100));
	return bmi;
    }

}
