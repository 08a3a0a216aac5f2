/*
 * Lets a logged-in user change their password and then sends them back to the login screen. At
 * creation the request URL is built once from the server address and token. The confirm button
 * checks that a login is saved and that the three fields are valid, shows a progress dialog, and
 * starts a background thread that posts the old and new passwords. The thread hands its result to
 * the main-thread handler as message 5009 (the new password) or 5010 (the error JSON). On success
 * the handler saves the new password into the stored login info.
 */
package cn.caltania.hypertension.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PasswordModifyActivity extends CommonActivity implements View.OnClickListener {
	
	private TextView tv_title;
	private EditText et_password,et_original,et_confirm_password;
	private ImageView iv_return,iv_confirm;
	private String pwd_modify_url = null;
	private HashMap<String, String> fieldToValue = null;
	private boolean buildSuccess = false;
	private LoginUser nowUser = null;
	private HashMap<String,String> registerInfo = null;
	/**
	 * Created during field initialisation with no Looper argument, so it binds to the thread
	 * building the activity, and all dialog and UI work below runs there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2102) {
				closeProgressDialog();
				Toast.makeText(PasswordModifyActivity.this, R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
				JSONObject obj = (JSONObject) msg.obj;
				
			}else if (msg.what == 2103) {
				closeProgressDialog();
				JSONObject obj = (JSONObject) msg.obj;
				handleError(obj, R.string.modify_failed_msg);
			}else if (msg.what == 5009) {//如果修改密码成功
				closeProgressDialog();
				Toast.makeText(PasswordModifyActivity.this, R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
				
				// For 5009 the message carries the new password String set in modifyPassword, not
				// a JSON object.
				String newPwd = (String) msg.obj;
				// Updates the in-memory login info and then persists it, so a later automatic
				// login uses the password the server now expects.
				LoginUser logininfo = KApplication.getSharedApplication().getLoginInfo();
				logininfo.user_password =newPwd;
				SharedPreferencesUtil.saveLoginUser(PasswordModifyActivity.this, logininfo);
				jumpToLoginUI();
				finish();
				
			}else if (msg.what == 5010) {//如果修改密码失败
				closeProgressDialog();
				JSONObject obj = (JSONObject) msg.obj;
				handleError(obj, R.string.modify_failed_msg);
			}
			

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_auth_modify_password);
		
		initResources();
		initViews();
	}
	
	private void initViews() {
		tv_title = (TextView)findViewById(R.id.k_header_tv_title);
		tv_title.setText(getResources().getString(R.string.k_auth_act_modify_password_tv_title));
		tv_title.setVisibility(View.VISIBLE);
		
		et_original =(EditText)findViewById(R.id.k_auth_act_modify_password_et_original);
		et_password = (EditText)findViewById(R.id.k_auth_act_modify_password_et_password);
		et_confirm_password = (EditText)findViewById(R.id.k_auth_act_modify_password_et_confirm_password);
		iv_return = (ImageView)findViewById(R.id.k_header_iv_return);
		iv_confirm = (ImageView)findViewById(R.id.k_header_iv_confirm);
		
		setListeners();
	}
	
	private void setListeners() {
		int[] ids = new int[]{
				R.id.k_header_iv_return,
				R.id.k_header_iv_confirm,
		};
		for(int i=0;i<ids.length;i++){
			View view = findViewById(ids[i]);
			if(view != null){
				view.setOnClickListener(this);
			}
		}
		
	}
	
	/**
	 * Runs before initViews in onCreate. The token is read only here, so the URL stays fixed for
	 * the life of the activity.
	 */
	private void initResources() {
		String serverUrl = NetUtils.getServerUrl(this);
		String token = getToken();
		String tmpUrl = getResources().getString(R.string.modify_password_url);
		pwd_modify_url = String.format(tmpUrl, serverUrl);
		pwd_modify_url = pwd_modify_url+(token == null?"":token);
	}

	@Override
	public String[] getCacheFile() {
		return null;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.k_header_iv_return:
			jumpToLoginUI();
			break;
		case R.id.k_header_iv_confirm:
			//判断是否登录
			nowUser = SharedPreferencesUtil.getLoginUser(this);
			// The user counts as logged in only when a saved user exists with a non-empty name.
			// Otherwise the user is sent to the login screen and no request is made.
			if (nowUser != null && nowUser.user_name != null &&!"".equals(nowUser.user_name)) {
				
			}else {
				showToast("您还没有登录,请先登录!");
				jumpToLoginUI();
				return;
			}
			// 检查修改密码是否输入合法的信息
			String original = (et_original.getText() + "").toLowerCase();
			String password = (et_password.getText() + "").toLowerCase();
			String confirm_password = (et_confirm_password.getText() + "").toLowerCase();
			// A true result means the input is invalid, so the click stops here.
			boolean checkNotValid = AuthValidCheckHelper.checkModifyPasswordNotValid(original,password,confirm_password, this);
			if(checkNotValid){
				return;
			}
			
			// Starting the thread before showing the dialog still works. The result is delivered
			// through the handler on this same main thread, so it cannot run closeProgressDialog
			// until this click handler has returned.
			modifyPassword();
			showProgress(getResources().getString(R.string.modifying_password_msg));
			
			
			break;

		}
	}
	
	
	private void jumpToLoginUI(){
		Intent intent = new Intent(PasswordModifyActivity.this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
//修改密码
	private void modifyPassword() {
		new Thread(){
			@Override
			public void run() {
				String original = (et_original.getText() + "").toLowerCase();
				String password = (et_password.getText() + "").toLowerCase();
				// Builds a fresh local map for each request, with the keys oldpassword and
				// newpassword.
				HashMap<String, String> fieldToValue = new HashMap<String, String>();
				fieldToValue.put("oldpassword", original);
				fieldToValue.put("newpassword", password);
				KLog.d("modify_password_url", pwd_modify_url);
				JSONObject result = LoginUtil.modifyPassword(pwd_modify_url, fieldToValue);
				Message msg = Message.obtain();
				// Only a result that NetUtils.isSuccessful accepts leads to 5009. Any other
				// result, including a failed call, is forwarded as 5010 for handleError.
				if (NetUtils.isSuccessful(result)) {
					msg.obj = password;
					msg.what = 5009;
				}else {
					msg.obj = result;
					msg.what = 5010;
				}
				
				mHandler.sendMessage(msg);
			}
		}.start();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are both reported to the analyser, so each visible period of this
		// screen is tracked as a pair.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
	
}
