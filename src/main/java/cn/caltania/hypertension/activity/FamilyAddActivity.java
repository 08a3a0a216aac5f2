/*
 * Adds a family member. The screen collects a name, height, weight, birthday, gender and an
 * optional photo, checks them, then uploads them on a background thread. The result comes back
 * through mHandler. On success the member is saved to the local database, read back by its server
 * id and added to the application's family list. State is shared between steps through fields:
 * handlePhoto sets photo_path, the radio listener sets gender, calculateBMI sets bmi, and the
 * server reply sets mFid.
 */
package cn.caltania.hypertension.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.HeaderViewTool;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.views.RoundImageView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 添加成员
 */
public class FamilyAddActivity extends CommonActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener ,RadioGroup.OnCheckedChangeListener  {


	private TextView title;
	private View k_header_iv_return;
	private HeaderViewTool tool;

	private EditText et_name, et_height, et_weight;
	private RadioButton  btn_women, btn_man;
	private TextView  et_birthday;
	private Button  btn_save;
	private RoundImageView iv_user_head;
	private RadioGroup radioGroup;

	/**
	 * Save endpoint URL with the login token appended. A null token leaves the bare service URL.
	 */
	private String userInfoSaveUrl;
	private static final int HEAD_ICON_RADIUS = 2;
	private DBManager db_mgr;

	private NumberFormat nf = null;
	/**
	 * Written only as a side effect of calculateBMI, which getFamilyData calls only when height
	 * and weight are both positive. It stays 0 otherwise, and getUserInfo sends that 0.
	 */
	private int bmi;

	/**
	 * 0 for the women button and 1 for the man button, set in onCheckedChanged. It stays 0 until
	 * the radio selection changes.
	 */
	private int gender;
	private int age;

	/**
	 * Cache path of the picked photo, set by handlePhoto. It is uploaded with the form and stored
	 * as the head image. It stays null when no photo was chosen.
	 */
	private String photo_path = null;
	private HashMap<String, String> registerInfo = null;
	/**
	 * Member id returned by the server under "familyId". It is null until an upload succeeds, so
	 * getFamilyData leaves the fid unset before that.
	 */
	private String mFid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_add_family);

		String  token= getToken();
		db_mgr=new DBManager(this);
		userInfoSaveUrl = NetUtils.getServiceUrl(this,R.string.add_edit_user_murl);
		userInfoSaveUrl = userInfoSaveUrl + (token == null ? "" : token);

		tool = HeaderViewTool.getInstance(this, "添加成员", 0, this);
		et_name = (EditText) findViewById(R.id.et_name);
		et_height = (EditText) findViewById(R.id.et_height);
		et_weight = (EditText) findViewById(R.id.et_weight);
		btn_women = (RadioButton) findViewById(R.id.shake_radio_one1);
		btn_man = (RadioButton) findViewById(R.id.shake_radio_two1);

		et_birthday = (TextView) findViewById(R.id.et_birthday);
		iv_user_head = (RoundImageView) findViewById(R.id.iv_user_head);
		radioGroup =(RadioGroup)findViewById(R.id.radiogroup1);
		btn_save=(Button)findViewById(R.id.btn_save);

		// At most one fraction digit. Since bmi is an int, a BMI of 22 is formatted as "22".
		nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);

		et_birthday.setOnClickListener(this);
		iv_user_head.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Ignores a null bitmap. Otherwise it rounds the corners by HEAD_ICON_RADIUS (2 dip converted
	 * to pixels) and tags the view with the path when the path is non-empty.
	 */
	private void setUserHeadIcon(Bitmap bitmap, String img_path) {
		if (null == bitmap)
			return;
		bitmap = KUtil.getRoundedCornerBitmap(bitmap, dipToPx(HEAD_ICON_RADIUS));
		iv_user_head.setImageBitmap(bitmap);
		if (null != img_path && img_path.length() > 0) {
			iv_user_head.setTag(img_path);
		}
		iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Reads the returned bitmap from the "data" extra and saves it to the cache. It shows a
	 * compressed copy loaded from that file, falling back to the raw bitmap. photo_path changes
	 * only when a bitmap was present.
	 */
	private void handlePhoto(Intent data) {
		if (null != data) {
			Bundle extras = data.getExtras();
			KLog.d("extras is null?", (extras == null) + "");
			if (null == extras) {
				return;
			}

			Bitmap bitmap = extras.getParcelable("data");
			String imageFilepath = KUtil.saveBitmapToCacheByStream(bitmap,
					KUtil.getPhotoFileName());
			KLog.d("imageFilepath is null?",
					(imageFilepath == null) ? "imageFilepath is null"
							: "imageFilepath=" + imageFilepath);
			if (null != bitmap) {
				Bitmap mbd = KUtil.getCompressBitmap(imageFilepath, 2);
				if (null != mbd) {
					setUserHeadIcon(mbd, imageFilepath);
				} else {
					setUserHeadIcon(bitmap, imageFilepath);
				}
				photo_path = imageFilepath;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	/**
	 * Checks run in this order and the first failure shows a toast and stops: name non-empty,
	 * network, login, no local member with the same name, height 40 to 250, weight 20 to 200. An
	 * empty height or weight skips its range check. For example, 251 is rejected and 40 is
	 * accepted. Only a form passing every check shows progress and uploads.
	 */
	private void saveUserInfo() {
			//先判断名称是否存在
			if (et_name.getText().toString().length() > 0) {
				if (!NetUtils.isConnect(this)) {
					Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT).show();
					return ;
				}
				if (!KApplication.getSharedApplication().isLogin()) {
					Toast.makeText(this,R.string.k_auth_not_login, Toast.LENGTH_SHORT).show();
					return ;
				}
				int count = db_mgr.getFamilyByName(et_name.getText().toString());
				if (count > 0) {
					Toast.makeText(this, "该成员已存在", Toast.LENGTH_SHORT).show();
					return ;
				}
				String tall = "" + et_height.getText();
				String weight = "" + et_weight.getText();
				if (tall != null && !tall.isEmpty()) {
					if (Integer.parseInt(tall) > 250) {
						Toast.makeText(context, "主人，姚明也没这么高呢！", Toast.LENGTH_LONG).show();
						return ;
					} else if (Integer.parseInt(tall) < 40) {
						Toast.makeText(context, "主人，小盆友都比你高啦吧！", Toast.LENGTH_LONG).show();
						return ;
					}
				}

				if (weight != null && !weight.isEmpty()) {
					if (Integer.parseInt(weight) > 200) {
						Toast.makeText(context, " 主人，你没这么重吧！！", Toast.LENGTH_LONG).show();
						return ;
					} else if (Integer.parseInt(weight) < 20) {
						Toast.makeText(context, " 主人，小盆友都比你重啦吧！", Toast.LENGTH_LONG).show();
						return ;
					}
				}

			showProgress(getResources().getString(R.string.saving_msg));
				// 上传用户信息
			sendUserInfo();
		} else {
			Toast.makeText(this, "请输入成员名称", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Does the network call off the main thread. It posts the JSON reply to mHandler with what
	 * 2102 on success or 2103 on failure, so all view and database work happens back on the main
	 * thread.
	 */
	private void sendUserInfo() {
		new Thread() {
			public void run() {
				registerInfo = getUserInfo();
				KLog.d("userInfoSaveUrl:" + userInfoSaveUrl);
				JSONObject re = LoginUtil.modifyUser(userInfoSaveUrl,
						registerInfo, photo_path);
				Message msg = Message.obtain();
				msg.obj = re;
				if (isSuccessful(re)) {
					msg.what = 2102;
				} else {
					msg.what = 2103;
				}
				mHandler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Bound to the thread that builds the activity. It closes the progress dialog first, so the
	 * dialog is dismissed on both outcomes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			closeProgressDialog();
			if (msg.what == 2102) {
				Toast.makeText(FamilyAddActivity.this, "添加成员成功", Toast.LENGTH_SHORT)
						.show();
				JSONObject json = (JSONObject) msg.obj;
				// mFid must be set before the bean is built, so the local row carries the server
				// id that getFamilyByFid then looks up.
				mFid = JsonUtil.getString(json,"familyId");
				getFamilyData();
				db_mgr.insertFamilyUser(getFamilyData());
				FamilyDataBean familyByFid = db_mgr.getFamilyByFid(mFid);
				if(familyByFid != null){
					KApplication.getSharedApplication().addFamilyUser(familyByFid);
				}
				onBackPressed();
			} else if (msg.what == 2103) {
				Toast.makeText(FamilyAddActivity.this, "添加成员失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	/**
	 * Builds a member bean from the current view state, with createDate set to today as
	 * yyyy-MM-dd. Height and weight default to -1 when empty, so BMI is only computed when both
	 * are filled. For example, 170 and 65 give 65 / 1.7² ≈ 22.49, stored as 22.
	 */
	private FamilyDataBean getFamilyData() {
		FamilyDataBean familyUser = new FamilyDataBean();
		if(!TextUtils.isEmpty(mFid)){
			familyUser.setFid(mFid);
		}
		familyUser.setUserId( KApplication.getSharedApplication().getLoginInfo()._id  + "");
		familyUser.setFamilyName( et_name.getText().toString());
		familyUser.setBirthday(et_birthday.getText().toString());
		familyUser.setSex(gender);
		Date date=new Date();
		familyUser.setCreateDate(new SimpleDateFormat("yyyy-MM-dd").format(date).toString());
		familyUser.setHeight("" + et_height.getText());
		familyUser.setWeight("" + et_weight.getText());
		int height = -1,weight = -1;
		if(!TextUtils.isEmpty(et_height.getText())){
			height =  Integer.parseInt("" + et_height.getText());
		}
		if(!TextUtils.isEmpty(et_weight.getText())){
			weight =  Integer.parseInt("" + et_weight.getText());
		}
		if(height > 0 && weight > 0){
			familyUser.setBmi(calculateBMI(height,weight));
		}
		familyUser.setHeadImg(photo_path);
		familyUser.setAge(calculateAge());
		return familyUser;
	}
	/**
	 * Produces the upload form. "id" is null on a first upload because mFid is unset. bmi is read
	 * from the field that getFamilyData just updated through calculateBMI.
	 */
	private HashMap<String, String> getUserInfo() {
		HashMap<String, String> userInfo = new HashMap<String, String>();
		FamilyDataBean familyUser = getFamilyData();
		userInfo.put("id",familyUser.getFid());
		userInfo.put("userId", familyUser.getUserId());
		userInfo.put("familyName",familyUser.getFamilyName());
		userInfo.put("height",familyUser.getHeight());
		userInfo.put("weight", familyUser.getWeight());
		userInfo.put("birthday", familyUser.getBirthday());
		userInfo.put("createDate",familyUser.getCreateDate());
		// The sent gender comes from which button is checked: "0" for women, otherwise "1".
		if(btn_women.isChecked()){
			userInfo.put("gender", "0");
		}else{
			userInfo.put("gender", "1");
		}
		try {
			userInfo.put("bmi", nf.format(bmi));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userInfo;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Routes clicks from the header back button, the birthday field, the head image and the
		// save button.
		int id = v.getId();
		if (tool.isClickLeft(id)) {
			onBackPressed();
		} else if (id == R.id.et_birthday) {
			Calendar calendar = Calendar.getInstance();
			Date today = new Date();
			// The picker opens on the birthday already entered. If the text is empty or does not
			// parse, the ParseException leaves today as the start date.
			if (et_birthday != null && et_birthday.getText() != null) {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd");
				try {
					today = formatter.parse(""+et_birthday.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			calendar.setTime(today);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dpd = new DatePickerDialog(this, this, year,
					month, day);
			dpd.show();
		} else if (id == R.id.iv_user_head) {
			// Request code 1579 is matched in onActivityResult to hand the result to handlePhoto.
			Intent dialog = new Intent(this, PhotoTakingDialog.class);
			dialog.putExtra("needCrop", true);
			startActivityForResult(dialog, 1579);
		} else if (id == R.id.btn_save) {
			saveUserInfo();
			// The analytics event is logged on every save tap, whether or not validation passed.
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.MEMBERS_ADD);
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getCheckedRadioButtonId()) {
		case R.id.shake_radio_one1:
			btn_women.getText().toString();
			gender = 0;
			break;
		case R.id.shake_radio_two1:
			btn_man.getText().toString();
			gender = 1;
			break;
		default:
			break;
		}

	}
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int currentYear = cal.get(Calendar.YEAR);

		cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, day);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		age = calculateAge();

		if (year >= 1902 && year <= currentYear) {
			et_birthday.setText(format.format(cal.getTime()));
		} else {
			Toast.makeText(this, R.string.k_account_age_tip,
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Weight in kg divided by the square of height in metres, truncated to an int and stored in
	 * bmi. For example, 180 and 81 give 81 / 3.24 = 25. It returns "" when either input is not
	 * positive.
	 */
	private String calculateBMI(int height,int weight) {
		String result = "";
		if (height > 0 && weight > 0) {
			bmi = (int) (weight * 1.0 / Math.pow(((height * 1.0) / 100), 2));
			result = nf.format(bmi);
		}
		return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KLog.d("handleActivityResult", "requestCode=" + requestCode
				+ ",resultCode=" + resultCode);
		if (data == null) {
			return;
		}
		if (requestCode == 1579) {
			KLog.d("handleActivityResult", "handlePhoto");
			handlePhoto(data);
		}
	}

	/**
	 * Expects birthday text of exactly 10 characters in yyyy-MM-dd form, and returns 0 for
	 * anything else. It subtracts the birth year from the current year, minus one more if this
	 * year's birthday has not yet come. For example, born on day 15 of month 6 and today being day
	 * 14 of month 6, it gives the year difference minus one.
	 */
	private int calculateAge() {
		int age = 0;
		String date = "" + et_birthday.getText();
		if (date != null && date.length() == 10) {
			int year = Integer.valueOf(date.substring(0, 4));
			int month = Integer.valueOf(date.substring(5, 7));
			int day = Integer.valueOf(date.substring(8, 10));
			Calendar c = Calendar.getInstance(Locale.CHINA);
			Date d= new Date();
			c.setTime(d);
			int yearNow = c.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, so one is added to compare it with the 1-based month in
			// the text.
			int monthNow = c.get(Calendar.MONTH) + 1;
			int dayNow = c.get(Calendar.DAY_OF_MONTH);
			if (monthNow > month || (monthNow == month && dayNow >= day)) {
				age = yearNow - year;
			} else {
				age = yearNow - year - 1;
			}
		}
		return age;
	}
}
