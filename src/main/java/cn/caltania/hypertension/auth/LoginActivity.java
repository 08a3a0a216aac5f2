/*
 * Runs the login screen: it takes an account name or phone number and a password, or starts a QQ
 * authorization, and sends the login request to the server on a background thread. The result
 * comes back to mHander on the main thread, which stores the user and opens the next screen.
 * Worker threads report only through Message codes: 5003/5004 for account login, 5012/5013 for the
 * QQ server login, and 5014/5015 for uploading the QQ profile. channelCode is shared state that
 * switches the form between normal mode and channel 16 mode, which changes the hints, the input
 * type and the fields sent. nowUser is built before a request, completed by the handler, then
 * saved to preferences and to KApplication.
 */
package cn.caltania.hypertension.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.HeaderViewTool;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.LaunchTipActivity;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.K;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.channel.Channel;
import cn.caltania.hypertension.channel.ChannelUtil;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */

@SuppressLint("HandlerLeak")
public class LoginActivity extends CommonActivity implements View.OnClickListener {

	private EditText et_login_mobile ,et_login_password;
	private LinearLayout k_auth_act_login_btn_qq_login,k_auth_act_login_btn_weixin_login,k_auth_act_login_btn_weibo_login, k_login_third_party ,
			k_login_channel,k_auth_act_login_btn_more_login,k_auth_act_login_btn_kang_login;
	private ImageView k_login_switch_more,k_login_switch_kang,k_login_switch_looyu;
	private View btn_find_password,k_login_switch_more_selected,k_login_switch_kang_selected;
	private HeaderViewTool tool;
	private Tencent tencent;
	/**
	 * Filled by initResources from the server base URL, which onCreate runs before any click can
	 * start a login thread that reads them.
	 */
	private String loginUrl = null,qqUserLoginUrl = null, editThirdPartyUser = null;
	private TextView tv_title;
	private String from_page,dialogName,tips,QQaction;
	private int comeFrom = -1;
	/**
	 * User being logged in. It is replaced on each account login attempt, created on demand by the
	 * QQ flow, and then filled in by the handler.
	 */
	private LoginUser nowUser = null;
	private LinearLayout k_auth_act_login_btn_looyu_login;

	/** 是否第一次打开应用 */
	private boolean isFirstOpen;

	/**应登录成功是否需要跳转到对应的tab. -1:不需要. */
	private int tabIndex = 0, tabSubIndex = -1;

	/**
	 * Set by the first back-exit press and cleared by message -1 five seconds later; see
	 * handleExit.
	 */
	private boolean willExit = false;

	/**
	 * 16 selects channel-account mode, 0 normal mode, and 23 requires a Unicom number in
	 * doNormalLogin. It is set in onCreate and by the channel switch buttons.
	 */
	private int channelCode;

	public  Context context;

	/**
	 * Created while the activity is built on the main thread, so it binds to the main looper and
	 * every branch can touch views and start activities.
	 */
	private Handler mHander = new Handler() {
		public void handleMessage(Message msg) {

			// 5003, account login succeeded: marks first login, caches the response, copies
			// regInfo.myId, saves the user to preferences and KApplication, starts services and
			// opens the main screen with a refresh.
			if (msg.what == 5003) {
				SharedPreferencesUtil.setFirstLoginSuccess(getApplicationContext());
				closeProgressDialog();
				JSONObject user = (JSONObject) msg.obj;
				JSONObject regInfo = null;
				int myId = 0;

				if (user != null) {
					writeCache(user.toString(), "login_user.json");

					try {
						regInfo = user.getJSONObject("regInfo");
						if (regInfo != null) {
							myId = regInfo.optInt("myId");
							nowUser._id = myId;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 10 marks an account login and 40 a QQ login; initViews reads 40 to leave the
				// fields blank.
				KApplication.userType = 10;
				if (nowUser != null) {
					nowUser.fillUser(user);
				}
                SharedPreferencesUtil.saveLoginUser(LoginActivity.this, nowUser);
				KApplication.getSharedApplication().setLoginUser(user);
                KApplication.getSharedApplication().setLoginInfo(nowUser);
                KApplication.getSharedApplication().setLogin(true);

				startServiceList();
				jumpToMain(true);

			} else if (msg.what == 5004) {
				closeProgressDialog();
				KApplication.userType = 0;
				JSONObject user = (JSONObject) msg.obj;
				handleError(user, R.string.login_error);
				return;
			} else if (msg.what == -1) {
				willExit = false;
			} else if (msg.what == 5012) {
				SharedPreferencesUtil.setFirstLoginSuccess(getApplicationContext());
				closeProgressDialog();
				et_login_mobile.setText("");
				et_login_password.setText("");
				JSONObject serverInfo = null;
				serverInfo = (JSONObject) msg.obj;
				if (serverInfo != null) {
					writeCache(serverInfo.toString(), "login_user.json");
					try {
						if (nowUser != null) {
							nowUser.fillUser(serverInfo);
						}
						String token = serverInfo.optString("token");
						int hasRegister = serverInfo.optInt("hasRegister");
						nowUser.token = token;
						nowUser.hasRegister = hasRegister;
						// getJSONObject throws when regInfo is absent, which skips saving and
						// navigation and lands in the catch below.
						JSONObject regInfo = serverInfo.getJSONObject("regInfo");//用户注册基本信息
						int myId = 0;
						if (regInfo != null) {
							myId = regInfo.optInt("myId");
							nowUser._id = myId;
							nowUser.userType = ""+regInfo.optInt("userType");
							nowUser.openId = regInfo.optString("openId");
							String mobile = regInfo.optString("mobile");
							//userType 为40	校验字段
							if(nowUser.userType != null && !nowUser.userType.equals("") && nowUser.userType.equals("40")){
								String real_name = regInfo.optString("real_name");
								String psd = regInfo.optString("userPwd");
								if(real_name != null && !real_name.equals("")){
									nowUser.user_name = real_name;
									nowUser.user_password = psd;
								}else{
									nowUser.user_name = "";
									nowUser.user_password = "";
								}
							}else{
								nowUser.user_name = mobile;
								nowUser.user_password = regInfo.optString("userPwd");
							}
						}
						SharedPreferencesUtil.saveLoginUser(LoginActivity.this, nowUser);
						KApplication.getSharedApplication().setLoginUser(serverInfo);
						KApplication.getSharedApplication().setLoginInfo(nowUser);
						KApplication.getSharedApplication().setLogin(true);
						KApplication.userType = 40;

						//hasRegister为0时获取并上传QQ用户信息，否则直接进入
						if(nowUser.hasRegister == 0){
							KApplication.getSharedApplication().setAllFriendsList(null);
							getQQUserInfo(nowUser);
						}else{
							startServiceList();
							SharedPreferencesUtil.deleteQQLoginUserInfo(LoginActivity.this);
							if(TextUtils.isEmpty(nowUser.bindedMobile)
									|| !LoginUtil.isMobile(nowUser.bindedMobile)){
								startBindMobileActivity();
							}else{
								jumpToMain(true);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 5013) {
				closeProgressDialog();
				JSONObject user = (JSONObject) msg.obj;
				handleError(user, R.string.qq_login_error);
				return;
			} else if (msg.what == 5014) {
				closeProgressDialog();
				LoginUser mMoLoginUser = (LoginUser) msg.obj;
				HashMap<String,String> userInfo = new HashMap<String,String>();
				userInfo.put("bindedQQ", mMoLoginUser.user_name);
				userInfo.put("headimg", mMoLoginUser.headUrl);
				userInfo.put("real_name", mMoLoginUser.user_name);
				userInfo.put("bindedOpenId", mMoLoginUser.openId);
				//把上传用户信息添加为全局变量
				updateUserInfo(userInfo,false);
				KApplication.getSharedApplication().setAllFriendsList(null);
				startServiceList();
				startBindMobileActivity();
			}else if (msg.what == 5015) {
				closeProgressDialog();
				KUtil.showToast(LoginActivity.this, "绑定QQ信息失败,请重新登录");
				KApplication.getSharedApplication().logout();
			}
		}

	};

	/**
	 * Order matters: channelCode must be read before initViews, which checks useLooyuMore, and
	 * changeLoginTip needs the views that initViews found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_auth_login_v2_4);
		this.context = this;
		channelCode = ChannelUtil.getChannelCode(this);
		initViews();
		initResources();
		KLog.i("Tag", "login" + K.Constants.INIT_DATA_LOAD_STATUS);
		changeLoginTip();
	}

	private void initViews() {
		et_login_mobile = (EditText) findViewById(R.id.k_auth_act_login_et_mobile);
		et_login_password = (EditText) findViewById(R.id.k_auth_act_login_et_password);
		tool = HeaderViewTool.getInstance(this, "登录", 2, this);
		tool.setRightButtonText("注册");

		btn_find_password = findViewById(R.id.k_auth_act_login_btn_find_password);
		k_auth_act_login_btn_qq_login = (LinearLayout) findViewById(R.id.k_auth_act_login_btn_qq_login);
		k_auth_act_login_btn_weixin_login = (LinearLayout) findViewById(R.id.k_auth_act_login_btn_weixin_login);
		k_auth_act_login_btn_weibo_login = (LinearLayout) findViewById(R.id.k_auth_act_login_btn_weibo_login);

		k_login_third_party = (LinearLayout) findViewById(R.id.k_login_third_party);
		k_login_channel = (LinearLayout) findViewById(R.id.k_login_channel);
		k_auth_act_login_btn_more_login = (LinearLayout) findViewById(R.id.k_auth_act_login_btn_more_login);
		k_auth_act_login_btn_kang_login = (LinearLayout) findViewById(R.id.k_auth_act_login_btn_kang_login);
		k_login_switch_more = (ImageView) findViewById(R.id.k_login_switch_more);
		k_login_switch_kang = (ImageView) findViewById(R.id.k_login_switch_kang);
		k_login_switch_more_selected = findViewById(R.id.k_login_switch_more_selected);
		k_login_switch_kang_selected = findViewById(R.id.k_login_switch_kang_selected);


		// Every id gets this activity as its listener. Ids missing from the layout return null and
		// are skipped.
		int[] ids = new int[]{
				R.id.k_header_iv_return,
				R.id.k_header_layout_confirm,
				R.id.k_auth_act_login_btn_login,
				R.id.k_auth_act_login_btn_find_password,
				R.id.k_auth_act_login_btn_qq_login,
				R.id.k_auth_act_login_btn_weixin_login,
				R.id.k_auth_act_login_btn_weibo_login,
				R.id.k_auth_act_login_btn_more_login,
				R.id.k_auth_act_login_btn_kang_login,
				R.id.k_auth_act_login_btn_looyu_login,
		};

		View view = null;

		for(int id:ids){
			view = findViewById(id);
			if(view!=null){
				view.setOnClickListener(this);
			}
		}

		// A saved QQ user (userType 40) leaves the fields blank; any other saved user prefills
		// name and password. With no saved user, the device phone number is prefilled unless
		// channel 16 mode is active.
		nowUser = SharedPreferencesUtil.getLoginUser(this);
		if (nowUser != null) {

			if(KApplication.userType == 40){
				et_login_mobile.setText("");
				et_login_password.setText("");
			}else{
				et_login_mobile.setText(nowUser.user_name);
				et_login_password.setText(nowUser.user_password);
			}


		}else{
			String mPhoneNum = getPhoneNum();
			if(mPhoneNum != null && mPhoneNum.length() >0 &&(!useLooyuMore()))
			{
				et_login_mobile.setText(mPhoneNum);
				if(mPhoneNum != null && mPhoneNum.length() >0){
					et_login_mobile.setText(mPhoneNum);
				}
			}
		}
		// Moves the cursor to the end of any prefilled number.
		CharSequence text = et_login_mobile.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	private void initResources() {
		String baseUrl = NetUtils.getServerUrl(this);
		// Each resource string is a format pattern with the server base URL substituted in.
		loginUrl = String.format(getResources().getString(R.string.user_login_url), baseUrl);
		qqUserLoginUrl = String.format(getResources().getString(R.string.qquser_login_url), baseUrl);
		editThirdPartyUser = String.format(getResources().getString(R.string.editThirdPartyUser), baseUrl);
	}

	private String getPhoneNum() {
		return LoginUtil.getPhoneNum(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		// Login button: checks the network, hides the soft keyboard, routes by mode, then records
		// the analytics event.
		if (clickId == R.id.k_auth_act_login_btn_login) {

			if(!checkNetWork())return;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			if (useLooyuMore()) {
				doLooyuMoreLogin();
			} else {
				doNormalLogin();
			}
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.LOGIN_SAVE);
		} else if (clickId == R.id.k_header_layout_confirm) {
			Intent intent;
			intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("from_page", "login_page");
			if (useLooyuMore()) {
				intent.putExtra("channel", channelCode);
			}
			startActivity(intent);
			finish();
		} else if (clickId == R.id.k_auth_act_login_btn_qq_login) {
			if(!checkNetWork())return;
			// A new Tencent instance is created on each tap before qqLogin uses the field.
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
			tencent.isSupportSSOLogin(this);
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.LOGIN_TENCENT_QQ);
			 qqLogin((Activity) context);

		} else if (clickId == R.id.k_header_iv_return) {
			onBackPressed();
		} else if (clickId == R.id.k_auth_act_login_btn_find_password) {
			Intent intent = new Intent(this, PasswordFinderActivity.class);
			intent.putExtra("from_page", "login_page");
			if (useLooyuMore()) {
				intent.putExtra("channel", channelCode);
			}
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.LOGIN_RESET_PASSWORD);
			startActivity(intent);
		}else if (clickId == R.id.k_auth_act_login_btn_weibo_login) {
				KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.LOGIN_SINA_WEIBO);
				showToast("暂不支持微博登录!");
		} else if(clickId==R.id.k_auth_act_login_btn_weixin_login){
			KUtil.onNormalEvent(KangAnalyticsEventFactory. NORMAL_EVENT.LOGIN_TENCENT_WECHAT);
			showToast("暂不支持微信登录!");
		} else if(clickId== R.id.k_auth_act_login_btn_more_login){
			channelCode = 16;
			switchChannelTip();

		}else if(clickId== R.id.k_auth_act_login_btn_kang_login){
			channelCode = 0;
			switchChannelTip();
		}else if (clickId == R.id.k_auth_act_login_btn_looyu_login) {

			Intent intent = new Intent(this, LooyuLoginActivity.class);
			startActivity(intent);

		} else if (tool.isClickRight(clickId)) {
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("from_page_qualified_class_name", LoginActivity.class.getName());
			startActivity(intent);
			finish();
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.LOGIN_REGISTER);
		}
	}

	/**
	 * Clears any earlier QQ session. If the session is then invalid, it installs a listener and
	 * starts authorization with scope "all"; otherwise it logs out again.
	 */
	private void qqLogin(Activity context) {

		tencent.logout(this);
		if (tencent != null && !tencent.isSessionValid()) {
			listener = new BasesUiListener() {

				@Override
				protected void doComplete(JSONObject values) {
					super.doComplete(values);
					int returnCode = 0;
					try {
						if (values != null) {
							returnCode = values.getInt("ret");
							// ret 0 means authorization succeeded. The response is cached and
							// nowUser becomes a type-40 user with openid and access_token.
							if (returnCode == 0) {
								LoginActivity.this.writeCache(values.toString(), "QQ_login_user.json");
								if (nowUser == null){
									nowUser = new LoginUser();
								}
								nowUser.userType = "40";
								nowUser.openId = values.getString("openid");
								nowUser.access_token = values.getString("access_token");

								// Expiry is now plus expires_in seconds times 1000. For example,
								// expires_in 3600 at 10:00 formats as the same date at 11-00 under
								// "yyyy-MM-dd HH-mm", with a hyphen between hours and minutes.
								long mExpires = System.currentTimeMillis() + Long.parseLong(values.getLong("expires_in") + "") * 1000;
								SimpleDateFormat dfg = new SimpleDateFormat("yyyy-MM-dd HH-mm");
								String dateString = dfg.format(new Date(mExpires));
								nowUser.expires_in = dateString;
								//QQ授权登录第一步请求登录服务器，获取token
								QQLoginServer(nowUser);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			tencent.login(context, "all", listener);

		} else {
			tencent.logout(this);
		}

	}

	/**
	 * Kept in a field because onActivityResult must hand the same listener to
	 * Tencent.onActivityResultData.
	 */
	IUiListener listener;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only these two request codes are forwarded to the Tencent SDK; every result still
		// reaches the superclass.
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, listener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adapter that casts the SDK response to JSONObject and hands it to the doComplete hook. Error
	 * and cancel both dismiss the QQUtil dialog, and cancel also shows a toast.
	 */
	private class BasesUiListener implements IUiListener {
		public void onComplete(Object response) {
			JSONObject values = null;
			values = (JSONObject) response;
			doComplete(values);
		}

		protected void doComplete(JSONObject values) {

		}

		public void onError(UiError e) {
			QQUtil.dismissDialog();
		}

		public void onCancel() {
			QQUtil.toastMessage((Activity) context, "取消登录！ ");
			QQUtil.dismissDialog();
		}
	}

	/***
	 * QQ授权登录第二步获取用户基本信息
	 */
	private void getQQUserInfo(final LoginUser user) {
		// Does nothing without a network. The worker fetches the QQ profile using the access token
		// and openid, and an empty reply returns without posting any message.
		if(NetUtils.getNetworkIsAvailable(this)){
			try {
				showProgress(getResources().getString(R.string.logining_msg));
				new Thread(){
					@Override
					public void run() {
						try {
							String result = NetUtils.getDetail(K.Constants.GET_QQ_USERINFO
									+"access_token="+user.access_token
									+"&oauth_consumer_key=YOUR_QQ_APP_ID"
									+"&openid=" + user.openId);
							if(TextUtils.isEmpty(result))return;
							LoginActivity.this.writeCache(result.toString(), "QQ_user_detail.json");


							JSONObject jsonObject;
							jsonObject = new JSONObject(result);
							// ret 0 stores the profile in KApplication and preferences and posts
							// it to editThirdPartyUser with the server token. It then fills
							// nickname and figureurl_qq_1 and posts 5014 on success or 5015
							// otherwise. Exceptions are caught below and post nothing.
							if(jsonObject.getInt("ret")==0){
								KApplication.getSharedApplication().setQQLoginUser(jsonObject);
								SharedPreferencesUtil.saveQQLoginUserInfo(LoginActivity.this);
								HashMap<String,String> datas = new HashMap<String,String>();
								datas.put("userInfo", result);
								KLog.p("QQ用户信息:" + result);
								JSONObject nowObject = LoginUtil.postQQUser(editThirdPartyUser+"?token="+user.token, datas);//上传QQ用户基本授权信息
								Message msg = new Message();
								user.user_name = jsonObject.getString("nickname");
								user.headUrl = jsonObject.getString("figureurl_qq_1");
								user.openId = user.openId;
								if(NetUtils.isSuccessful(nowObject)){
									msg.obj = user;
									msg.what = 5014;
								}else{
									msg.obj = "上传用户基本信息失败";
									msg.what = 5015;
								}
								mHander.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.obj = "上传用户基本信息失败";
								msg.what = 5015;
								mHander.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**** 用于qq登录 getqqloginUrl*/
	private void QQLoginServer(final LoginUser mCurUser) {
		// Sends openid, userType, system "0", the channel code in mode 16, the push clientId when
		// present, and otherVersion "1" for product 2 or "0" for product 4; other products send no
		// otherVersion. The result becomes 5012 or 5013. Without a network nothing happens.
		if (NetUtils.getNetworkIsAvailable(this)) {
			showProgress(getResources().getString(R.string.logining_msg));
			new Thread() {
				public void run() {
					HashMap<String, String> datas = new HashMap<String, String>();
					datas.put("openid", mCurUser.openId);//openid为qq登录授权后返回的openid
					datas.put("userType", mCurUser.userType);
					Channel channel = KApplication.getSharedApplication().getChannel();
					if (useLooyuMore()) {
						datas.put("channel", String.valueOf(channel.code));
					}
					datas.put("system", "0");
					String ext = SharedPreferencesUtil.getPushClientId(LoginActivity.this);
					if (ext != null && !ext.isEmpty()) {
						datas.put("clientId", ext);
					}
					if (channel.productId == 2) {
						datas.put("otherVersion", "1");
						KLog.p("使用高血压管家客户端登录");
					}
					if (channel.productId == 4) {
						datas.put("otherVersion", "0");
						KLog.p("使用低血压管家客户端登录");
					}
					JSONObject result = LoginUtil.login(qqUserLoginUrl, datas);

					Message msg = new Message();
					msg.obj = result;

					if (NetUtils.isSuccessful(result)) {
						msg.what = 5012;
					} else {
						msg.what = 5013;
					}
					mHander.sendMessage(msg);
				}

			}.start();
		}
	}

	/**** 用于普通登录 getUserLoginUrl*/
	private void loginServer(final LoginUser mCurUser) {
		// Same form as QQLoginServer, but with userName, password and deviceToken instead of
		// openid and userType. Replies are 5003 or 5004, and a missing network shows a toast.
		if (NetUtils.getNetworkIsAvailable(this)) {
			showProgress(getResources().getString(R.string.logining_msg));
			new Thread() {
				public void run() {
					HashMap<String, String> datas = new HashMap<String, String>();
					datas.put("userName", mCurUser.user_name);
					datas.put("password", mCurUser.user_password);
					datas.put("deviceToken", getDevicetoken());
					Channel channel = KApplication.getSharedApplication().getChannel();
					if (useLooyuMore()) {
						datas.put("channel", String.valueOf(channel.code));
					}
					datas.put("system", "0");
					String ext = SharedPreferencesUtil.getPushClientId(LoginActivity.this);
					if (ext != null && !ext.isEmpty()) {
						datas.put("clientId", ext);
					}
					if (channel.productId == 2) {
						datas.put("otherVersion", "1");
						KLog.p("使用高血压管家客户端登录");
					}
					if (channel.productId == 4) {
						datas.put("otherVersion", "0");
						KLog.p("使用低血压管家客户端登录");
					}
					JSONObject result = LoginUtil.login(loginUrl, datas);

					Message msg = new Message();
					msg.obj = result;
					if (NetUtils.isSuccessful(result)) {
						msg.what = 5003;
					} else {
						msg.what = 5004;
					}
					mHander.sendMessage(msg);
				}

			}.start();
		} else {
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * Reads both fields and lowercases the password before any check. It rejects an empty field,
	 * any name not exactly 11 characters long (for example, 10 digits fails), and, on channel 23,
	 * a number that isUnicomMobile refuses.
	 */
	private void doNormalLogin() {
		String name = et_login_mobile.getText() + "";
		String password = et_login_password.getText() + "";

		// 密码转换小写
		password = password.toLowerCase();

		if (name == null || "".equals(name)
				|| password == null || "".equals(password)) {
			Toast.makeText(LoginActivity.this,
					R.string.moble_password_isnotnull, Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			if (name.length() != 11) {
				Toast.makeText(this, "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (channelCode == 23) {
				if (!isUnicomMobile(name)) {
					Toast.makeText(this, "必须使用联通手机号码登录",
							Toast.LENGTH_LONG).show();
					return;
				}
			}

			KLog.v("LoginActivity", "使用康康用户登录");
			nowUser = new LoginUser(name, password, 1);
			// 进入登录中界面
			loginServer(nowUser);
		}
	}

	private boolean isUnicomMobile(String strMobile) {
		return LoginUtil.isUnicomMobile(strMobile);
	}

	/**
	 * Falls back to doNormalLogin outside mode 16. In mode 16 it only requires both fields to be
	 * non-empty, with no length or carrier check.
	 */
	private void doLooyuMoreLogin() {
		if (!useLooyuMore()) {
			doNormalLogin();
			return;
		} else {
			KLog.v("LoginActivity", "使用渠道用户登录:" + channelCode);

			String name = et_login_mobile.getText() + "";
			String password = et_login_password.getText() + "";

			// 密码转换小写
			password = password.toLowerCase();

			if(name.isEmpty() || password.isEmpty()){
				Toast.makeText(LoginActivity.this,
						"请输入正确的用户名和密码",Toast.LENGTH_SHORT).show();
				return;
			}

			nowUser = new LoginUser(name, password, 1);
			// 进入登录中界面
			loginServer(nowUser);
		}
	}

	/**
	 * Initial form setup from channelCode. Mode 16 switches to text input, clears the field, and
	 * hides find-password, the third-party row and the register button; other modes use numeric
	 * input and show them. Channel 23 hides both the third-party and channel rows.
	 */
	private void changeLoginTip(){
		if (useLooyuMore()) {
			if(et_login_mobile!=null) {
				et_login_mobile.setHint(getLooyuMoreHint());
				et_login_mobile.setText("");
				et_login_mobile.setInputType(InputType.TYPE_CLASS_TEXT);
				btn_find_password.setVisibility(View.INVISIBLE);
			}
			k_login_third_party.setVisibility(View.GONE);
			tool.setRightButtonVisibility(View.INVISIBLE);
		} else {
			et_login_mobile.setHint(getNormalHint());
			btn_find_password.setVisibility(View.VISIBLE);
			et_login_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
			k_login_third_party.setVisibility(View.VISIBLE);
			k_login_channel.setVisibility(View.GONE);
			tool.setRightButtonVisibility(View.VISIBLE);
		}


		ChannelUtil.getProductID(context);

		if (channelCode == 23) {
			k_login_third_party.setVisibility(View.GONE);
			k_login_channel.setVisibility(View.GONE);
		}
	}

	/**
	 * Like changeLoginTip, but it also shows the channel row and marks which switch is selected.
	 * Both rows are hidden when bit 0 of the product ID is clear or the channel is 23; for
	 * example, product 2 hides them and product 3 keeps them.
	 */
	private void switchChannelTip(){
		if (useLooyuMore()) {
			if(et_login_mobile!=null) {
				et_login_mobile.setHint(getLooyuMoreHint());
				et_login_mobile.setText("");
				et_login_mobile.setInputType(InputType.TYPE_CLASS_TEXT);
				btn_find_password.setVisibility(View.INVISIBLE);
				tool.setRightButtonVisibility(View.INVISIBLE);
			}
			k_login_third_party.setVisibility(View.GONE);
			k_login_channel.setVisibility(View.VISIBLE);
			k_login_switch_more.setSelected(true);
			k_login_switch_kang.setSelected(false);
			k_login_switch_more_selected.setVisibility(View.VISIBLE);
			k_login_switch_kang_selected.setVisibility(View.GONE);
		} else {
			et_login_mobile.setHint(getNormalHint());
			btn_find_password.setVisibility(View.VISIBLE);
			et_login_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
			k_login_third_party.setVisibility(View.GONE);
			k_login_channel.setVisibility(View.VISIBLE);
			tool.setRightButtonVisibility(View.VISIBLE);
			k_login_switch_more.setSelected(false);
			k_login_switch_kang.setSelected(true);
			k_login_switch_more_selected.setVisibility(View.GONE);
			k_login_switch_kang_selected.setVisibility(View.VISIBLE);
		}

		if ((ChannelUtil.getProductID(context) & 1) == 0 || channelCode == 23) {
			k_login_third_party.setVisibility(View.GONE);
			k_login_channel.setVisibility(View.GONE);
		}
	}

	private String getNormalHint(){
		return getResources().getString(R.string.k_auth_userName);
	}

	/**
	 * Returns an empty hint for every channel except 16.
	 */
	private String getLooyuMoreHint(){
		String str = "";
		if(channelCode == 16){
			str = getResources().getString(R.string.k_auth_act_login_looyu_user);
		}
		return str;
	}

	private boolean useLooyuMore(){
		boolean ret = false;
		if(channelCode == 16){
			ret = true;
		}
		return ret;
	}
	
	/**
	 * On first open, it clears the launch state and opens the launch tip screen. Otherwise it
	 * opens the main tabs with the refresh flag and tab indices, finishes every tracked activity,
	 * empties the list, and finishes itself.
	 */
	private void jumpToMain(boolean isRefresh){
		if(isFirstOpen){
			SharedPreferencesUtil.saveLaunchState(this, false);
			Intent intent = new Intent(this, LaunchTipActivity.class);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(this, HypertensionHosActivity.class);
			if (isRefresh) {
				intent.putExtra("refresh_mainpage", true);
			}
			intent.putExtra("tabIndex", tabIndex);
			intent.putExtra("tabSubIndex", tabSubIndex);
			startActivity(intent);

			// 销毁之前的activity
			for (SoftReference<Activity> softReference : KApplication
					.getSharedApplication().getActivities()) {
				if (softReference != null) {
					Activity activity = softReference.get();
					if (activity != null) {
						activity.finish();
					}
				}
			}
			KApplication.getSharedApplication().getActivities().clear();

			startActivity(intent);
			finish();
		}
	}	


	/**
	 * Only logs the current token.
	 */
	public void startSyncFriendsMeb() {
		KLog.print("LoginActivity token  data"+getToken());

	}


	/**
	 * Carries isFirstOpen on so the binding screen gets the first-open state, then finishes this
	 * screen.
	 */
	private void startBindMobileActivity() {
		Intent intent = new Intent(this,
				ThirdBindMobileActivity.class);
		intent.putExtra("isFirst", isFirstOpen);
		startActivity(intent);
		finish();
	}

	/**
	 * Merges each entry into regInfo of the login JSON held by KApplication, in place. It then
	 * refills the stored LoginUser from that JSON and rewrites login_user.json. It is a no-op when
	 * datas or the login JSON is null.
	 */
	private void updateUserInfo(HashMap<String,String> datas,boolean isLogOut){
		if (datas == null) {
			return;
		}

		JSONObject curUserInfo = KApplication.getSharedApplication().getLoginUser();
		if (curUserInfo != null) {
			try {
				JSONObject regInfo = curUserInfo.getJSONObject("regInfo");
				Iterator<String> keys = datas.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					regInfo.put(key, datas.get(key));
				}
				LoginUser mLoginUser = KApplication.getSharedApplication().getLoginInfo();
				if(mLoginUser != null){
					mLoginUser.fillUser(curUserInfo);
				}
				writeCache(curUserInfo.toString(), "login_user.json");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * The first press shows a toast and arms willExit; a second press within 5000 ms finishes and
	 * ends the process with System.exit.
	 */
	private void handleExit() {
		if (!willExit) {
			Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT)
					.show();
			willExit = true;
			mHander.sendEmptyMessageDelayed(-1, 5000);
		} else {
			this.finish();
			System.exit(0);
		}
	}

	/**
	 * Replaces the stored intent so the next onResume reads the new extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
		// Extras are reread on every resume: isFirst sets isFirstOpen, which jumpToMain uses
		// later.
		Intent intent = getIntent();
		int comeFromPassword;
		if (intent != null) {
			KLog.d("LoginActivity", "当前登录渠道:" + channelCode);
			from_page = intent.getStringExtra("from_page");
			isFirstOpen = intent.getBooleanExtra("isFirst", false);
			dialogName = intent.getStringExtra("dialogName");
			tips = intent.getStringExtra("tips");
			QQaction = intent.getStringExtra("QQaction");
			comeFromPassword = intent.getIntExtra("comeFromPassword", 0);
		} else {
			comeFromPassword = 0;
		}

		// A "login" QQaction starts QQ login only while K.Constants.login is 1, then resets it to
		// 0 so later resumes do not repeat it.
		if (QQaction != null && !QQaction.isEmpty()) {
			if(QQaction.equals("login")){
				if (K.Constants.login == 1) {
					tencent = Tencent
							.createInstance("YOUR_QQ_APP_ID",context.getApplicationContext());
					tencent.isSupportSSOLogin(this);
					qqLogin((Activity)context);
					K.Constants.login = 0;
				}
			}
		}





		// Reads the channel code from ChannelUtil again without storing it, and redraws the form
		// with switchChannelTip when it is 16.
		if (ChannelUtil.getChannelCode(this) == 16) {
			switchChannelTip();
		}


		// comeFromPassword 1 clears the password field.
		if (comeFromPassword == 1) {
			et_login_password.setText("");
		}


	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
			}

	/**检查网络
	 */
	private boolean checkNetWork() {
		// Shows a long network-error toast when no network is available and returns the
		// availability flag.
		boolean ret;
		ret = NetUtils.getNetworkIsAvailable(this);
		if (!ret) {
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_LONG)
					.show();
		}

		return ret;
	}

	@Override
	public String[] getCacheFile() {
		return null;
	}
}
