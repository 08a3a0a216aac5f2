/*
 * Runs the password-recovery screen: it prefills a mobile number, requests an SMS code, resets the
 * password, then logs in with the new credentials. Each network call runs on its own background
 * thread and posts a Message to mHandler, which does all UI work on the main thread. The message
 * codes are 2100 and 2101 for the SMS result, 5009 and 5010 for the reset result, 5003 and 5004
 * for the follow-up login, and 9001 for the once-per-second resend countdown. The reset is
 * submitted only after the typed code equals the code returned by the SMS request. A successful
 * login opens the main host screen; a failed one returns to LoginActivity.
 */
package cn.caltania.hypertension.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordFinderActivity extends CommonActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_return;
	private ImageView iv_confirm;
	private EditText et_mobile;
	private EditText et_verify;
	private EditText et_password;
	private EditText et_confirm_password;
	private Button btn_verify_obtain;
	private Button k_auth_act_login_btn;
	private View k_auth_act_find_review_password;
	private ImageView k_auth_act_find_review_password_img;
	private String pwd_reset_url = null;

	private String smsUrl = null;

	/**
	 * Holds the code read from the SMS response. It is compared with the user's entry before any
	 * reset request is built.
	 */
	private String verify_code_received;

	private String loginUrl = null;
	/**
	 * Channel code of the running application, read once in onCreate. The value 23 restricts
	 * recovery to numbers accepted by isUnicomMobile.
	 */
	private int cCode;
	/**
	 * Taken from the "channel" intent extra on every onResume, so it is 0 when the extra is
	 * absent.
	 */
	private int channelCode;
	private long previousGetCode = -1;// 上次验证码获取时间，单位：毫秒
	/**
	 * Starts at -1, which lets backClick close the screen.
	 */
	private int comeFrom = -1;

	/**
	 * Created once in initViews and reused for every submit; the three keys are overwritten each
	 * time, so the map never holds stale values from an earlier attempt.
	 */
	private HashMap<String, String> fieldToValue = null;

	private LoginUser nowUser = null;

	private long TIME_INTERVAL = 1000L;

	private float btn_fontsize = 30;

	private RelativeLayout act_find_blankRel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_auth_pwd_find_v2_4);
		// Read before initViews because the click handlers compare it with 23.
		cCode = KApplication.getSharedApplication().getChannel().code;
		initResources();
		initViews();
		// Rewrites this activity's own intent so that it names LoginActivity as the source page.
		if (getIntent() != null) {
			getIntent().putExtra("from_page_qualified_class_name",
					LoginActivity.class.getName());
		}
	}

	private void initViews() {
		tv_title = findViewById(R.id.k_header_tv_title);
		tv_title.setText("找回密码");
		tv_title.setVisibility(View.VISIBLE);
		k_auth_act_find_timer_tips = findViewById(R.id.k_auth_act_find_timer_tips);

		act_find_blankRel = findViewById(R.id.act_find_blankRel);

		fieldToValue = new HashMap<String, String>();
		et_mobile = findViewById(R.id.k_auth_act_pwd_find_et_mobile);
		et_verify = findViewById(R.id.k_auth_act_pwd_find_et_verify);
		et_password = findViewById(R.id.k_auth_act_pwd_find_et_passwd);
		et_confirm_password = findViewById(R.id.k_auth_act_pwd_find_et_confirm_passwd);

		btn_verify_obtain = findViewById(R.id.k_auth_act_pwd_find_btn_verify_obtain);

		k_auth_act_login_btn = findViewById(R.id.k_auth_act_login_btn);


		k_auth_act_find_review_password = findViewById(R.id.k_auth_act_find_review_password);

		k_auth_act_find_review_password_img = findViewById(R.id.k_auth_act_find_review_password_img);

		// Header buttons may be missing from the layout, so each view is null-checked before a
		// listener is attached.
		int[] ids = { R.id.k_header_iv_return, R.id.k_header_iv_confirm, R.id.k_auth_act_pwd_find_btn_verify_obtain,
				R.id.k_auth_act_find_review_password, R.id.k_auth_act_login_btn };
		for (int id : ids) {
			View view = findViewById(id);
			if (view != null) {
				view.setOnClickListener(this);
			}
		}

		// 如果登录帐号为手机号，则中用户名则填充到et_mobile；否则，如果绑定的手机号，则填充绑定手机号到et_mobile
		// 如果当前没有已登录帐号或已登录帐号信息不完整，则从手机SIM卡获取本机手机号码填充到et_mobile
		nowUser = SharedPreferencesUtil.getLoginUser(this);
		// Stays empty when no source yields a number, which leaves the field blank.
		String mobile = "";
		if (nowUser == null) {
			String phoneNumOfThis = getPhoneNum();
			if (phoneNumOfThis != null && !TextUtils.isEmpty(phoneNumOfThis)) {
				mobile = phoneNumOfThis;
			}
		} else {
			if (nowUser.user_name != null && LoginUtil.isMobile(nowUser.user_name)) {
				mobile = nowUser.user_name;
			} else if (nowUser.bindedMobile != null
					&& LoginUtil.isMobile(nowUser.bindedMobile)) {
				mobile = nowUser.bindedMobile;
			} else {
				String phoneNumOfThis = getPhoneNum();
				if (phoneNumOfThis != null && !TextUtils.isEmpty(phoneNumOfThis)) {
					mobile = phoneNumOfThis;
				}
			}
		}
		et_mobile.setText(mobile);
		// Moves the cursor to the end of the prefilled number so typing appends to it.
		CharSequence charSequence = et_mobile.getText();
		if (!TextUtils.isEmpty(charSequence)) {
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
		}
	}

	/**
	 * Must run before initViews; previousGetCode is reloaded from preferences so the resend wait
	 * survives a restart of this screen.
	 */
	private void initResources() {
		String url = NetUtils.getServerUrl(this);
		previousGetCode = SharedPreferencesUtil.getVerifycodeTime(this);
		smsUrl = String.format(getResources().getString(R.string.sms_verifycode_url), url);
		// The type parameter is appended after formatting; the "{mobile}" placeholder inside the
		// template is filled in per request by sendVerifyCode.
		smsUrl += "?type=2";
		pwd_reset_url = String.format(getResources().getString(R.string.reset_password_url), url);
		loginUrl = String.format(getResources().getString(R.string.user_login_url_v2), url);
	}

	/**
	 * 获取本机的手机号码
	 */
	private String getPhoneNum() {
		return LoginUtil.getPhoneNum(getApplicationContext());
	}

	private void setEditTextValueVisible(EditText et, boolean visible) {
		if (visible) {
			if (et != null) {
				et.setInputType(InputType.TYPE_CLASS_TEXT);// 显示密码
			}
		} else {
			if (et != null) {
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 隐藏密码
			}
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobile 手机号码
	 */
	private void sendVerifyCode(final String mobile) {
		// Clears the previous code at once, so an old code cannot match while the new request is
		// still pending.
		verify_code_received = "";

		new Thread() {
			@Override
			public void run() {
				String dataUrl = smsUrl.replace("{mobile}", mobile);
				KLog.d("dataUrl", dataUrl);
				JSONObject jb = null;
				try {
					// Posts a "sending" notice first, then disables the button for the duration of
					// the request.
					Message msg = mHandler.obtainMessage();
					msg.what = 2102;
					msg.arg1 = R.string.k_auth_act_register_btn_verify_sending;
					mHandler.sendMessage(msg);
					btn_verify_obtain.setClickable(false);
					jb = NetUtils.getContent(dataUrl);
					KLog.d("获取验证码", "" + (jb != null));
				} catch (Exception e) {
					btn_verify_obtain.setClickable(true);
					e.printStackTrace();
				}

				// If getContent threw, jb is still null here and is routed through the same
				// success/failure check.
				Message msg = mHandler.obtainMessage();
				msg.obj = jb;
				if (NetUtils.isSuccessful(jb)) {
					msg.what = 2100;
					msg.arg1 = R.string.k_auth_act_register_btn_verify_sended;// 获取成功
				} else {
					btn_verify_obtain.setClickable(true);
					msg.what = 2101;
					msg.arg1 = R.string.k_auth_act_register_btn_verify_failed;// 获取失败
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {
		// The dialog opened here is closed by the 5009 or 5010 handler branch.
		showProgress("正在重置密码...");
		new Thread() {
			@Override
			public void run() {
				// Sends the mobile, validateCode and password that onClick placed in fieldToValue.
				JSONObject jb = LoginUtil.resetPassword(pwd_reset_url, fieldToValue);
				Message msg = Message.obtain();
				if (NetUtils.isSuccessful(jb)) {
					msg.what = 5009;
					msg.obj = jb;
				} else {
					msg.what = 5010;
					msg.obj = jb;
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_confirm:
		case R.id.k_auth_act_login_btn:
			if (!checkNetWork()) {
				return;
			}

			String passwdText = "" + et_password.getText();
			String passwd2Text = "" + et_confirm_password.getText();

			// Both entries are lowercased before validation, and autoLogin lowercases the same
			// way, so the reset and login credentials match.
			String password = passwdText.toLowerCase();
			String passwordConfirm = passwd2Text.toLowerCase();

			String mobile = "" + et_mobile.getText();
			String verification = "" + et_verify.getText();
			if (AuthValidCheckHelper.checkMobileEmpty(mobile, this)) {
				return;
			}

			// This check runs before checkVerificationEmpty. Before any SMS request the stored
			// code is null, so any entry is rejected as a mismatch. After a request clears it to
			// "", an empty entry passes here and is then caught by the emptiness check.
			if(!verification.equals(verify_code_received)){
				showToast("验证码不匹配,请重新输入!");
				return;
			}
			if (cCode == 23) {
				if (!isUnicomMobile(mobile)) {
					Toast.makeText(this, "仅支持联通手机号找回密码", Toast.LENGTH_LONG).show();
					return;
				}
			}
			if (AuthValidCheckHelper.checkMobileNotValid(mobile, this)) {
				return;
			}
			if (AuthValidCheckHelper.checkVerificationEmpty(verification, this)) {
				return;
			}

			if (AuthValidCheckHelper.checkPasswordNotValid(password, passwordConfirm, this)) {
				return;
			}

			// Fills the shared map that resetPassword's thread reads.
			fieldToValue.put("mobile", mobile);
			fieldToValue.put("validateCode", verification);
			fieldToValue.put("password", password);

			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.RESETPW_SAVE);
			resetPassword();
			break;
		case R.id.k_auth_act_pwd_find_btn_verify_obtain:
			if (!checkNetWork()) {
				return;
			}
			// The mobile number alone is validated here; the code and password fields are not
			// read.
			String mobileForVerify = "" + et_mobile.getText();
			if (AuthValidCheckHelper.checkMobileEmpty(mobileForVerify, this)
					|| AuthValidCheckHelper.checkMobileNotValid(mobileForVerify, this)) {
				return;
			}
			if (cCode == 23) {
				if (!isUnicomMobile(mobileForVerify)) {
					Toast.makeText(this, "仅支持联通手机号找回密码", Toast.LENGTH_LONG).show();
					return;
				}
			}


			// If the wait period has passed, a new code is requested; otherwise the countdown
			// resumes and shows the remaining time on the button.
			if (AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondTips(previousGetCode, this)) {
				sendVerifyCode(mobileForVerify);
			} else {
				startTimer();
			}
			break;
		case R.id.k_header_iv_return:
			jumpToLoginUI(0);
			break;
		case R.id.k_auth_act_find_review_password:// 切换密码可见和隐藏
			switchPasswordMode();
			break;
		default:
			break;
		}
	}

	@Override
	public String[] getCacheFile() {
		return null;
	}

	/**
	 * Starts true to match a password field that is masked at launch.
	 */
	private boolean hiddenPwd = true;

	/**
	 * 切换密码可见和隐藏
	 */
	private void switchPasswordMode() {
		hiddenPwd = !hiddenPwd;
		if (hiddenPwd) {
			// 密码隐藏
			k_auth_act_find_review_password_img.setBackgroundResource(R.drawable.k_btn_hidden_password);
			et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			k_auth_act_find_review_password_img.setBackgroundResource(R.drawable.k_btn_show_password);
			et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		// Changing the transformation method can move the cursor, so it is placed back at the end
		// of the text.
		CharSequence charSequence = et_password.getText();
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}

	/**
	 * Only channel 16 is forwarded to LoginActivity.
	 */
	private boolean useChannel() {
		return channelCode == 16;
	}

	private void jumpToLoginUI(int comefrom) {
		Intent intent = new Intent(PasswordFinderActivity.this, LoginActivity.class);
		// 0 means the user left through the return key; 1 means the automatic login after a reset
		// failed.
		intent.putExtra("comeFromPassword", comefrom);// 0:从返回键进入，1:自动登录失败后进入
		if (useChannel()) {
			intent.putExtra("channel", channelCode);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Hands the back press to the parent activity when this screen is embedded in one.
	 */
	private void backClick() {
		if (comeFrom < 0) {
			if (getParent() != null) {
				getParent().onBackPressed();
			} else {
				super.onBackPressed();
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		backClick();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that the next onResume reads the channel from the newest
		// intent.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent intent = getIntent();
		if (intent != null) {
			channelCode = intent.getIntExtra("channel", 0);
		}
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the countdown while the screen is hidden. previousGetCode is reset only in memory;
		// the saved time stays in preferences.
		stopTimer();
	}

	/**
	 * Each call schedules a single 9001 tick one TIME_INTERVAL later, so the handler must call
	 * this again to keep counting.
	 */
	private void startTimer() {
		if (mHandler == null || btn_verify_obtain == null) {
			return;
		} else {
			Message message = mHandler.obtainMessage(9001);
			mHandler.sendMessageDelayed(message, TIME_INTERVAL);
			btn_verify_obtain.setText(AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondMsg2(previousGetCode, this));
			btn_verify_obtain.setClickable(false);
			btn_verify_obtain.setEnabled(false);
		}
	}

	/**
	 * Removes any pending tick and makes the button usable again.
	 */
	private void stopTimer() {
		if (mHandler == null || btn_verify_obtain == null) {
			return;
		} else {
			mHandler.removeMessages(9001);
			btn_verify_obtain.setText(getResources().getString(R.string.k_auth_act_register_btn_verify_obtain));
			btn_verify_obtain.setClickable(true);
			btn_verify_obtain.setEnabled(true);
			previousGetCode = -1;
		}
	}

	private LoginUser registerUser = null;
	private TextView k_auth_act_find_timer_tips;


	/**
	 * Runs on the thread that built the activity, so every branch can touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (msg.what == 5009) {

				closeProgressDialog();
				Toast.makeText(PasswordFinderActivity.this, "密码重置成功", Toast.LENGTH_LONG).show();
				// 重置密码后直接登录
				autoLogin();
			} else if (msg.what == 5010) {
				closeProgressDialog();
				JSONObject jb = (JSONObject) msg.obj;
				int errorCode = JsonUtil.getIntValueInJSON(jb, "errorCode");
				handleError(jb, -1, R.string.pwd_reset_failed_msg);
				if (errorCode == 9) {// 验证码错误
					et_verify.setText("");
					et_verify.requestFocus();
				}
			} else if (msg.what == 9001) {
				// One countdown step: while the wait check still fails another tick is scheduled,
				// and once it passes the button is restored.
				if (!AuthValidCheckHelper.verificationSendPeriodCheck(previousGetCode, PasswordFinderActivity.this)) {
					startTimer();
				} else {
					stopTimer();
				}
			} else if(msg.what==2100){
				closeProgressDialog();
				// The send time is saved both in memory and in preferences, which starts the
				// resend wait.
				previousGetCode = System.currentTimeMillis();
				SharedPreferencesUtil.saveVerifycodeTime(PasswordFinderActivity.this, previousGetCode);
				JSONObject jo = (JSONObject) msg.obj;
				try {
					// A response without "verifycode" shows the failure toast and returns without
					// starting the countdown.
					verify_code_received = jo.getString("verifycode");
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
					return;
				}
				if (verify_code_received != null && !KUtil.isEmpty(verify_code_received)) {
					showToast(R.string.k_auth_act_register_tip_verifycode_success_get_msg);
					startTimer();
				} else {
					showToast(R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
				}
			} else if(msg.what==2101){
				closeProgressDialog();
				JSONObject jb = (JSONObject) msg.obj;
				handleError(jb, R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
				int errorCode = JsonUtil.getIntValueInJSON(jb, "errorCode");
				// msg.arg1 carries the failure string id set by sendVerifyCode; errorCode 120
				// replaces it with the not-registered text.
				String verifycodeFailMSg = getResources().getString(msg.arg1);
				if (errorCode == 120) {
					verifycodeFailMSg = "用户尚未注册";
					showToast("用户尚未注册");
				}
				showToast(verifycodeFailMSg);
			} else if (msg.what == 5003) {
				closeProgressDialog();
				JSONObject jb = (JSONObject) msg.obj;
				if (jb != null) {
					// 登录成功后保存用户信息
					CommonActivity.writeCache(jb.toString(), "login_user.json");
					// The user id comes from regInfo.myId; the rest of the user data is filled
					// from the full response afterwards.
					JSONObject userBodyData;
					try {
						userBodyData = jb.getJSONObject("regInfo");
						if (userBodyData != null) {
							registerUser._id = userBodyData.optInt("myId");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					registerUser.fillUser(jb);
				}
				SharedPreferencesUtil.saveLoginUser(PasswordFinderActivity.this, registerUser);
				// Marks the application as logged in before opening the main screen with
				// refresh_mainpage set.
				KApplication.getSharedApplication().setLoginUser(jb);
				KApplication.getSharedApplication().setLoginInfo(registerUser);
				KApplication.getSharedApplication().setLogin(true);
				showToast("自动登录成功!");
				Intent intent;
				intent = new Intent(PasswordFinderActivity.this, HypertensionHosActivity.class);
				intent.putExtra("refresh_mainpage", true);
				startActivity(intent);
				finish();
			} else if (msg.what == 5004) {
				closeProgressDialog();
				JSONObject jb = (JSONObject) msg.obj;
				// After the error is shown, the login screen opens with comeFromPassword set to 1.
				handleError(jb, R.string.login_error);
				jumpToLoginUI(1);
			}
		}
	};



	private boolean checkNetWork() {
		boolean isAvalible = NetUtils.getNetworkIsAvailable(PasswordFinderActivity.this);
		if (!isAvalible) {
			// Duration 1 is Toast.LENGTH_LONG.
			Toast.makeText(PasswordFinderActivity.this, R.string.neterror, 1).show();
		}
		return isAvalible;
	}

	private boolean isUnicomMobile(String mobileForVerify) {
		return LoginUtil.isUnicomMobile(mobileForVerify);
	}

	/**
	 * Called only from the 5009 branch, once the reset has succeeded.
	 */
	private void autoLogin() {
		showProgress(getResources().getString(R.string.logining_msg));
		String mobile = "" + et_mobile.getText();
		String passwdText = "" + et_password.getText();
		String password = passwdText.toLowerCase();
		// registerUser is shared with the 5003 branch, which fills it from the login response and
		// saves it.
		registerUser = new LoginUser(mobile, password, 1);
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userName", registerUser.user_name);
				map.put("password", registerUser.user_password);
				// The login request carries the device token along with the user name and
				// password.
				map.put("deviceToken", getDevicetoken());
				JSONObject jo = LoginUtil.login(loginUrl, map);
				Message message = new Message();
				message.obj = jo;
				if (NetUtils.isSuccessful(jo)) {
					message.what = 5003;
				} else {
					message.what = 5004;
				}
				mHandler.sendMessage(message);
			}

			;
		}.start();
	}
}
