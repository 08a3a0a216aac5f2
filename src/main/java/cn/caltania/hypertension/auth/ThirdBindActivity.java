/*
 * Shows whether the logged-in user has linked a mobile number, QQ, Weibo and WeChat, and lets them
 * change the mobile number or link a QQ account. A tap runs through onClick. The mobile path opens
 * a dialog that is given the SMS and submit URLs and mHandler. The QQ path runs the Tencent SDK
 * login, then a worker thread that logs in by openid, fetches the QQ profile if needed and calls
 * postBindedQQ. Results come back as Message codes to mHandler on the main thread. mHandler
 * updates the labels and stores the changed fields through updateUserInfo into preferences and the
 * login_user.json cache.
 */
package cn.caltania.hypertension.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.K;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.channel.ChannelUtil;
import cn.caltania.hypertension.util.DialogController;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号绑定页面
 */
public class ThirdBindActivity extends CommonActivity implements View.OnClickListener {
	public static final int THIRD_PARTY_QQ = 1;
	public static final int THIRD_PARTY_WB = 3;
	public static final int THIRD_PARTY_WX = 2;
	private View back;
	/**
	 * Snapshot taken in initData from the application's login info. onClick reads its userType
	 * without a null check, so the click paths rely on initData having found a logged-in user.
	 */
	private LoginUser loginUser;
	private View k_third_mobile;
	private View k_third_qq;
	private View k_third_weibo;
	private View k_third_weixin;
	
	private TextView tv_mobile;
	private TextView title;
	private TextView tv_qq_bind;
	private TextView tv_weibo;
	private TextView tv_weixin;
	/**
	 * Kept in a field so the handler can dismiss the dialog when message 5027 reports the number
	 * changed.
	 */
	private Dialog BindNewMobileDialog = null;// 绑定新的手机号对话框
	/**
	 * Only read by the handler, which dismisses it for messages 5031 and 5032 when it is non-null.
	 */
	private Dialog unBindThirdDialog = null; // 解除绑定第三方对话框


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_third_bind);
		// Must follow initView, because initData writes into the TextViews that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_qq_bind = (TextView) findViewById(R.id.tv_qq_bind);
		tv_weibo = (TextView) findViewById(R.id.tv_weibo);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		back = findViewById(R.id.k_header_iv_return);

		title.setText("第三方账号绑定");
		title.setVisibility(View.VISIBLE);
		k_third_mobile = findViewById(R.id.k_third_mobile);
		k_third_weibo = findViewById(R.id.k_third_weibo);
		k_third_qq = findViewById(R.id.k_third_qq);
		k_third_weixin = findViewById(R.id.k_third_weixin);

		k_third_mobile.setOnClickListener(this);// 绑定手机
		k_third_weibo.setOnClickListener(this);// 绑定微博账号
		k_third_qq.setOnClickListener(this);// 绑定qq
		k_third_weixin.setOnClickListener(this);// 绑定微信账号
		back.setOnClickListener(this);
	}

	/**
	 * 根据当前登录用户显示各账号的绑定状态
	 */
	private void initData() {
		// When this returns null, no label is touched and each keeps the text from the layout.
		loginUser = KApplication.getSharedApplication().getLoginInfo();
		KLog.p("当前登录用户:" + loginUser);
		if (loginUser != null) {
			// A stored number that fails LoginUtil.isMobile is shown as unbound rather than
			// printed.
			if (!TextUtils.isEmpty(loginUser.bindedMobile)&& LoginUtil.isMobile(loginUser.bindedMobile)) {
				tv_mobile.setText(loginUser.bindedMobile);
			} else {
				tv_mobile.setText(Html.fromHtml(STR_UN_BIND));
			}
			// QQ counts as linked only when both the openId and the nickname are non-empty; either
			// one alone shows the unbound marker.
			if (!TextUtils.isEmpty(loginUser.bindedQQOpenId)
					&& !TextUtils.isEmpty(loginUser.bindedQQNickName)) {
				tv_qq_bind.setText(loginUser.bindedQQNickName);
			} else {
				tv_qq_bind.setText(Html.fromHtml(STR_UN_BIND));
			}
			// Weibo and WeChat get the unbound marker whatever the user data holds.
			tv_weibo.setText(Html.fromHtml(STR_UN_BIND));
			tv_weixin.setText(Html.fromHtml(STR_UN_BIND));
			KLog.p("微信绑定状态:"+tv_weixin.getText());
		}
	}

	// 未绑定
	private String STR_UN_BIND = "<font color=\"#FF7978\">未绑定</>";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_third_mobile:// 绑定手机或更改手机
			// Passing false suppresses the generic not-logged-in toast, so each case can show its
			// own message instead.
			if (!checkLogin(false)) {
				Toast.makeText(context, "请先登录再绑定手机号码", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The old number is read back from the label. When the label holds the unbound marker,
			// isMobile fails and the dialog receives an empty string.
			String sOldMobile = tv_mobile.getText().toString();
			if (TextUtils.isEmpty(sOldMobile)
					|| !LoginUtil.isMobile(sOldMobile)) {
				sOldMobile = "";
			}
			// Either the stored userType "16" or an installed channel code of 16 blocks the
			// dialog, and no analytics event is sent in that case.
			if ("16".equals(loginUser.userType)||ChannelUtil.getChannelCode(this)==16) {// 渠道16的用户不支持更换手机号
				Toast.makeText(context,"妙健康用户不支持更换手机号",Toast.LENGTH_SHORT).show();
				return;
			}
			// Both URLs are built now, from the token current at the time of the click. mHandler
			// goes to the dialog so that codes 5025 to 5028 can be handled below.
			BindNewMobileDialog = DialogController.BindNewMobileDialog(context,
					sOldMobile, obtainSMSUrl(), obtainPostUrl(), mHandler);
			BindNewMobileDialog.show();
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.OPENAPI_PHONE_NUMBER);
			break;
		case R.id.k_third_qq:// 绑定qq账号
			if (!checkLogin(false)) {
				Toast.makeText(context, "请先登录再绑定腾讯QQ账号", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String userType = loginUser.userType;
			// "40" is the same userType that getQQUserInfo posts for QQ logins and that
			// obtainPostUrl treats as a QQ account.
			if ("40".equals(userType)) {
				Toast.makeText(context, "使用QQ注册的用户不能更换QQ账号",
						Toast.LENGTH_SHORT).show();
				return;
			}
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.OPENAPI_TENCENT_QQ);
			// The analytics event is sent before the SDK login starts, so it counts taps, not
			// successful bindings.
			qqLogin(this);
			break;
		case R.id.k_third_weibo:// 绑定微博账号
			if (!checkLogin(false)) {
				Toast.makeText(context, "请先登录再绑定新浪微博账号",
						Toast.LENGTH_SHORT).show();
				return;
			}

			String userTypeWb = loginUser.userType;
			// Either branch only shows a toast. The analytics event after the if/else is sent in
			// both cases.
			if ("60".equals(userTypeWb)) {
				Toast.makeText(context, "使用新浪微博注册的用户不能更换微博账号",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "暂时不支持绑定微博账号功能",
						Toast.LENGTH_SHORT).show();
			}
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.OPENAPI_SINA_WEIBO);
			break;
		case R.id.k_third_weixin:// 绑定微信账号
			if (!checkLogin(false)) {
				Toast.makeText(context, "请先登录再绑定微信账号",
						Toast.LENGTH_SHORT).show();
				return;
			}

			String userTypeWeixin = loginUser.userType;
			// As with Weibo, both branches only toast, and the event below is logged either way.
			if ("25".equals(userTypeWeixin)) {
				Toast.makeText(context, "使用微信注册的用户不能更换微信账号",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "暂时不支持绑定微信账号功能",
						Toast.LENGTH_SHORT).show();
			}
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.OPENAPI_TENCENT_WECHAT);
			break;
		case R.id.k_header_iv_return:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	/** 检查是否已经登录 */
	private boolean checkLogin(boolean isNeedShowToast) {
		// Returns the application's login flag. The toast appears only for a caller that passes
		// true while the user is logged out.
		boolean isLogin = KApplication.getSharedApplication().isLogin();
		if (!isLogin && isNeedShowToast) {
			Toast.makeText(this, getResources().getString(R.string.k_auth_not_login), Toast.LENGTH_SHORT).show();
		}
		return isLogin;
	}

	public String obtainSMSUrl() {
		String token = getToken();
		String sServiceUrl = NetUtils.getServiceUrl(ThirdBindActivity.this,
				R.string.sms_verifycode_url_v2);
		// The token is appended directly after the service URL, then type=4. A null token leaves
		// just the base URL followed by "&type=4".
		return sServiceUrl + (token == null ? "" : token) + "&type=4";
	}

	/**
	 * 解除绑定第三方/用户
	 * 
	 * @param s
	 * @return
	 */
	public String obtainUnbind(String s) {
		String token = getToken();
		String sServiceUrl = NetUtils.getServiceUrl(ThirdBindActivity.this,
				R.string.third_unbind);
		// The openId is appended as given, without URL encoding, unlike the nickname in
		// postBindedQQ.
		return sServiceUrl + (token == null ? "" : token) + "&openId=" + s;
	}

	/**
	 * 获取更换/绑定手机号的提交地址
	 * 
	 * @return
	 */
	public String obtainPostUrl() {
		String token = getToken();

		JSONObject userInfo = KApplication.getSharedApplication()
				.getLoginUser();
		String url = NetUtils
				.getServiceUrl(ThirdBindActivity.this,
						R.string.user_change_mobile);

		try {
			// optInt yields 0 for a missing userType, so userType becomes "0" in that case. A user
			// registered through QQ gives "40" and selects the third_bind_mobile URL.
			String userType = userInfo.getJSONObject("regInfo").optInt(
					"userType")
					+ "";
			// Example: userType "25" selects third_bind_mobile plus the token, while "16" keeps
			// user_change_mobile plus the token.
			if (!TextUtils.isEmpty(userType)
					&& (userType.equals("40") || userType.equals("60") || userType
							.equals("25"))) { // QQ绑定，新浪微博，微信
				url = NetUtils.getServiceUrl(ThirdBindActivity.this,
						R.string.third_bind_mobile);
				url += token == null ? "" : token;
			} else {
				url += token == null ? "" : token;
			}
		} catch (JSONException e) {
			// If regInfo is missing, the exception lands here and the user_change_mobile URL is
			// returned without the token appended.
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * 
	 * @param paras
	 *            要更新或添加的参数
	 * @param unbindThird
	 *            为true时清空QQ绑定信息
	 */
	private void updateUserInfo(HashMap<String, String> paras, boolean unbindThird) {
		// Writes each entry of paras into the cached user's regInfo. It then refreshes the
		// LoginUser from the whole JSON and persists it twice, to shared preferences and to
		// login_user.json.
		if (paras == null)
			return;

		JSONObject userInfo = KApplication.getSharedApplication()
				.getLoginUser();
		KLog.p("curUserInfo:" + userInfo);
		if (userInfo != null) {
			try {
				// A missing regInfo throws here, and the catch below skips every write, so nothing
				// is saved.
				JSONObject userInfoObj = userInfo.getJSONObject("regInfo");

				Set<String> key = paras.keySet();
				for (Iterator<String> it = key.iterator(); it.hasNext();) {
					String mapKey = (String) it.next();
					if (mapKey.equals("age")) {
						userInfoObj.put("age", paras.get(mapKey));
					}else if(mapKey.equals("bindedQQ")){
						// With unbindThird true, the two QQ keys are blanked whatever value paras
						// carries. Message 5031 passes empty strings anyway.
						if(unbindThird){
							userInfoObj.put("bindedQQ", "");
						}else{
							userInfoObj.put("bindedQQ", paras.get(mapKey));
						}
					}else if(mapKey.equals("bindedOpenId")){
						if(unbindThird){
							userInfoObj.put("bindedOpenId", "");
						}else{
							userInfoObj.put("bindedOpenId", paras.get(mapKey));
						}
					}else {
						userInfoObj.put(mapKey,paras.get(mapKey));
					}
				}
				// fillUser gets the full user JSON, not only regInfo, so the in-memory LoginUser
				// reflects the edits made above.
				LoginUser curLoginUser = KApplication
						.getSharedApplication().getLoginInfo();
				if(curLoginUser != null){
					curLoginUser.fillUser(userInfo);
					SharedPreferencesUtil.saveLoginUser(ThirdBindActivity.this, curLoginUser);
				}
				// The cache file gets the same JSON that fillUser read, keeping the preferences
				// and the file in step.
				writeCache(userInfo.toString(),
						"login_user.json");// 更新缓存文件

				KLog.p("after update User:" + userInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 使用QQ授权信息登录并获取QQ昵称，然后绑定
	 */
	private void getQQUserInfo(final LoginUser user, final String msg) {
		// Without a network, it returns with no progress dialog and no message to the handler.
		if (NetUtils.getNetworkIsAvailable(this)) {
			try {
				showProgress(msg);
				// The network calls run on this worker thread. Results reach the UI only through
				// postBindedQQ posting to mHandler.
				new Thread() {// qq登录,获取到用户信息
					public void run() {
						try {
							HashMap<String, String> postData = new HashMap<String, String>();
							postData.put("openid", user.openId);
							// "40" marks this login as a QQ login, the same value onClick checks
							// to refuse changing the QQ account.
							postData.put("userType", "40");
							postData.put("channel", String.valueOf(ChannelUtil.getChannelCode(ThirdBindActivity.this)));
							postData.put("system", "0");
							String pushClientId = SharedPreferencesUtil.getPushClientId(ThirdBindActivity.this);
							if(pushClientId != null && !pushClientId.isEmpty()){
								postData.put("clientId",pushClientId);
							}
							// Product ID 2 sends otherVersion "1" and product ID 4 sends "0".
							// Other product IDs omit the field.
							if(ChannelUtil.getProductID(ThirdBindActivity.this)==2){
								postData.put("otherVersion", "1");
								KLog.p("使用高血压管家客户端登录");
							}
							if(ChannelUtil.getProductID(ThirdBindActivity.this)==4){
								postData.put("otherVersion", "0");//低血压管家客户端
								KLog.p("使用低血压管家客户端登录");
							}
							JSONObject json = LoginUtil.login(
									NetUtils.getServiceUrl(
											ThirdBindActivity.this,
											R.string.qquser_login_url),
									postData); // 使用qq号登录
							// The check is a text search over the whole response, so "hasRegister"
							// anywhere in it counts. The value is then read with optInt.
							if (json != null && json.toString().contains("hasRegister")) { // 判断是否绑定过
								int isHasRegister = json.optInt("hasRegister");
								String token = json.optString("token");
								JSONObject regInfo = json
										.optJSONObject("regInfo");

								// A value of 0 means the server has no record for this openid. The
								// nickname must then come from the QQ profile API, using the SDK
								// access token.
								if (isHasRegister == 0) {// 没有绑定过，重新获取昵称
									String qqUserInfo = NetUtils
											.getDetail(K.Constants.GET_QQ_USERINFO
													+ "access_token="
													+ user.access_token
													+ "&oauth_consumer_key="
													+ "YOUR_QQ_APP_ID"
													+ "&openid="
													+ user.openId);
									// An empty QQ profile response still binds, with an empty
									// nickname, as when ret != 0.
									if (TextUtils.isEmpty(qqUserInfo)) {
										user.bindedQQNickName = "";
										postBindedQQ(user);
										return;
									}
									// A ret of 0 means the profile call succeeded. Any other value
									// binds with an empty nickname.
									JSONObject obj = new JSONObject(qqUserInfo);
									int ret = obj.optInt("ret");
									if (ret == 0) {
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("userInfo", qqUserInfo);
										// This request uses the token from the QQ login response,
										// not getToken, so the profile is attached to the account
										// that the login returned.
										LoginUtil.postQQUser(
												NetUtils.getServiceUrl(
														ThirdBindActivity.this,
														R.string.editThirdPartyUser)
														+ "?token=" + token,
												map);

										user.bindedQQNickName = obj.optString("nickname");
										postBindedQQ(user);
									} else {
										user.bindedQQNickName = "";// 获取QQ用户信息失败
										postBindedQQ(user);
									}
								} else {// 已经绑定过，直接设置绑定状态
									// An already-known openid takes its nickname from the server's
									// regInfo.bindedQQ instead of calling the profile API again.
									String qqNickName = regInfo
											.optString("bindedQQ");
									user.bindedQQNickName = qqNickName;
									postBindedQQ(user);
								}
							} else {
								// An authorization failure clears the nickname and still calls
								// postBindedQQ. The server's reply decides between message 5029
								// and 5030.
								user.bindedQQNickName = "";// 通过openid授权失败
								postBindedQQ(user);
								 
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

	/**
	 * 绑定qq
	 * 
	 * @param loginUser
	 */
	private void postBindedQQ(final LoginUser loginUser) {
		// Called from the worker thread in getQQUserInfo. With a null token, no request is made
		// and no message is posted, so the handler never runs for this attempt.
		String token = getToken();
		if (token != null) {
			try {
				StringBuilder url = new StringBuilder(
						NetUtils.getServiceUrl(ThirdBindActivity.this,
								R.string.bind_third_account));
				url.append("?token=");
				url.append(token);
				url.append("&openId=").append(loginUser.openId);
				// The nickname is appended URL encoded.
				url.append("&userType=").append(40);
				url.append("&nickname=");
				url.append(URLEncoder.encode(loginUser.bindedQQNickName, "UTF-8"));
				// isSuccessful decides between the two codes. On failure, the possibly null json
				// is passed on so the handler can show its requestStatus.
				JSONObject json = NetUtils.getContent(url.toString());

				Message msg = new Message();
				if (isSuccessful(json)) {
					msg.obj = loginUser;
					msg.what = 5029;// 绑定QQ成功
				} else {
					msg.obj = json;
					msg.what = 5030;// 绑定QQ失败
				}
				// mHandler was created on the main thread, so the message is handled there and the
				// worker thread never touches views.
				mHandler.sendMessage(msg);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void qqLogin(final Activity activity) {
		// A fresh SDK instance is created on every tap. Logging out first makes each tap start a
		// new authorisation.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		tencent.logout(this);
		listener = new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject values = (JSONObject) response;
				// optInt defaults to -1, so a response without ret counts as a failure. In that
				// case nothing happens and no progress dialog is shown.
				if (values != null && values.optInt("ret", -1) == 0) {
					LoginUser user = new LoginUser();
					user.openId = values.optString("openid");
					user.access_token = values.optString("access_token");
					getQQUserInfo(user, "正在绑定QQ账号...");
				}
			}

			@Override
			public void onError(UiError e) {
				QQUtil.dismissDialog();
			}

			@Override
			public void onCancel() {
				QQUtil.toastMessage(activity, "取消登录！ ");
				QQUtil.dismissDialog();
			}
		};
		// The listener is kept in a field because onActivityResult must hand the SDK's result to
		// this same instance.
		tencent.login(activity, "all", listener);
	}

	private Tencent tencent;
	private IUiListener listener;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only these two request codes go to the SDK listener. Every result still reaches the
		// superclass after that.
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, listener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created without an explicit Looper during construction, so it binds to the main thread. That
	 * lets the worker threads and the mobile dialog post results here for UI updates.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 5027) { // 更换手机号成功
				if (BindNewMobileDialog != null) {
					BindNewMobileDialog.dismiss();
				}
				HashMap<String, String> paras = new HashMap<String, String>();
				// The new number is written under both "mobile" and "bindedMobile", so both fields
				// agree in the saved user.
				paras.put("mobile", (String) msg.obj);
				paras.put("bindedMobile", (String) msg.obj);
				updateUserInfo(paras, false);

				tv_mobile.setText((String) msg.obj);// 更换手机号成功
				Toast.makeText(context, "更换手机号成功!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 5028) {// 更换手机号失败
				// The server's requestStatus text is shown when present. A missing field falls
				// back to the generic failure toast.
				JSONObject errorObj = (JSONObject) msg.obj;
				try {
					Toast.makeText(context,
							errorObj.getString("requestStatus"),
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(context, "更换手机号失败!", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			} else if (msg.what == 5029) {// 绑定QQ成功
				closeProgressDialog();
				LoginUser user = ((LoginUser) msg.obj);
				tv_qq_bind.setText(user.bindedQQNickName);
				// Blocks further clicks on the label once the binding succeeds.
				tv_qq_bind.setClickable(false);// 绑定成功后，不可通过点击解绑

				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("bindedQQ", user.bindedQQNickName);
				paras.put("bindedOpenId", user.openId);
				updateUserInfo(paras, false);
				Toast.makeText(context, "绑定成功!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 5030) {// 绑定QQ失败
				closeProgressDialog();
				// This toast has no fallback text. A null json from postBindedQQ skips the
				// toast after the label is reset.
				JSONObject errorObj = (JSONObject) msg.obj;
				tv_qq_bind.setText(Html.fromHtml(STR_UN_BIND));
				tv_qq_bind.setClickable(true);// 绑定失败，则可以通过点击触发登录绑定
				if (errorObj == null) {
					return;
				}
				try {
					Toast.makeText(context,
							errorObj.getString("requestStatus"),
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 5031) {// 解除绑定第三方成功
				if (unBindThirdDialog != null) {
					unBindThirdDialog.dismiss();
				}
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("bindedQQ", "");
				paras.put("bindedOpenId", "");
				// Passing true blanks both QQ fields in regInfo before the user is saved and
				// cached again.
				updateUserInfo(paras,true);
				tv_qq_bind.setText(Html.fromHtml(STR_UN_BIND));
				Toast.makeText(context, "解除成功!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 5032) {// 解除绑定第三方失败
				if (unBindThirdDialog != null) {
					unBindThirdDialog.dismiss();
				}
				Toast.makeText(context, "解除失败!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 5033) {// QQ登录成功
				closeProgressDialog();
				LoginUser user = ((LoginUser) msg.obj);
				
				tv_qq_bind.setText(user.bindedQQNickName);
				tv_qq_bind.setClickable(false);// 绑定成功后，不可通过点击解绑
				
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("bindedQQ", user.bindedQQNickName);
				paras.put("bindedOpenId", user.openId);
				// Same updates as 5029, but without a success toast.
				updateUserInfo(paras, false);
			} else if (msg.what == 5034) {// QQ登录失败
				closeProgressDialog();
				tv_qq_bind.setText(Html.fromHtml(STR_UN_BIND));
				tv_qq_bind.setClickable(true);// 绑定失败，则可以通过点击触发登录绑定
			}  else if (msg.what == 5025) {// 获取验证码成功
				String getVerifyCodeSuccess = getResources()
						.getString(
								R.string.k_auth_act_register_btn_verify_sended);
				KLog.p("获取验证码成功:"+msg.obj);
				Toast.makeText(context, getVerifyCodeSuccess, Toast.LENGTH_SHORT)
						.show();
			}else if(msg.what == 5026){// 获取验证码失败
				JSONObject errorObj = (JSONObject) msg.obj;
				String getVerifyCodeFailed = getResources().getString(
						R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
				// Same pattern as 5028: the server's requestStatus is shown if present, else the
				// string resource for a failed code request.
				try {
					Toast.makeText(context,
							errorObj.getString("requestStatus"),
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(context, getVerifyCodeFailed,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	};
}
