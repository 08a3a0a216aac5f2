/*
 * Login screen for one channel's accounts. It pre-fills saved credentials, sends them to the login
 * URL on a background thread and, on success, stores the user and opens the main tabbed screen. A
 * click on login checks the network, builds nowUser from the fields and calls loginServer. The
 * worker thread posts the response to mHander as 5003 or 5004, so storage and UI work happen on
 * the main thread. initResources must run first because loginServer reads loginUrl.
 */
package cn.caltania.hypertension.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.channel.ChannelUtil;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LooyuLoginActivity extends CommonActivity implements
		android.view.View.OnClickListener {

	/**标题*/
	private TextView tv_title;
	private EditText et_login_mobile; // 手机号码
	private EditText et_login_password; // 密码
	/**
	 * Built once in initResources from the user_login_url format and the server address.
	 */
	private String loginUrl = null;
	/**
	 * Loaded from saved preferences in initViews and replaced by a user built from the fields on
	 * each login attempt; the handler fills and saves this instance.
	 */
	private LoginUser nowUser = null;
	private int channelCode;

	/**
	 * 登陆服务器返回处理(5003 登录成功, 5004 登录失败)
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created during construction on the main thread, so its messages are
			// handled there. On success it caches the raw response to login_user.json, copies
			// regInfo.myId, and then lets fillUser fill in the rest.
			if (msg.what == 5003) {
				closeProgressDialog();
				JSONObject response = (JSONObject) msg.obj;
				if (response != null) {
					writeCache(response.toString(), "login_user.json");
					try {
						JSONObject json = response.getJSONObject("regInfo");
						if (json != null) {
							nowUser._id = json.optInt("myId");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				if (nowUser != null) {
					nowUser.fillUser(response);
				}

				// The user is stored in preferences first; then the raw response and the filled
				// user go to the application, and the logged-in flag is set before the screen is
				// left.
				SharedPreferencesUtil.saveLoginUser(
						LooyuLoginActivity.this, nowUser);
				KApplication.getSharedApplication()
						.setLoginUser(response);
				KApplication.getSharedApplication()
						.setLoginInfo(nowUser);
				KApplication.getSharedApplication().setLogin(true);
				
				getDataAndJump();
			} else if (msg.what == 5004) {
				closeProgressDialog();
				KApplication.userType = 0;
				JSONObject resObj = (JSONObject) msg.obj;
				handleError(resObj, R.string.login_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_auth_looyu_login_v2_4);
		context = this;
		this.channelCode = ChannelUtil.getChannelCode(this);

		initViews();
		initResources();
		if (getIntent() != null) {
			// Defaults the caller to LoginActivity when the intent does not name one, so code
			// reading this extra finds a value.
			String param = getIntent().getStringExtra("from_page_qualified_class_name");
			if (param == null || TextUtils.isEmpty(param)) {
				getIntent().putExtra("from_page_qualified_class_name",
						LoginActivity.class.getName());
			}
		}
	}

	/**
	 * 初始化各个控件
	 */
	private void initViews() {
		/*page top*/
		tv_title = (TextView)findViewById(R.id.k_header_tv_title);
		tv_title.setText("示例平台用户登录");
		/*page top*/
			/*page content*/
		tv_title.setVisibility(View.VISIBLE);
		et_login_mobile = (EditText)findViewById(R.id.k_auth_act_login_et_mobile);
		et_login_password = (EditText)findViewById(R.id.k_auth_act_login_et_password);
			/*page content*/

		/*page bottom*/
		int[] ids = new int[] { R.id.k_header_iv_return,
				R.id.k_auth_act_login_btn_login};
		for (int i = 0; i < ids.length; i++) {
			View v = findViewById(ids[i]);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}

		nowUser = SharedPreferencesUtil.getLoginUser(this);
		if(nowUser != null){
			// Pre-fills only when the saved userType is not the empty string; a null userType also
			// passes this test.
			if(!"".equals(nowUser.userType)){
				et_login_mobile.setText(nowUser.user_name);
				et_login_password.setText(nowUser.user_password);
			}
		}
		/*page bottom*/

		CharSequence etext = et_login_mobile.getText();
		// Moves the cursor to the end of any pre-filled mobile number.
		if (etext instanceof Spannable) {
			Selection.setSelection((Spannable) etext, etext.length());
		}
	}

	private void initResources() {
		String serverUrl = NetUtils.getServerUrl(this);
		loginUrl = String.format(
				this.getResources().getString(R.string.user_login_url),
				serverUrl);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// button
		if (id == R.id.k_auth_act_login_btn_login) {	//登录
			// Returns with a toast when offline; loginServer checks the network again before
			// starting its thread.
			if (!checkNetWork()) {
				return;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			doLooyuMoreLogin();
		}
		// img button and text(title)
		else if (id == R.id.k_header_iv_return) {
			onBackPressed();
		}
	}

	/**
	 * Runs the network call on a new thread; the thread touches no views and reports only through
	 * mHander.
	 */
	private void loginServer(final LoginUser mCurUser) {
		if (NetUtils.getNetworkIsAvailable(this)) {
			showProgress(getResources().getString(R.string.logining_msg));
			new Thread() {
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userName", mCurUser.user_name);
					params.put("password",	mCurUser.user_password);
					params.put("deviceToken", getDevicetoken());
					// Channel and system are fixed values. otherVersion is sent only for product
					// IDs 2 (value 1) and 4 (value 0), and clientId only when a push client ID is
					// stored.
					params.put("channel", "16");
					params.put("system", "0");
					String clientId = SharedPreferencesUtil.getPushClientId(LooyuLoginActivity.this);
					if(clientId != null && !clientId.isEmpty()){
						params.put("clientId", clientId);
					}
					if(ChannelUtil.getProductID(LooyuLoginActivity.this) == 2)
					{
						params.put("otherVersion", "1");
						KLog.p("使用高血压管家客户端登录");
					}
					if(ChannelUtil.getProductID(LooyuLoginActivity.this) == 4)
					{
						params.put("otherVersion", "0");
						KLog.p("使用低血压管家客户端登录");
					}
					JSONObject response = LoginUtil.login(loginUrl,params);
					Message msg = new Message();
					msg.obj = response;
					// NetUtils.isSuccessful chooses between 5003 and 5004; a null response is
					// still posted as msg.obj.
					if (NetUtils.isSuccessful(response)) {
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
	
	private void doLooyuMoreLogin() {
		KLog.v("LoginActivity", "使用渠道用户登录:16");
		String user_name = et_login_mobile.getText() + "";
		String password = (et_login_password.getText() + "");
		// The password is lower-cased before sending, so entries that differ only by case log in
		// the same way.
		password = password.toLowerCase();
		// Both fields must be non-empty; whitespace-only entries pass this test.
		if (!user_name.isEmpty() && !password.isEmpty()) {
			nowUser = new LoginUser(user_name, password, LoginUser.AUTO_LOGIN);
			loginServer(nowUser);
		} else {
			Toast.makeText(this, "请输入正确的用户名和密码", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取数据,跳转到主界面的方法
	 * 
	 */
	private void getDataAndJump() {
		// finish removes this screen, so pressing back from the main screen does not return to
		// login.
		startServiceList();
		Intent intent = new Intent(LooyuLoginActivity.this,HypertensionHosActivity.class);
		startActivity(intent);
		finish();
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the newest launch extras.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics resume here and pause in onPause, following the activity lifecycle.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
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

	/**
	 * 检查网络是否可用, 不可用时提示
	 */
	private boolean checkNetWork() {
		boolean flag = NetUtils.getNetworkIsAvailable(this);
		if (!flag) {
			Toast.makeText(LooyuLoginActivity.this, R.string.neterror,
					Toast.LENGTH_LONG).show();
		}
		return flag;
	}

	@Override
	public String[] getCacheFile() {
		return null;
	}
}
