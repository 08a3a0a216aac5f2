/*
 * Shows and edits the logged-in user's profile: name, birthday, height, weight, sex and head
 * image, plus QQ account binding. setUIData fills the screen from the "regInfo" object of the
 * session login JSON. Saving validates the input, builds a field map through fieldToUIValue and
 * uploads it on a worker thread. The upload carries the image file only when headimg_changed is
 * set. Worker threads report back to mHandler with numeric message codes, and the handler updates
 * the session JSON and refreshes the screen. The fields photo_path, headimg_changed, registerInfo
 * and QQhead are shared between the photo callbacks, the upload thread and the handler.
 */
package cn.caltania.hypertension.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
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
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.auth.QQUtil;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.K;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.community.util.HeadImageUtil;
import cn.caltania.hypertension.util.FileUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.KangCallBack;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import com.permission.Action;
import com.permission.AndPermission;
import com.permission.Permission;
import com.permission.Setting;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, date-set and radio-group listener. The header tool is only
 * created in onResume, so the header-button branch of onClick depends on onResume having run
 * first.
 */
public class EditUserInfoActivity extends CommonActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener, RadioGroup.OnCheckedChangeListener {

	//个人中心头部标题栏工具类
	private HeaderViewTool tool;
	//圆角角度
	private static final int HEAD_ICON_RADIUS = 2;
	/**
	 * Formats the BMI sent to the server with exactly one fraction digit in the default locale.
	 * For example, an int BMI of 22 becomes "22.0".
	 */
	private NumberFormat nf = null;
	private EditText etName;// 昵称
	private EditText tv_weight;// 体重
	private EditText tv_height;// 身高
	/**
	 * Holds only the integer part of the BMI. calculateBMI writes it and getUserInfo reads it, and
	 * it keeps its previous value when neither calculation branch applies.
	 */
	private int bmi;// 身体指数
	private RadioButton btn_man;// 性别：男
	private RadioButton btn_women;// 性别：女
	private TextView et_data_birthday_user_info;// 生日
	private ImageView iv_user_head;// 头像
    private RadioGroup radioGroup;// 选择按钮所在的大组件
	private TextView mobile;//手机号码
    /**
     * Set by onCheckedChanged: 0 for the women button, 1 for the man button. getUserInfo does not
     * read this field; it reads btn_women.isChecked() instead.
     */
    private int gender;//性别
    /**
     * Keeps the last computed age. calculateAge returns it unchanged when the birthday text is not
     * exactly 10 characters long.
     */
    private int age;//年龄
    private Button btn_save;
    private TextView qq_bind;//qq为绑定时的提示
    private TextView qq_nickName;//获取qq昵称
    private String QQopenId;
    /**
     * Server head image value taken from a successful save response (message 2102). updateUserInfo
     * stores it as "headimg" for user type 40 instead of the local file path.
     */
    private String QQhead;
	private TextView change_mobile;//修改手机号码

	private TextView btn_complete_habits;// 用户信息补全跳过按钮

	private String userInfoSaveUrl;//服务器地址

    private static final String TAG = "EditUserInfoActivity";
	private Tencent tencent;
	// key - String json中字段名, value - int 对应EditText/TextView的id属性值
	private HashMap<String, Integer> fieldToUIValue = null;
	//是否修改过头像
	private boolean headimg_changed = false;
	private TextView tv_title;
	/**
	 * Dismissed by handler messages 5027, 5031 and 5032 when set; each dismissal is guarded by a
	 * null check.
	 */
	private Dialog BindNewMobileDialog = null;//绑定手机号码输入框
	private Dialog unBindThirdDialog = null;//解除第三方账号绑定
	private  TextView tv_age;// 年龄
	private String dateStr;//时间戳

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. initViews builds the field map that setUIData iterates. setListeners
		// runs before setUIData, so the setChecked calls in setUIData also fire onCheckedChanged
		// and set gender.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_edit_user_info2_4);
		// 初始化资源。
		initResources();
		initViews();
		setListeners();// 为控件绑定监听事件
		setUIData();//设置用户资料
	}

	/**
	 * 初始化资源。
	 */
	private void initResources() {
		// The token is appended raw to the end of the save URL; a null token leaves the URL ending
		// at the resource string.
		String token = getToken();
		this.userInfoSaveUrl = NetUtils.getServiceUrl(this,
				R.string.save_edit_user_url) + (token==null?"":token);

		// With minimum and maximum fraction digits both set to 1, whole-number BMIs still show one
		// decimal place.
		nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);//设置最大小数位
		nf.setMinimumFractionDigits(1);//设置最小小数位
	}

	private void initViews() {
		// The resource id ending "one1" is the women button and "two1" is the man button, matching
		// the cases in onCheckedChanged and the sex value written by getUserInfo.
		this.btn_women = (RadioButton) findViewById(R.id.shake_radio_one1);
		this.btn_man = (RadioButton) findViewById(R.id.shake_radio_two1);
		//生日
		this.et_data_birthday_user_info = (TextView) findViewById(R.id.et_data_birthday_user_info);
		this.radioGroup = (RadioGroup) findViewById(R.id.radiogroup1);
		//昵称
		this.etName = (EditText) findViewById(R.id.et_name);
		//身高
		this.tv_height = (EditText) findViewById(R.id.et_height);
		//体重
		this.tv_weight = (EditText) findViewById(R.id.et_weight);
		//头像
		this.iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
		// Of the editable fields, only the birthday view, the radio group, the head image and this
		// button get listeners. Name, height and weight are read only when saving.
		this.btn_save = (Button) findViewById(R.id.btn_save);//保存
		// 映射字段与对应的UI显示框对应的ID值
		getFieldToUIItem();
	}

	/**
	 * 用QQ进入App界面
	 *@param activity
	 */
	private void qqLogin(Activity activity) {   // 退出qq
		tencent.logout(this);
		if( tencent !=null && !tencent.isSessionValid()){
			// Acts only when the authorization response has "ret" equal to 0. It then copies
			// openid and access_token into a LoginUser and hands it to getQQUserInfo, which does
			// the server work on a worker thread. A JSON parsing failure is printed and otherwise
			// ignored.
			IUiListener listener = new BasesUiListener(){
				protected void doComplete(JSONObject values) {
					super.doComplete(values);
					if(values!=null){
						try {
							int ret = values.getInt("ret");
							if(ret==0){
								LoginUser qqUserInfo = new LoginUser();
								String openId = values.getString("openid");
								qqUserInfo.openId = openId;
								String access_token = values.getString("access_token");
								qqUserInfo.access_token = access_token;
								getQQUserInfo(qqUserInfo,"正在授权中...");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				};
			};
			// The "all" scope is passed to the QQ SDK login screen; the result comes back through
			// BasesUiListener.onComplete.
			tencent.login(activity, "all", listener);//调qq授权登录界面
		}
		else{
			tencent.logout(this);
		}
	}

	private void getQQDetail(final LoginUser user,String path,final int actionType){
		if(NetUtils.getNetworkIsAvailable(this)){
			try{
				new Thread(){
					public void run() {
						try {
							String strUrl = K.Constants.GET_QQ_USERINFO +"access_token="+ user.access_token+"&oauth_consumer_key=YOUR_QQ_APP_ID&openid="+user.openId;
							String str = NetUtils.getDetail(strUrl);
							if(TextUtils.isEmpty(str))
								return;
							JSONObject userObj = new JSONObject(str);
							int ret = userObj.getInt("ret");
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the progress dialog on the calling thread, then logs in to the app server on a worker
	 * thread with the QQ openid, userType 40, system 0 and the push client id when one exists. The
	 * nickname to bind comes from one of three places: the QQ profile when the account is new,
	 * regInfo.bindedQQ when it is already registered, or an empty string when the response has no
	 * "hasRegister".
	 */
	private void getQQUserInfo(final LoginUser user,String path){
		if(NetUtils.getNetworkIsAvailable(this)){
			try{
				showProgress(path);
				new Thread(){
					public void run() {
						try {
							HashMap<String,String> map = new HashMap<String, String>();
							map.put("openid",user.openId);
							map.put("userType", "40");
							map.put("system", "0");
							String clientId = SharedPreferencesUtil.getPushClientId(EditUserInfoActivity.this);
							if(clientId!=null && !clientId.isEmpty()){
								map.put("clientId", clientId);
							}
							String server = NetUtils.getServerUrl(EditUserInfoActivity.this);
							String url = String.format(getResources().getString(R.string.qquser_login_url),server);
							//登录并返回json数据：是否注册、token和用户信息
							JSONObject addrMobile = LoginUtil.login(url, map);
							// The substring test on the serialized response only gates this
							// branch. The getInt, getString and getJSONObject calls below throw
							// JSONException for missing keys, and the outer catch prints that.
							if(addrMobile !=null && addrMobile.toString().contains("hasRegister")){
								int hasRegister = addrMobile.getInt("hasRegister");
								String token = addrMobile.getString("token");
								JSONObject userInfo = addrMobile.getJSONObject("regInfo");//用户信息
								// A "hasRegister" of 0 takes the path that first fetches the QQ
								// profile. It posts that profile as "userInfo" to the third-party
								// edit endpoint with the new token before binding.
								if(hasRegister ==  0 ){
									//查询QQ用户信息
									String strUrl = K.Constants.GET_QQ_USERINFO +"access_token="+ user.access_token+"&oauth_consumer_key=YOUR_QQ_APP_ID&openid="+user.openId;
									String str = NetUtils.getDetail(strUrl);
									// An empty profile response ends the thread here, so
									// postBindedQQ is not called on this path.
									if(TextUtils.isEmpty(str))
										return;
									JSONObject userObj = new JSONObject(str);
									int ret = userObj.getInt("ret");
									if(ret ==0){ 	//若返回值为0，表示QQ用户信息提供正常
										HashMap<String, String> map1 = new HashMap<String, String>();
										map1.put("userInfo",str);
										LoginUtil.postQQUser(String.format(getResources().getString(R.string.editThirdPartyUser),server) +"?token="+token,map1);
										user.user_name = userObj.getString("nickname");
										//给服务器发送绑定qq请求
										postBindedQQ(user);
									}else{ // ret为其他值，则QQ用户信息不正常，昵称置空
										user.user_name = "";
										postBindedQQ(user);
									}
								}else{
									String qqname = userInfo.getString("bindedQQ");//昵称
									user.user_name = qqname;
									postBindedQQ(user);
								}
							}else{
								user.user_name = "";
								postBindedQQ(user);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					};
				}.start();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//绑定qq
	private void postBindedQQ(LoginUser qqUserInfo){
		String token = getToken();
		if(token!=null){
			try {
				// The openId and nickname are concatenated into the query string as they are, with
				// userType fixed at 40.
				JSONObject addrMobile = NetUtils.getContent(NetUtils.getServiceUrl(this,R.string.bind_third_account)+ "?token="+ token +"&openId="+qqUserInfo.openId +"&userType=40&nickname="+qqUserInfo.user_name);
					Message mesg = new Message();
						if(isSuccessful(addrMobile)){
							mesg.obj = qqUserInfo;
							mesg.what = 5029;
						}else{
							mesg.obj = addrMobile;
							mesg.what = 5030;
						}
					mHandler.sendMessage(mesg);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置事件的监听器。
	 */
	private void setListeners() {
		// Birthday, gender, head image and the save button get listeners here; the header buttons
		// are wired through HeaderViewTool in onResume.
		this.et_data_birthday_user_info.setOnClickListener(this);
		this.radioGroup.setOnCheckedChangeListener(this);//组件绑定监听事件
		this.iv_user_head.setOnClickListener(this); //头像设置
		this.btn_save.setOnClickListener(this);
	}

	/**
	 * 保存用户信息。
	 */
	private void saveUserInfo() {
		// Checks run before any network work, and each failure shows a toast and returns. The
		// rules are: a non-empty name, height from 40 to 250 inclusive, and weight from 20 to 200
		// inclusive. An empty height or weight skips its check.
		String tvWeight = "";
		String tvHeight = "";
		if(tv_weight !=null){
			tvWeight =tv_weight.getText().toString();
		}
		if(tv_height !=null){
			tvHeight = tv_height.getText().toString();
		}
		// Removes every space, not just outer ones, so "a b" is saved as "ab" and a name made only
		// of spaces counts as empty. A name equal to the literal compared below is also rejected.
		final String realname = etName.getText().toString().replaceAll(" ","");
		if(realname !=null && !realname.isEmpty() && !realname.trim().equals("主人")){
			if(!(tvHeight ==null || tvHeight.isEmpty())){
				// Both values go through Integer.parseInt, so the fields are expected to hold
				// whole numbers. For example, 251 and 39 are rejected, while 40 and 250 pass.
				if(Integer.parseInt(tvHeight)> 250){
					Toast.makeText(context,"主人，姚明也没这么高呢！", Toast.LENGTH_LONG).show();
					return;
				}else if(Integer.parseInt(tvHeight) < 40){
					Toast.makeText(context,"主人，小盆友都比你高啦吧！",Toast.LENGTH_LONG).show();
					return;
				}
			}
			if(!(tvWeight==null || tvWeight.isEmpty())){
				if(Integer.parseInt(tvWeight) > 200){
					Toast.makeText(context," 主人，你没这么重吧！！",Toast.LENGTH_LONG).show();
					return;
				}else if(Integer.parseInt(tvWeight)<20){
					Toast.makeText(context," 主人，小盆友都比你重啦吧！",Toast.LENGTH_LONG).show();
					return;
				}
			}
		}else {
			Toast.makeText(context,"主人，给自己起个响亮的名字吧！",Toast.LENGTH_LONG).show();
			return;
		}
		
		// The upload thread starts before showProgress runs. Its result reaches mHandler as a
		// queued message on the main thread, so it cannot be handled before this method returns
		// and the dialog is shown.
		if (NetUtils.getNetworkIsAvailable(this)) {
			// 获取输入的用户信息,并向服务器发送用户信息
			this.sendUserInfo();//修改服务器账号信息，向服务器发数据

			// 显示正在保存用户信息的进度对话框
			showProgress(getResources().getString(R.string.saving_msg));			

		}else {
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT).show();
		}
	}

	// 点击事件处理
	@Override
	@SuppressLint("NewApi")  //编译本单元时,忽略新API调用错误
	public void onClick(View v) {
		int vId = v.getId();
		// 设置用户的生日。
		if (vId == R.id.et_data_birthday_user_info) {
			Calendar cal = Calendar.getInstance(Locale.CHINA);
			Date birth = new Date(60, 5, 30);// 默认日期 1960-06-30
			// Tries to open the picker on the date already shown. When the text does not parse as
			// yyyy-MM-dd, the ParseException is printed and the 1960-06-30 default stays.
			if(et_data_birthday_user_info !=null && et_data_birthday_user_info.getText()!=null){
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				try {
					birth = f.parse(et_data_birthday_user_info.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			cal.setTime(birth);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = (int) cal.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dp = new DatePickerDialog(this, this, year, month,day);
            // On API 11 and later the picker is limited to dates from the start of 1902-01-01 up
            // to now. The minimum is one millisecond before that instant so the first day itself
            // can be picked; this matches the year range that onDateSet accepts.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                Calendar cal1 = Calendar.getInstance(Locale.CHINA);
                cal1.setTime(new Date());
                dp.getDatePicker().setMaxDate(cal1.getTimeInMillis());

                cal1.set(Calendar.YEAR, 1902);
                cal1.set(Calendar.MONTH, Calendar.JANUARY);
                cal1.set(Calendar.DAY_OF_MONTH, 1);
                cal1.set(Calendar.HOUR_OF_DAY, 0);
                cal1.set(Calendar.MINUTE, 0);
                cal1.set(Calendar.SECOND, 0);
                dp.getDatePicker().setMinDate(cal1.getTimeInMillis()-1);
            }
			dp.show();
		} else if (tool.isClickLeft(vId) || tool.isClickRight(vId)){
			onBackPressed();
		}else if (vId == R.id.btn_save){
				this.saveUserInfo();
			// The analytics event is recorded on every tap, including when saveUserInfo rejected
			// the input.
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.PERSONAL_SAVE);
		}else if(vId == R.id.iv_user_head) {//更换头像
			// API 23 and later need camera and storage permissions granted at runtime before the
			// photo dialog opens; older versions open the dialog directly.
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
				requestPermission(Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE);
			}else{
				HeadImageUtil.showDialog(EditUserInfoActivity.this,"修改头像");
			}
		};
	}

	/**
	 * When the permissions are granted, the head-image dialog opens. When they are denied, the
	 * settings dialog appears only if a permission is permanently denied; a plain denial does
	 * nothing further.
	 */
	private void requestPermission(String... permissions) {
		AndPermission.with(EditUserInfoActivity.this).runtime().permission(
				permissions)
				.onGranted(new Action<List<String>>() {
					@Override
					public void onAction(List<String> permissions) {
						HeadImageUtil.showDialog(EditUserInfoActivity.this,"修改头像");
					}
				})
				.onDenied(new Action<List<String>>() {
					@Override
					public void onAction(@NonNull List<String> permissions) {
						if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
							showSettingDialog(context, permissions);
						}
					}
				})
				.start();

	}
	/**
	 * The dialog cannot be cancelled. "Settings" opens the app's permission page, and cancel
	 * finishes the activity, losing any unsaved edits.
	 */
	private void showSettingDialog(Context context, final List<String> permissions) {
		String message = context.getString(R.string.message_permission_always_failed,
				Permission.transformText(context, permissions));

		new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle(R.string.title_dialog)
				.setMessage(message)
				.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//打开当前应用设置页面
						setPermission();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	/**
	 * When the user comes back from the system settings, the permissions are requested again on
	 * API 23 and later. If they are still permanently denied, that shows the settings dialog
	 * again.
	 */
	private void setPermission() {
		AndPermission.with(EditUserInfoActivity.this).runtime().setting().onComeback(
				new Setting.Action() {
					@Override
					public void onAction() {
						//返回时
						if (Build.VERSION.SDK_INT >= 23) {
							String[] mPermissionList = new String[]{
									Manifest.permission.CAMERA,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE
							};
							requestPermission(mPermissionList);
						} else {
							HeadImageUtil.showDialog(EditUserInfoActivity.this, "修改头像");
						}
					}
				}).start();
	}

	/**
	 * 获取获取验证码的URL
	 *@return
	 */
	public String obtainSMSUrl(){
		String token = getToken();
		String serverUrl = NetUtils.getServerUrl(this);
		String textUrl = String.format(getResources().getString(R.string.sms_verifycode_url_v2),serverUrl);
		return textUrl+(token==null?"":token)+"&type=4";
	}

	/**
	 * 获取解除第三方绑定的URL
	 *@param openId
	 *@return
	 */
	public String obtainUnbind(String openId){
		String token = getToken();
		String serverUrl = NetUtils.getServerUrl(this);
		String text1Url = String.format(getResources().getString(R.string.third_unbind),serverUrl);
		return text1Url+(token==null?"":token)+"&openId="+openId;
	}

	/**
	 * 获取修改手机号码的URL
	 *@return
	 */
	public String obtainPostUrl(){
		// Picks the endpoint by user type. Type 40, from either regInfo or KApplication.userType,
		// uses the third-party bind-mobile path; every other type uses the change-mobile template.
		// Both get the token appended.
		String token = getToken();
		String serverUrl = NetUtils.getServerUrl(context)+"/"+context.getResources().getString(R.string.third_bind_mobile);
		JSONObject userInfo = KApplication.getSharedApplication().getLoginUser();
		String textUrl = NetUtils.getServerUrl(this);
		String text1Url = String.format(getResources().getString(R.string.user_change_mobile), textUrl);
		String userType = null;
		try {
			userType = userInfo.getJSONObject("regInfo").optInt("userType")+"";
			// Evaluated as (regInfo type is "40") || (KApplication.userType == 40). Because optInt
			// always yields a number, userType is never null or empty here. For example, regInfo
			// type 0 with KApplication.userType 40 still takes the third-party path.
			if(userType != null && !userType.equals("") && userType.equals("40")||(KApplication.userType == 40)){
				text1Url= serverUrl+(token==null?"":token);
			}else{
				text1Url = text1Url+(token==null?"":token);
			}
		} catch (JSONException e) {
			// If regInfo is missing, the JSONException is printed and the change-mobile template
			// is returned without a token.
			e.printStackTrace();
		}
		return text1Url;
	}

	/*
	 * 修改时间，保存时.
	 */
	@Override
	public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
		// 取出系统当前时间
		Calendar cal = Calendar.getInstance();
		// Only the current year is taken from now, for the upper bound of the year check below.
		cal.setTime(new Date());

		int currentYear = cal.get(Calendar.YEAR); // 年

		// 用户选择的时间
		Calendar cal1 = Calendar.getInstance();
		// The picker's month is 0-based, as Calendar.MONTH expects, so it is passed through
		// unchanged.
		cal1.set(Calendar.YEAR, arg1); // 年
		cal1.set(Calendar.MONTH, arg2); // 月
		cal1.set(Calendar.DAY_OF_MONTH, arg3);// 日
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Accepts years 1902 through the current year and writes yyyy-MM-dd. calculateAge relies
		// on that 10-character format. Any other year leaves the text unchanged and shows the
		// age-range toast.
		if (arg1 >= 1902 && arg1 <= currentYear) {
				this.et_data_birthday_user_info.setText(f.format(cal1.getTime()));
		} else {
			Toast.makeText(this, R.string.k_account_age_tip, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 计算BMI指数。
	 * 
	 * @param heightCm
	 *            身高（cm）
	 * @param weightKg
	 *            体重（kg）
	 * @return 计算的BMI指数
	 */
	private int calculateBMI(int heightCm,int weightKg){
		// BMI is weight in kg divided by height in metres squared, truncated to an int. For
		// example, 170 cm and 65 kg gives 65 / 1.7² ≈ 22.49, so 22.
		if (heightCm > 0 && weightKg > 0) {
			this.bmi = (int) (1.0 * weightKg / (Math.pow(
					1.0 * heightCm / 100, 2)));
		} else {
			// When a value is missing, both fields' hints are used instead, minus their last two
			// characters. A hint such as "170cm" would give 170. Hints of two characters or fewer
			// leave bmi at its previous value.
			if(this.tv_height != null && this.tv_weight != null && this.tv_height.getHint() != null && this.tv_weight.getHint() != null && this.tv_height.getHint().length() > 2 && this.tv_weight.getHint().length() > 2){
				heightCm = Integer.valueOf(""+this.tv_height.getHint().subSequence(0, this.tv_height.getHint().length() - 2));   // cm
				weightKg = Integer.valueOf(""+this.tv_weight.getHint().subSequence(0, this.tv_weight.getHint().length() - 2));  // kg
				this.bmi = (int) (1.0 * weightKg / (Math.pow(
						1.0 * heightCm / 100, 2)));
			}
		}
		return this.bmi;
	}
	
	/**
	 * 根据用户生日计算出用户的年龄。
	 * 
	 * @return 用户的年龄。
	 */
	private int calculateAge(){
		// Reads yyyy-MM-dd by fixed positions and subtracts one year if this year's birthday is
		// still ahead. For example, born in month 5 on day 20 with today in month 5 on day 19
		// gives curYear - y - 1; on day 20 it gives curYear - y.
		String birthday = ""+this.et_data_birthday_user_info.getText();
		if (birthday != null && birthday.length() == 10) {
			Integer y = Integer.valueOf(birthday.substring(0, 4));
			Integer M = Integer.valueOf(birthday.substring(5, 7));
			Integer d = Integer.valueOf(birthday.substring(8, 10));
			Calendar cal = Calendar.getInstance(Locale.CHINA);
			cal.setTime(new Date());
			int curYear = cal.get(Calendar.YEAR);
			int curMonth = cal.get(Calendar.MONTH) + 1;
			int curDay = (int) cal.get(Calendar.DAY_OF_MONTH);
			if (curMonth > M || (curMonth == M && curDay >= d)) {  //今年生日已过
				age = curYear - y;
			} else {	//今年生日未到，年龄减一
				age = curYear - y - 1;
			}
		}
		return this.age;
	}
	
	/**
	 * 修改性别
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId){
		 // Switches on the group's current checked id rather than the checkedId argument; both
		 // name the same button when this callback fires.
		 switch (group.getCheckedRadioButtonId()) {
	     	case R.id.shake_radio_one1: // 女
	     		this.gender = 0;
	     		btn_women.getText().toString();
		     break;
	     	case R.id.shake_radio_two1: // 男
		    	btn_man.getText().toString();
		    	this.gender = 1;
		     break;
	     	default:  
		     break;
		 }
	}
	
	private void setUserHeadIcon(Bitmap acceptedHeadIcon,String imageFilepath){
		// A null bitmap leaves the image view untouched.
		if (acceptedHeadIcon == null) return;
		// 设置圆角矩形
		Bitmap newBitmap = KUtil.getRoundedCornerBitmap(acceptedHeadIcon, dipToPx(HEAD_ICON_RADIUS));
		this.iv_user_head.setImageBitmap(newBitmap);
		
		// 在view中保存一个图片路径
		if (imageFilepath != null && imageFilepath.length() > 0) {
			// The file path is kept as the view's tag so updateUserHeadImgPath can read it back
			// later. A call with a null or empty path keeps the earlier tag.
			this.iv_user_head.setTag(imageFilepath);
		}
		
		this.iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * 处理头像
	 * @param intent 
	 */
	private void handlePhoto(Intent intent){
		// Reads the bitmap from the intent's "data" extra and caches it to a new file before the
		// null check. It then shows a copy reloaded from that file at sample size 2, or the
		// original bitmap if reloading fails.
		if(intent != null){
			Bundle extras = intent.getExtras();
			KLog.d("extras is null?",""+(extras==null));
			if(extras != null){
				Bitmap data = (Bitmap)extras.getParcelable("data");
				String imageFilepath = KUtil.saveBitmapToCacheByStream(data,KUtil.getPhotoFileName());
				KLog.d("imageFilepath is null?",imageFilepath==null?"imageFilepath is null":"imageFilepath="+imageFilepath);
				if(data!=null){
					Bitmap newBM = KUtil.getCompressBitmap(imageFilepath, 2);
					if(newBM != null){
						this.setUserHeadIcon(newBM,imageFilepath);
					}else{
						this.setUserHeadIcon(data,imageFilepath);
					}
					// Writing -1 to "qquser_first" makes setUIData stop filling the screen from
					// the cached QQ profile. photo_path and headimg_changed then make the next
					// save upload this file.
					SharedPreferences sp = this.getSharedPreferences("qquser_first", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("qquser_first", -1);//头像已修改，不再使用QQ账号的头像数据
					editor.commit();
					photo_path = imageFilepath;
					this.headimg_changed = true;
				}
			}
		}    
	}
	
	/**
	 * 获取用户信息。根据资源ID获取UI中的值。
	 * 
	 * @return 用户信息
	 */
	private HashMap<String, String> getUserInfo() {
		// Runs on the upload thread. It collects each mapped field's current text, then adds "sex"
		// from the women button (checked gives 0, otherwise 1), "age" from calculateAge and "bmi".
		HashMap<String, String> map = new HashMap<String, String>();
		// 遍历字段与对应的UI属性值
		Set<String> keys = fieldToUIValue.keySet();
		View view = null;
		for (String field : keys) {
			int resourceId = (fieldToUIValue.get(field)).intValue();
			view = findViewById(resourceId);
			if(view == null){
				continue;
			}
			if(view instanceof EditText){
				map.put(field, "" + ((EditText) view).getText());
			}else if(view instanceof TextView){
				map.put(field, "" + ((TextView) view).getText());
			}
		}
		if (btn_women.isChecked()) {
			map.put("sex", "0"); // 当选中时性别为女
		} else{
			map.put("sex", "1"); // 当未选中为男
		}
		map.put("age", String.valueOf(calculateAge()));
		// 保存BMI
		try {
			// An empty height or weight becomes 0, which makes calculateBMI fall back to the
			// hints.
			int heightCm = 0;
			if (tv_height.getText().toString() != null && !tv_height.getText().toString().isEmpty()){
				heightCm = Integer.parseInt(tv_height.getText().toString());
			}
			
			int weightKg = 0;
			if ((tv_weight.getText().toString() != null && !tv_weight.getText().toString().isEmpty())){
				weightKg = Integer.parseInt(tv_weight.getText().toString());
			}
			this.bmi = calculateBMI(heightCm, weightKg);
			map.put("bmi", nf.format(bmi));
			System.out.println("userInfo:" + map.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// The second put makes sure "bmi" is in the map even when parsing above threw, using
			// the previous bmi value.
			map.put("bmi", nf.format(bmi));
		} catch (Exception e) {
			e.printStackTrace();
		}

	return map;
	}
	
	/**
	 * 判断json是否调用成功。
	 * 
	 * @param json
	 *            服务器响应
	 * @return 是否成功
	 */
	public static boolean isSuccessful(JSONObject json){
		return NetUtils.isSuccessful(json);
	}
	
	/**
	 * Written by the upload thread in sendUserInfo and read by the 2102 handler branch to update
	 * the session, so it holds the values that were actually sent.
	 */
	private HashMap<String, String> registerInfo = null;
	/**
	 * 向服务器发送用户信息。
	 */
	private void sendUserInfo() {
		// Builds the map, uploads it with the image path only if the head image changed since the
		// last success, and posts the result to mHandler. Code 2102 means isSuccessful accepted
		// the response; 2103 covers everything else, including a null result.
		new Thread() {
			public void run() {

				String imgFilepath;
				// 获取用户填写信息  在map中
				registerInfo = getUserInfo();

				KLog.d("userInfoSaveUrl", userInfoSaveUrl);

				if (headimg_changed) {
					imgFilepath = photo_path;
					KLog.d(TAG, "修改头像,需要上传新头像:"+imgFilepath);
				} else {
					imgFilepath = null;
				}

				KLog.d(TAG, "修改服务器账户信息:"+String.valueOf(registerInfo));
				JSONObject result = null;

				// 通过网络把数据传递到服务器中
				result = LoginUtil.modifyUser(userInfoSaveUrl,registerInfo,imgFilepath);

				Message msg = Message.obtain();
				msg.obj = result;
				if(isSuccessful(result)){
					msg.what =  2102;
				}else{
					msg.what =  2103;
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 更新Session中的账户信息。
	 */
	private void updateUserInfo(HashMap<String, String> map,boolean unbind) {
		// Copies each map entry into the regInfo object returned by getLoginUser, so the screen
		// can be refilled without a reload. With unbind true, bindedQQ and bindedOpenId are set to
		// the string "null" whatever the map holds.
		if (map == null) return;
		KApplication app = KApplication.getSharedApplication();
		/*
		 * 获取session中的用户信息====== curUserInfo
		 */
		JSONObject curUserInfo = app.getLoginUser();
		System.out.println("curUserInfo:" + curUserInfo);
		
		if (curUserInfo != null) {
			try {
				JSONObject user = curUserInfo.getJSONObject("regInfo");
				
				Set<String> keys = map.keySet();
				for (String key : keys) {
					if (key.equals("age")){
						user.put("age",map.get(key));
					} else if(key.equals("bindedQQ")){
						if(unbind)
							user.put("bindedQQ","null");
						else
							user.put("bindedQQ", map.get(key));
					} else if(key.equals("bindedOpenId")){
						if(unbind)
							user.put("bindedOpenId", "null");
						else
							user.put("bindedOpenId", map.get(key));
					}else{
						user.put(key, map.get(key));
					}
				}
				//判断是否修改过头像
				if(headimg_changed){
					//如果是qq用户，存在本地是一个网络地址，如果是普通用户，存在本地是一个文件路径
					if((KApplication.userType == 40)){
						if(QQhead != null && !QQhead.isEmpty()){
							user.put("headimg", QQhead);
						}
					}else{
						if(photo_path  != null)
							user.put("headimg", photo_path);
					}
				}
			} catch (Exception e) {
				// Any JSON failure is printed, and entries written before it stay in regInfo.
				e.printStackTrace();
			}
		}
		KLog.d(TAG, "更新Session中的账户信息:" + curUserInfo);
		
	}

	private String photo_path = null;
	
	/**
	 * Copies the path from the image view's tag into photo_path, then writes photo_path to
	 * regInfo.headimg only when it differs from that tag.
	 */
	private void updateUserHeadImgPath(){
		if(iv_user_head!=null && iv_user_head.getTag()!=null){
			photo_path = (String)iv_user_head.getTag();
		}
				
		if (photo_path != null && photo_path.length() > 0) {
			JSONObject jo = KApplication.getSharedApplication().getLoginUser();

			// 保存更新的用户头像URL
			if (jo != null) {
				try {
					JSONObject user = jo.getJSONObject("regInfo");
					if (photo_path != null && !photo_path.equals(iv_user_head.getTag())) {						
						user.put("headimg", photo_path);
						KLog.d(TAG, "更新Session中的图片信息:" + jo.toString());

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * photo_path 不为空时，使用本地缓存的图片并压缩显示；
	 * 否则根据服务器地址和 headImg 加载头像图片
	 */
	private void initUserHeadImg(final String headImg){
		// A local photo path takes priority, so after a new photo the compressed local file is
		// shown instead of the server image.
		if(photo_path != null){
			String filepath = photo_path;
			Bitmap iconPhoto = KUtil.getCompressBitmap(photo_path, 2);
			setUserHeadIcon(iconPhoto, filepath);
			return;
		}
		// Otherwise the image is loaded from the server using headImg and the server URL with the
		// same corner radius. The callback then syncs photo_path from the view tag.
		KUtil.setImage(iv_user_head,
				headImg,
				NetUtils.getServerUrl(EditUserInfoActivity.this),
				0,
				dipToPx(HEAD_ICON_RADIUS),0,new KangCallBack(){
			@Override
			public boolean runCallBack() {
				// 保存更新的用户头像URL
				updateUserHeadImgPath();	
				return true;
			}
		});
	}
	
	/**
	 * 取得映射字段与对应的UI显示框的ID值。
	 * 
	 * @return 映射字段与对应的UI显示框的ID值
	 */
	private HashMap<String, Integer> getFieldToUIItem() {
		// Builds the map once, on first call, and later calls return the same instance. It maps
		// the four JSON keys to the views whose text is read and written.
		if (fieldToUIValue == null) {
			fieldToUIValue = new HashMap<String, Integer>();
			fieldToUIValue.put("real_name", R.id.et_name);
			fieldToUIValue.put("birthday", R.id.et_data_birthday_user_info);
			fieldToUIValue.put("height", R.id.et_height);
			fieldToUIValue.put("weight", R.id.et_weight);
		}

		return fieldToUIValue;
	}
	
	@SuppressWarnings("deprecation")
	private void setUIData() {
		String str = null;
		int sex = -1;
		// Nothing is filled in when no user is logged in, so the screen keeps its layout defaults.
		boolean hasregister = checkLogin(false);
		if (!hasregister){
			return;
		}
		JSONObject loginUserInfo = KApplication.getSharedApplication().getLoginUser();
		System.out.println("mJO:"+loginUserInfo);
		JSONObject userInfo = null;
		try {
			userInfo = loginUserInfo.getJSONObject("regInfo");
			sex = JsonUtil.getIntValueInJSON(userInfo,"sex");

			String nickName = null;     //昵称
			String figureurl = null;   //头像
			String userGender = null; //性别
			String userType = userInfo.optInt("userType")+"";// 40为qq用户
			//判断是否为qq登录
			if(userType != null && !userType.equals("") && userType.equals("40") || (KApplication.userType == 40)){
				JSONObject QQloginUser = null;
				getCacheJSON("QQ_login_user.json");
				SharedPreferences sp;
				int isFirst = -1;
				sp = getSharedPreferences("qquser_first", MODE_PRIVATE);
				isFirst = sp.getInt("qquser_first",-1);
				//说明是第一次点击qq登录,缓存中保存有当前账号的基本信息
				if(isFirst == 0){
					QQloginUser = KApplication.getSharedApplication().getQQLoginUser();
					nickName = QQloginUser.optString("nickname");
					figureurl = QQloginUser.optString("figureurl_qq_1");
					userGender = QQloginUser.optString("gender");
					//第一次进去把数据设置到UI上
					QQUserSetData(userInfo);
					if(userGender != null && !userGender.equals("") && userGender.equals("女"))
						sex = 0;
					else
						sex = 1;
					if(nickName != null && !nickName.equals("") && nickName.length() !=0){
						etName.setText(nickName);
					}else {
						etName.setText("");
					}
					// 设置用户头像照片
					initUserHeadImg(figureurl);

				}else {
					//使用当前账户信息设置界面
					QQUserSetData(userInfo);
					//初始化头像数据
					str = JsonUtil.getStringValueInJSON(userInfo,"headimg");
					KLog.d(TAG, "headImg="+str);
					initUserHeadImg(str);
				}
			} else {
				// 对应的字段名 在json
				for (String field : fieldToUIValue.keySet()) {
					if (field.equals("password")) {
						continue;
					}
					int resourceId = (fieldToUIValue.get(field)).intValue();
					// 获得对应显示控件
					View view = findViewById(resourceId);
					// 获取服务器上该字段的值，并判断是否为空。
					str = JsonUtil.getStringValueInJSON(userInfo,field);
					// A missing key or the literal string "null" from the server is shown as empty
					// text.
					if (str == null || "null".equals(str)) {
						str = "";
					}

					if (view instanceof EditText) {
						EditText et = (EditText) view;
						if (resourceId == R.id.tv_weight) {
							if (str.isEmpty()) {
							}
						}else if (resourceId == R.id.et_name) {
							if (str.isEmpty()) {
								str = "";
							}
						}
						et.setText(str);
					} else if (view instanceof TextView) {
						TextView tv = (TextView) view;
						if (resourceId == R.id.et_data_birthday_user_info) {
							// Keeps only the first 10 characters, the date part of a longer value
							// such as "yyyy-MM-dd HH:mm:ss". Shorter values, empty ones included,
							// show the default birthday string.
							if (str != null && str.length() >= 10) {
								str = str.substring(0, 10);
							} else {
								str = getResources().getString(
										R.string.default_birthday);
							}
						}
						if (str != null) {
							tv.setText(str);
						}
					}
				}
				// 用户头像
				str = JsonUtil.getStringValueInJSON(userInfo, "headimg");
				KLog.d(TAG, "headImg=" + str);
				initUserHeadImg(str);
			}

			// 0 checks the women button; every other value, including the initial -1, checks the
			// man button.
			if(sex == 0){
				btn_women.setChecked(true);
				btn_man.setChecked(false);
			}else{
				btn_women.setChecked(false);
				btn_man.setChecked(true);
			}

			KLog.d(TAG,"设置界面的用户信息:"+userInfo.toString());

			// 将光标移至文字末尾
			Editable etext = etName.getText();
			// Puts the cursor after the last character of the name so editing continues at the
			// end.
			Selection.setSelection((Spannable) etext, etext.length());

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fills each mapped field from regInfo with the same rules as the non-QQ branch of setUIData:
	 * "null" becomes empty, and birthday is cut to 10 characters or replaced by the default.
	 */
	public void QQUserSetData(JSONObject userInfo){
		for (String field : fieldToUIValue.keySet()) {
			if (field.equals("password")) {
				continue;
			}
			int resourceId = (fieldToUIValue.get(field)).intValue();
			// 获得对应显示控件
			View view = findViewById(resourceId);
			// 获取服务器上该字段的值，并判断是否为空。
			String str = JsonUtil.getStringValueInJSON(userInfo,field);
			if (str == null || "null".equals(str)) {
				str = "";
			}

			if (view instanceof EditText) {
				EditText et = (EditText) view;
				if (resourceId == R.id.tv_weight) {
					if (str.isEmpty()) {
					}
				}else if (resourceId == R.id.et_name) {
					if (str.isEmpty()) {
						str = "";
					}
				}
				et.setText(str);
			} else if (view instanceof TextView) {
				TextView tv = (TextView) view;
				if (resourceId == R.id.et_data_birthday_user_info) {
					if (str != null && str.length() >= 10) {
						str = str.substring(0, 10);
					} else {
						str = getResources().getString(
								R.string.default_birthday);
					}
				}
				if (str != null) {
					tv.setText(str);
				}
			}
		}

	}

	/**
	 * 判断用户是否已登录。
	 * 
	 * @param optimize 为true时, 未登录则提示用户.
	 */
	private boolean checkLogin(boolean optimize) {
		boolean hasLogin = KApplication.getSharedApplication().isLogin();
		// Shows the not-logged-in toast only when optimize is true; setUIData passes false, so it
		// stays silent.
		if(!hasLogin && optimize){
			Toast.makeText(this, getResources().getString(R.string.k_auth_not_login), Toast.LENGTH_SHORT).show();
		}
		return hasLogin;
	}


	/**
	 * Created as a field while the activity is constructed on the main thread, so every branch
	 * runs on the UI thread. The message codes sent from this file are 2102/2103 from sendUserInfo
	 * and 5029/5030 from postBindedQQ; each branch handles one code.
	 */
	private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what ==	2102) {
					closeProgressDialog();
					Toast.makeText(EditUserInfoActivity.this,R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
					//获取头像信息的本地改变
					JSONObject upJson = (JSONObject)msg.obj;
					// Strips quotes, brackets, backslashes and newlines from the returned value.
					// For example, ["img/a.png"] becomes img/a.png.
					if(upJson != null && upJson.toString().contains("headimg")){
						QQhead = upJson.optString("headimg");
						QQhead=QQhead.replace("\"","").replace("[","").replace("]","").replace("\\","").replace("\n","");
					}
					// 更新Session中的账户信息
					updateUserInfo(registerInfo,false);
					headimg_changed = false;
					setUIData();
						Intent intent = new Intent(EditUserInfoActivity.this, UserInfoActivity.class);
						startActivity(intent);
						finish();
				} 
				else if (msg.what == 2103) {
					closeProgressDialog();
					
					JSONObject data = (JSONObject) msg.obj;
					handleError(data, R.string.modify_failed_msg);

				}else if (msg.what == 5009) {
					closeProgressDialog();
					Toast.makeText(EditUserInfoActivity.this,R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
					// This message carries the new password as a String; it is stored on the login
					// info and saved to preferences.
					String password = (String)msg.obj;
					LoginUser userInfo = KApplication.getSharedApplication()
							.getLoginInfo();
					userInfo.user_password = password;
					SharedPreferencesUtil.saveLoginUser(
							EditUserInfoActivity.this, userInfo);
				} else if (msg.what == 5010) {
					closeProgressDialog();
					
					JSONObject data = (JSONObject) msg.obj;
					handleError(data, R.string.modify_failed_msg);

				} else if (msg.what == 5021) {
					Bitmap iconPhoto = (Bitmap) msg.obj;
					// The head image is shown without a path, so the view's tag and photo_path
					// stay as they were.
					EditUserInfoActivity.this.setUserHeadIcon(iconPhoto,null);
				}else if (msg.what == 5022) {
					Toast.makeText(EditUserInfoActivity.this,getResources().getString(R.string.k_account_headimg_error), Toast.LENGTH_SHORT).show();
				} else if (msg.what == 5025) {   //获取验证码
					String txt = getResources().getString(R.string.k_auth_act_register_btn_verify_sended);
					Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
				}else if (msg.what == 5026){
					JSONObject data = (JSONObject) msg.obj;
					String errorText_v321 = getResources().getString(R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
					try {
						String errorText = data.getString("requestStatus");
						Toast.makeText(context,errorText,Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						Toast.makeText(context,errorText_v321,Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}else if (msg.what == 5027){
					if(BindNewMobileDialog != null){
						BindNewMobileDialog.dismiss();
					}
					//绑定成功刷新界面信息
					HashMap<String, String> map = new HashMap<String, String>();
					// The new number is written under both "mobile" and "bindedMobile" so both
					// session fields match.
					map.put("mobile", (String) msg.obj);
					map.put("bindedMobile",(String) msg.obj);
					updateUserInfo(map,false);
					headimg_changed = false;
					setUIData();
					Toast.makeText(context,"更换手机号成功!",Toast.LENGTH_SHORT).show();
				}else if (msg.what == 5028){
					JSONObject data = (JSONObject) msg.obj;
					try {
						String errorText = data.getString("requestStatus");
						Toast.makeText(context,errorText,Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						Toast.makeText(context,"更换手机号失败!",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else if (msg.what == 5029) {
					closeProgressDialog();
					LoginUser qqUser = (LoginUser)msg.obj;
					// Shows the bound nickname, switches the bind label to its bound state and
					// disables it. It then records the QQ nickname and openId in the session
					// before refreshing.
					qq_nickName.setText(qqUser.user_name);
					qq_bind.setText("已绑定");
					qq_bind.setBackgroundResource(R.color.third_bind_bg);
					qq_bind.setClickable(false);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("bindedQQ",qqUser.user_name);
					map.put("bindedOpenId",qqUser.openId);
					//绑定qq成功主动更新相关配置信息
					updateUserInfo(map,false);
					headimg_changed = false;
					setUIData();
					Toast.makeText(context,"绑定成功!",Toast.LENGTH_SHORT).show();
				} else if (msg.what == 5030) {//绑定qq失败
					closeProgressDialog();
					JSONObject data = (JSONObject) msg.obj;
					qq_nickName.setText("未绑定");
					qq_bind.setText("未绑定");
					qq_bind.setBackgroundResource(R.color.skip_background);
					qq_bind.setClickable(true);
					try {
						String errorText = data.getString("requestStatus");
						Toast.makeText(context,errorText,Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (msg.what == 5031) {//解绑成功
					if(unBindThirdDialog != null ){
						unBindThirdDialog.dismiss();
					}
					HashMap<String, String> map = new HashMap<String, String>();
					// Clears the binding in the session with the string "null"; updateUserInfo
					// with unbind true writes "null" for these two keys anyway.
					map.put("bindedQQ","null");
					map.put("bindedOpenId","null");
					updateUserInfo(map,true);
					headimg_changed = false;
					setUIData();
					qq_nickName.setText("未绑定");
					qq_bind.setText("未绑定");
					qq_bind.setBackgroundResource(R.color.skip_background);
					Toast.makeText(context,"解除成功!",Toast.LENGTH_SHORT).show();
				}  else if (msg.what == 5032) {//解绑失败
					if(unBindThirdDialog != null){
						unBindThirdDialog.dismiss();
					}
					Toast.makeText(context,"解除失败!",Toast.LENGTH_SHORT).show();
				}else if (msg.what == 5033) {//qq绑定成功
					closeProgressDialog();
					// Same UI and session updates as 5029, but without refreshing the screen or
					// showing a toast.
					LoginUser qqUser = (LoginUser)msg.obj;
					qq_nickName.setText(qqUser.user_name);
					qq_bind.setText("已绑定");
					qq_bind.setBackgroundResource(R.color.third_bind_bg);
					qq_bind.setClickable(false);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("bindedQQ",qqUser.user_name);
					map.put("bindedOpenId",qqUser.openId);
					updateUserInfo(map,false);
					headimg_changed = false;
				} else if (msg.what == 5034) {
					closeProgressDialog();
					qq_bind.setText("已绑定");
					qq_bind.setBackgroundResource(R.color.third_bind_bg);
					qq_bind.setClickable(true);
				}
			}
		};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Decodes the photo from a fixed file on external storage at sample size 2, which
			// halves each dimension and so keeps a quarter of the pixels. It then caches a copy
			// and marks the head image as changed, like handlePhoto does.
			case 10:   // 拍照
				if (resultCode != RESULT_OK) { // a cancelled camera wrote no new picture
					break;
				}
				try {
					if(FileUtil.hasSDCard4ReadAndWrite()){ //挂载外部存储卡
						File out = new File(Environment.getExternalStorageDirectory(), HeadImageUtil.IMAGE_FILE_NAME);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;//设置采样率
						Bitmap newBM = BitmapFactory.decodeFile(out.getAbsoluteFile().toString(),options);
						String imageFilepath = KUtil.saveBitmapToCacheByStream(newBM,KUtil.getPhotoFileName());
						setUserHeadIcon(newBM, imageFilepath);

						SharedPreferences sp = this.getSharedPreferences("qquser_first", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("qquser_first", -1);//头像已修改，不再使用QQ账号的头像数据
						editor.commit();
						photo_path = imageFilepath;
						headimg_changed = true;
					}else{
						Toast.makeText(context,"未找到SD卡，无法使用拍照功能",Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			// The gallery result is handled whenever the returned intent carries a URI, with no
			// resultCode check. It decodes at half size, caches a copy and marks the head image as
			// changed.
			case 20:   //  照片
				try {
					if(null != data){
						Uri mImageCaptureUri = data.getData();
						if(mImageCaptureUri !=null ){
							ContentResolver cr = this.getContentResolver();
							try {
								BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
								// 缩小到原来的1/2
								bitmapOptions.inSampleSize = 2;
								Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(mImageCaptureUri), null, bitmapOptions);
								String imageFilepath = KUtil.saveBitmapToCacheByStream(bitmap,KUtil.getPhotoFileName());
								setUserHeadIcon(bitmap, imageFilepath);
								SharedPreferences sp = this.getSharedPreferences("qquser_first", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putInt("qquser_first", -1);//头像已修改，不再使用QQ账号的头像数据
								editor.commit();
								photo_path = imageFilepath;
								headimg_changed = true;
							}  catch (FileNotFoundException e) {
								Log.e("Exception", e.getMessage(),e);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A "reg_page" extra of true switches the header to the complete-profile title with a "跳过"
		// right button. The header tool is created again on every resume.
		if (getIntent() != null && getIntent().getBooleanExtra("reg_page", false)) {
			// 注册后补全资料，标题栏右侧显示"跳过"按钮
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.REGISTER_INFO_SKIP);
			this.tool = HeaderViewTool.getInstance(this, "补全资料",2, this);
			this.tool.setRightButtonText("跳过");
		} else {
			this.tool = HeaderViewTool.getInstance(this, "修改资料",0, this);
		}

		// Resume and pause are both reported to the analytics backend, which keeps its screen
		// tracking paired.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}



	/**
	 * ===================================================QQ授权/登录回调函数=================================================
	 *
	 */
	private class BasesUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// Casts the SDK response to JSONObject and passes it to doComplete, which the qqLogin
			// listener overrides. Errors and cancels only dismiss the shared QQ dialog, and a
			// cancel also shows a toast.
			JSONObject values = (JSONObject) response;
			doComplete(values);
		}

		@Override
		public void onError(UiError arg0) {
			QQUtil.dismissDialog();
		}

		@Override
		public void onCancel() {
			QQUtil.toastMessage((Activity) context, "取消授权！ ");
			QQUtil.dismissDialog();
		}
		protected void doComplete(JSONObject values){

		}
	}
}
