/*
 * Drives the profile screen: it wires a fixed set of views to one click handler, shows either the
 * logged-in or the logged-out layout from the application's login state, and fills the nickname
 * and head image from the stored login JSON. Network work (score fetch, health-data sync, update
 * check) runs on plain background threads. Each thread reports back through one of three Handlers,
 * which update views on the main thread. Most navigation goes through showActivity, which tags the
 * target with this class name and finishes this screen. The update path runs checkUpdate,
 * mHandler, startUpdate, update and, on API 23 and above, a runtime permission request before the
 * APK download, which reads downLoadUrl.
 */
package cn.caltania.hypertension.auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.ProductMsgActivity;
import cn.caltania.hypertension.activity.ReqFeedBackActivity;
import cn.caltania.hypertension.activity.SettingActivity;
import cn.caltania.hypertension.activity.UserInfoActivity;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory.NORMAL_EVENT;
import cn.caltania.hypertension.appscore.MyAppScoreActivity;
import cn.caltania.hypertension.appscore.data.AppScoreUtil;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.healthdata.data.HealthDataUtil;
import cn.caltania.hypertension.helper.UpdateHelper;
import cn.caltania.hypertension.util.DialogController;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;
import cn.caltania.hypertension.util.ShowHintUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.permission.Action;
import com.permission.AndPermission;
import com.permission.Permission;
import com.permission.Setting;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页面
 * 
 */
@SuppressLint("HandlerLeak")
@TargetApi(17)
public class MyProfileActivity extends CommonActivity implements
		View.OnClickListener {

	private static final String TAG = MyProfileActivity.class
			.getSimpleName();
	private TextView tv_title;
	/**
	 * Score label, written by initViews for logged-out users and by scorehandler once the fetched
	 * total arrives.
	 */
	@SuppressWarnings("unused")
	private TextView  my_app_score_total;
	private Button k_profile_btn_login;
	private View k_header_layout_return;// 返回键
	private View k_profile_about;// 关于康康
	private View k_profile_upgrade;// 版本更新
	private View k_profile_feedback;// 意见反馈
	private View k_profile_score;// 评分
	private View k_profile_message;// 消息中心
	private View k_profile_layout_login;// 已登录的布局
	private View k_profile_layout_unlogin;// 未登录的布局
	private View k_profile_btn_logout;// 退出登录按钮
	private View k_profile_recommend;// 应用推荐
	private DisplayImageOptions options;
	private ToggleButton k_profile_voice_setting;
	private View k_profile_setting;



	private ImageView k_profile_iv_user_head;
	private TextView k_profile_text_nickName;
	private LinearLayout k_profile_my_app_score;

	// 同步健康数据
	private LinearLayout k_profile_synchronize_data;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. It acts only on code 225, so a failed fetch posted as 226 falls to default and leaves
	 * the label as it was.
	 */
	private Handler scorehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 225:
				// 获取用户总积分
				int totalScore = (Integer) msg.obj;
				my_app_score_total.setText(totalScore + "分");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Dismisses the progress dialog opened by synData01's confirm button once the sync thread
	 * posts code 280; other codes are ignored.
	 */
	private Handler syndataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 280:
				closeProgressDialog();
				showToast("同步数据完成");
				break;
			default:
				break;
			}
		}
	};

	// 同步数据线程
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			// Runs on the worker thread started from synData01; code 280 is posted as soon as
			// synHealthData returns, whatever it did.
			new HealthDataUtil(MyProfileActivity.this)
					.synHealthData(MyProfileActivity.this);

			Message message = new Message();
			message.what = 280;
			syndataHandler.sendMessage(message);

		}
	};
/*************************************版本更新***********************************************/
	String downLoadUrl;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.k_activity_auth_myprofile);
		
		// The default head drawable is shown while loading and for an empty URI, and images are
		// cached in memory and on disk. These options must exist before changeLoginViews, because
		// setUIData passes them to the image loader.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.k_btn_default_head_pic)
		.showStubImage(R.drawable.k_btn_default_head_pic).cacheInMemory()
		.cacheOnDisc().build();

		initViews();

		// Must follow initViews, since changeLoginViews returns early while the two layout fields
		// are still null.
		changeLoginViews();
		
		// checkUpdate's thread reads this URL, so it is set here before any click can start the
		// check.
		check_update_url = NetUtils.getServiceUrl(this,
				R.string.check_update_url_v2);
		
		// Writes into the launching Intent itself, so later getIntent() reads in this activity see
		// the host tab activity as the source.
		if (getIntent() != null)
			this.getIntent().putExtra("from_page_qualified_class_name",
					HypertensionHosActivity.class.getName());

	}



	/*
	 * 初始化控件
	 */
	private void initViews() {
		tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_title.setText("我");
		tv_title.setVisibility(View.VISIBLE);
		//我的积分
		my_app_score_total=(TextView) findViewById(R.id.my_app_score_total);
		
		k_header_layout_return = findViewById(R.id.k_header_layout_return);
		k_profile_about = findViewById(R.id.k_profile_about);
		k_profile_upgrade = findViewById(R.id.k_profile_upgrade);
		k_profile_feedback = findViewById(R.id.k_profile_feedback);
		k_profile_score = findViewById(R.id.k_profile_score);
		k_profile_message = findViewById(R.id.k_profile_message);
		k_profile_layout_login = findViewById(R.id.k_profile_layout_login);
		k_profile_layout_unlogin = findViewById(R.id.k_profile_layout_unlogin);
		k_profile_btn_logout = findViewById(R.id.k_profile_btn_logout);
		k_profile_recommend = findViewById(R.id.k_profile_recommend);
		k_profile_btn_login = (Button) findViewById(R.id.k_profile_btn_login);
		k_profile_text_nickName=(TextView)findViewById(R.id.k_profile_text_nickName);
		k_profile_iv_user_head=(ImageView)findViewById(R.id.k_profile_iv_user_head);
		k_profile_voice_setting=(ToggleButton)findViewById(R.id.k_profile_voice_setting);
		k_profile_setting=findViewById(R.id.k_profile_setting);
		k_profile_synchronize_data = (LinearLayout) findViewById(R.id.k_profile_synchronize_data);
		k_profile_my_app_score=(LinearLayout) findViewById(R.id.k_profile_my_app_score);

		// The toggle starts from the stored voice-broadcast preference; the onClick branch writes
		// the new state back.
		k_profile_voice_setting.setChecked(SharedPreferencesUtil.getVoiceBroadcast(this));
		
		// Every listed view, including the toggle, shares this activity as its click listener, and
		// onClick dispatches by view id.
		View[] views = {k_profile_setting,k_header_layout_return, k_profile_about,
				k_profile_upgrade, k_profile_feedback, k_profile_score,
				k_profile_message, k_profile_layout_login,
				k_profile_layout_unlogin, k_profile_btn_logout,
				k_profile_btn_login,k_profile_voice_setting,k_profile_recommend,
				k_profile_synchronize_data,k_profile_my_app_score
				};
		for(View v:views){
			// The null check lets a layout that lacks some of these ids still load.
			if(v!=null){
				v.setOnClickListener(this);
			}
		}

		// Logged-out users see "0分" and no request is made. Logged-in users fetch the score only
		// when a network is available; otherwise they get a toast and the label keeps its layout
		// text.
		if (!KApplication.getSharedApplication().isLogin()) {

			my_app_score_total.setText("0分");

		} else {

			// 获取用户总积分

			if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
				initAppScore();
			} else {
				ShowHintUtil.showToast(R.string.neterror, getApplicationContext());
			}

		}
		

	}




	/**
	 * Fetches the score off the main thread and posts it to scorehandler, so the label updates
	 * some time after initViews returns.
	 */
	private void initAppScore() {

		new Thread() {
			@Override
			public void run() {

				String url = AppScoreUtil
						.myLoginRulesUrl(getApplicationContext());

				Message message = new Message();

				JSONObject json = NetUtils.getContent(url);
				// Code 225 marks success and 226 failure, but the score is attached in both cases.
				if (NetUtils.isSuccessful(json)) {
					message.what = 225;
				} else {
					message.what = 226;
				}

				// A null response posts 0. Otherwise optInt gives the "points" value, or 0 when
				// the field is absent.
				if (json == null) {
					message.obj = 0;
					scorehandler.sendMessage(message);
				}  else {
					message.obj = json.optInt("points");
					scorehandler.sendMessage(message);
				}

			}
		}.start();

	}

	@Override
	public void onClick(View view) {
		Intent intent = null;

		// Branches that go through showActivity also finish this screen; the score branch starts
		// its activity directly and keeps this screen open.
		switch (view.getId()) {
		case R.id.k_profile_about:// 关于康康

			KUtil.onNormalEvent(NORMAL_EVENT.SETTING_ABOUT);

			showActivity(ProductMsgActivity.class);

			break;
		case R.id.k_profile_upgrade:// 版本更新
			KUtil.onNormalEvent(NORMAL_EVENT.SETTING_UPDATE);
			// With no network the click ends at a toast. Otherwise the check thread starts and the
			// progress dialog is shown; mHandler closes that dialog when the result arrives.
			if (!getNetworkIsAvailable()) {
				Toast.makeText(MyProfileActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				checkUpdate();
				showProgress(getResources().getString(
						R.string.checking_version_msg));
			}
			KUtil.onNormalEvent(NORMAL_EVENT.SETTING_UPDATE);

			break;
		case R.id.k_profile_feedback:// 意见反馈
			KUtil.onNormalEvent(NORMAL_EVENT.SETTING_FEEDBACK);
			showActivity(ReqFeedBackActivity.class);
			break;
		case R.id.k_profile_score:// 评分

			// Touching outside the rating dialog dismisses it.
			Dialog dialog = DialogController.createMarketDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			break;
		case R.id.k_profile_message:// 消息中心

			// Shows the login hint only when the user is not logged in.
			if (!ifUserLogin()) {
				KUtil.showToast(this, R.string.k_left_menu_login_tip);
			}
			break;
		case R.id.k_profile_layout_login:// 已登录时头像和昵称所在的view

			KUtil.onNormalEvent(NORMAL_EVENT.SETTING_VIEW_PROFILE);
			// A logged-in user opens the profile detail screen; a logged-out user gets the login
			// hint instead.
			if (ifUserLogin()) {
				showActivity(UserInfoActivity.class);
				
			} else {
				KUtil.showToast(this, R.string.k_left_menu_login_tip);
			}

			break;
		// The logged-out layout and its login button share one body through the case fall-through,
		// and both open LoginActivity.
		case R.id.k_profile_layout_unlogin:// 未登录
		case R.id.k_profile_btn_login:// 未登录时登录按钮

			KUtil.onNormalEvent(NORMAL_EVENT.SETTING_LOGIN);
			showActivity(LoginActivity.class);

			break;
		case R.id.k_profile_btn_logout:// 退出登录

			logout();

			break;
		// Returns to the host tab activity without the refresh flag and closes this screen.
		case R.id.k_header_layout_return:
			// 点击返回时跳转
			jumpToMain(false);
			break;
		case R.id.k_profile_voice_setting:
			// isChecked already holds the new state when the click arrives; only switching voice
			// on logs an analytics event.
			if(k_profile_voice_setting.isChecked()){
				KUtil.onNormalEvent(NORMAL_EVENT.SETTING_VOICE);
				SharedPreferencesUtil.saveVoiceBroadcast(this, true);
			}else{
				SharedPreferencesUtil.saveVoiceBroadcast(this, false);
			}
			break;
		case R.id.k_profile_setting:
			// 点击系统设置
			showActivity(SettingActivity.class);
			KUtil.onNormalEvent(NORMAL_EVENT.SETTING_SYSTEM_SETTING);
			break;
		// 应用推荐
		case R.id.k_profile_recommend:
			showActivity(RecommendAppsActivity.class);
			KUtil.onNormalEvent(NORMAL_EVENT.SETTING_APPLICATION);
			break;

		// 同步健康数据
		case R.id.k_profile_synchronize_data:
			KUtil.onNormalEvent(NORMAL_EVENT.SETTING_DATE_UPDATE);
			// When isLastSynDataTime returns false, the user is told the data was already synced
			// today. The stored sync time is updated only after the confirm dialog in synData01.
			if (SharedPreferencesUtil.isLastSynDataTime(getApplicationContext())) {
				synData01();
			} else {
				Toast.makeText(getApplicationContext(), "您今日已同步过数据", Toast.LENGTH_LONG).show();
			}
			break;

		// 我的积分
		case R.id.k_profile_my_app_score:
			KUtil.onNormalEvent(NORMAL_EVENT.SETTING_POINT);
			if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
				// The source class name is added here by hand, because showActivity is not used
				// for this screen.
				intent = new Intent(getApplicationContext(),
						MyAppScoreActivity.class);

				// 注册来源
				intent.putExtra(
						"from_page_qualified_class_name",
						MyProfileActivity.class
								.getName());

				startActivity(intent);

			} else {
				ShowHintUtil.showToast(R.string.neterror, getApplicationContext());
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Checks run in order: logged in, then network available, then a confirm dialog. The
	 * mobile-network toast only informs; the dialog still appears.
	 */
	private void synData01() {
		if (KApplication.getSharedApplication().isLogin()) {
			if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
				if (!NetUtils.isWifiConnected(context)&& NetUtils.isMobileConnected(context)) {
					showToast("您现在连接的是手机网络，要继续同步数据么？");
				}

					// "取消" passes a null listener, so cancelling just closes the dialog and
					// nothing starts.
					new android.app.AlertDialog.Builder(this).setTitle("同步数据").setMessage("将从服务器端重新下载所有的数据")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									showProgress("正在同步数据，请稍后……");
									new Thread(runnable).start();
									// The sync time is stored right after the thread starts, not
									// when the sync ends, so a second attempt the same day is
									// refused even while this one is still running.
									SharedPreferencesUtil.setSynHealthData(context);
								}
							}).create().show();


			} else {
				Toast.makeText(MyProfileActivity.this, R.string.neterror,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(MyProfileActivity.this, "请先登录", Toast.LENGTH_LONG)
					.show();
		}
	}

	private void initResources() {


	}

	/**
	 * The target receives this class name as its source. Because this activity then finishes,
	 * going back from the target does not return here.
	 */
	private void showActivity(@SuppressWarnings("rawtypes") Class clazz) {
		Intent intent = new Intent(this, clazz);
		
		// 注册来源
		intent.putExtra("from_page_qualified_class_name",
				MyProfileActivity.class
						.getName());
		startActivity(intent);
		
		finish();
	}


	/**
	 * 登陆按钮和退出按钮以及页面文字变换
	 */
	private void changeLoginViews() {
		// Only one of the two layouts is visible at a time. logout calls this again so that the
		// logged-out layout replaces the profile after sign-out.
		if ((k_profile_layout_unlogin == null)
				|| (k_profile_layout_login == null)) {
			return;
		}
		if (hasLogin()) {
			k_profile_layout_unlogin.setVisibility(View.GONE);
			k_profile_layout_login.setVisibility(View.VISIBLE);
			// 设置昵称和头像
			setUIData();
		} else {
			k_profile_layout_login.setVisibility(View.GONE);
			k_profile_layout_unlogin.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Paired with onActivityPause in onPause, so analytics sees each visible period of this
		// screen.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	private boolean hasLogin() {
		return KApplication.getSharedApplication().isLogin();
	}

	/**
	 * A missing or empty "from_page" counts as the main page, as does a null Intent, which leaves
	 * from as "". Only "setting_page" routes to the host with a "to_page" extra.
	 */
	private void jumpToFrom() {
		Intent intent = getIntent();
		String from = "";
		if (intent != null) {
			from = intent.getStringExtra("from_page");
			if (from == null||from.isEmpty()) {
				from = "main_page";
			}
		}
		if ("setting_page".equals(from)) {
			Intent j = new Intent(this, HypertensionHosActivity.class);
			j.putExtra("to_page", "setting_page");
			startActivity(j);
			this.finish();
		} else
			jumpToMain(false);
	}

	/**
	 * refreshMainPage adds the "refresh_mainpage" flag to the host Intent; the method then
	 * finishes this screen.
	 */
	private void jumpToMain(boolean refreshMainPage) {
		Intent j = new Intent(this, HypertensionHosActivity.class);
		if (refreshMainPage)
			j.putExtra("refresh_mainpage", true);
		startActivity(j);
		startActivity(j);

		this.finish();
	}

	private void logout() {
		JSONObject json = KApplication.getSharedApplication().getLoginUser();
		try {
			// optInt returns 0 when the field is absent, so userType is a string such as "0" or
			// "40" and is never null or empty.
			String  userType = ""
					+ json.getJSONObject("regInfo").optInt("userType");
			
			// Either regInfo's userType or the static KApplication.userType being 40 selects the
			// branch that deletes the stored third-party login data and its cache file. Any other
			// value deletes the regular stored user.
			if ((userType !=null && !userType.equals("") && userType.equals("40")) || KApplication.userType == 40){
				SharedPreferencesUtil.deleteQQLoginUserInfo(this);// 删除已存的第三方登录信息

				// 删除缓存下的qq登录用户文件
				CommonActivity.deleteCache("QQ_login_user.json");

			} else {
				SharedPreferencesUtil.deleteLoginUser(this);
			}


			// A missing regInfo throws before this line, so no stored data is deleted and the
			// state is not cleared, yet the success toast and the view swap below still run.
			KApplication.getSharedApplication().clearApplicationState();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showToast("退出登录成功");
		changeLoginViews();

	}



	/**
	 * 设置用户头像
	 * 
	 * @param headPicPath
	 *            图片的本地路径或http地址
	 */
	private void initUserHeadImg(String headPicPath) {
		// Null skips image loading and leaves the current image.
		if(headPicPath==null){
			return;
		}
		String picUri = null;
		if (headPicPath != null && !headPicPath.isEmpty()) {
			if(headPicPath.startsWith("http")){
				picUri = headPicPath;
			}else{
				picUri = "file://" + headPicPath;
			}
		}else{
			picUri = headPicPath;
		}
		try {
			imageLoader.displayImage(picUri,
					k_profile_iv_user_head, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// Only a completed load sets the bitmap; the failure and cancel
							// callbacks do nothing.
							if (loadedImage != null) {
								k_profile_iv_user_head
										.setImageBitmap(loadedImage);
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void setUIData() {	//设置数据
		// Logged-out users keep the logged-out layout, so nothing needs filling.
		if (!hasLogin()) {
			// 如果没有登录，则不需要显示
			return;
		}
		JSONObject json = KApplication.getSharedApplication().getLoginUser();
		
		try {
			// A missing regInfo throws, and the catch leaves the nickname and head image
			// unchanged.
			JSONObject regInfo = json.getJSONObject("regInfo");
			String  userType = ""
					+ regInfo.optInt("userType");
			if ((userType !=null && !userType.equals("") && userType.equals("40")) || KApplication.userType == 40) {// 取出头像和昵称等信息
				// Reads an int stored under "qquser_first" in the preferences file of the same
				// name, with -1 as the default. Only 0 takes the separate third-party profile; any
				// other value, including an absent one, falls back to regInfo.
				String loginFlag = getSharedPreferences("qquser_first", Context.MODE_PRIVATE).getInt("qquser_first", -1)+"";
				if(loginFlag.equals("0")){
					
					JSONObject userInfo= KApplication.getSharedApplication().getQQLoginUser();
					String nickName = userInfo.optString("nickname");
					String headFileName=userInfo.optString("figureurl_qq_1");
					
					// An empty or missing nickname shows the default display name.
					if (nickName == null || nickName.length() == 0) {
						k_profile_text_nickName.setText("康康用户");
					} else {
						k_profile_text_nickName.setText(nickName);
					}
					// 设置用户头像
					initUserHeadImg(headFileName);
				} else{
					// 读取个人信息
					String headFileName = JsonUtil.getStringValueInJSON(regInfo,
							"headimg");

					String nickName = JsonUtil.getStringValueInJSON(regInfo,
							"real_name");
					if (nickName == null || nickName.length() == 0) {
						k_profile_text_nickName.setText("康康用户");
					} else {
						k_profile_text_nickName.setText(nickName);
					}

					KLog.d(TAG, "headImg=" + headFileName);
					// 设置用户头像
					initUserHeadImg(headFileName);
				}	

			} else {// 取出头像和昵称等信息

				// Other account types read the same real_name and headimg fields of regInfo.
				String nickName = JsonUtil.getStringValueInJSON(regInfo,
						"real_name");
				if (nickName == null || nickName.length() == 0) {
					k_profile_text_nickName.setText("康康用户");
				} else {
					k_profile_text_nickName.setText(nickName);
				}

				// 读取个人信息
				String headFileName = JsonUtil.getStringValueInJSON(regInfo,
						"headimg");
				// 设置用户头像
				initUserHeadImg(headFileName);
			}

			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/*****************************************版本更新管理类**************************************/


	protected static final int CHECK_VERSION_SUCCESS = 2100;
	protected static final int CHECK_VERSION_FAILED = 2101;
	private String check_update_url;

	private int getAppVersionCode() {
		PackageInfo packinfo = null;
		PackageManager packageManager = this.getPackageManager();
		try {
			// Reads the versionCode that PackageManager reports for this app's own package.
			packinfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packinfo.versionCode;
	}

	private void checkUpdate() {
		new Thread() {
			@Override
			public void run() {

				JSONObject json = null;
				try {
					// A network exception leaves json null, and isSuccessful then decides which
					// code is posted.
					json = NetUtils.getContent(check_update_url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Message.obtain reuses a pooled message; the JSON rides in obj for both success
				// and failure.
				Message message = Message.obtain();
				message.obj = json;
				if (NetUtils.isSuccessful(json)) {
					message.what = CHECK_VERSION_SUCCESS;
				} else {
					message.what = CHECK_VERSION_FAILED;
				}
				mHandler.sendMessage(message);
			};
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Always closes the progress dialog that onClick opened, whichever result came back.
			closeProgressDialog();
			if (msg.what == CHECK_VERSION_SUCCESS) {
				JSONObject json = (JSONObject) msg.obj;
				// 1:取出版本更新的文件位置
				startUpdate(json);
			} else {
				JSONObject json = (JSONObject) msg.obj;

				// A toast duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(MyProfileActivity.this,
						R.string.update_software_msg, 0).show();
			}
		};
	};

	protected void startUpdate(JSONObject json) {
		KLog.p("服务器版本信息:" + json);
		final String address = JsonUtil.getStringValueInJSON(json, "address");
		int versionCode = JsonUtil.getIntValueInJSON(json, "versionCode");
		// Only a strictly larger server code prompts an update. For example, a local version of 12
		// against a server 13 shows the dialog, while 13 against 13 shows the "already the latest
		// version" toast.
		if (localVersion < versionCode) {
			// When this activity is hosted inside a parent activity, such as a tab host, the
			// dialog is built on that parent.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getParent() == null ? this : getParent());

			builder.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The captured address is stored only when the user confirms, and
							// update and the permission callbacks then read it.
							downLoadUrl = address;
							update();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
			builder.create().show();
		} else {
			Toast.makeText(this, "目前已是最新版本", 0).show();
		}

	}

	/*******************************版本更新权限申请**************************************/
	/**
	 * 适配6.0权限
	 */
	public void update() {
		showToast("更新");
		// On API 23 and above, the download waits for READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE
		// to be granted at runtime. Older versions grant permissions at install and download at
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0及以上
			//申请WRITE_EXTERNAL_STORAGE和READ_PHONE_STATE权限
			requestPermission(Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} else {
			UpdateHelper.downloadApk(this, downLoadUrl, "软件更新", "高血压管家");
		}
	}

	/**
	 * 用AndPermission申请所需要的权限
	 *
	 * @param permissions 所申请权限的字符串字段
	 */
	private void requestPermission(String... permissions) {
		// A full grant downloads from downLoadUrl. A denial shows the settings dialog only when
		// some permission is permanently denied; otherwise nothing more happens.
		AndPermission.with(this)
				.runtime()
				.permission(permissions)
				.onGranted(new Action<List<String>>() {
					// Storage permission are allowed.
					@Override
					public void onAction(List<String> permissions) {
						UpdateHelper.downloadApk(context, downLoadUrl, "软件更新", "高血压管家");
					}
				})
				.onDenied(new Action<List<String>>() {
					// Storage permission are not allowed.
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
	 * 显示提示设置的对话框。
	 *
	 * @param context     context.
	 * @param permissions list of permission.
	 */
	private void showSettingDialog(Context context, List<String> permissions) {
		// The dialog cannot be cancelled, so the user must choose: "settings" goes to
		// setPermission, and "cancel" finishes this activity.
		String message = context.getString(R.string.message_permission_always_failed, Permission.transformText(context, permissions));

		new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle(R.string.title_dialog)
				.setMessage(message)
				.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPermission();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	private void setPermission() {
		// After the user returns from system settings, the request repeats with WRITE and
		// READ_EXTERNAL_STORAGE, a different set from update's, and goes back through
		// requestPermission's grant and deny callbacks.
		AndPermission.with(this)
				.runtime()
				.setting()
				.onComeback(new Setting.Action() {
					@Override
					public void onAction() {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0及以上
							//申请WRITE_EXTERNAL_STORAGE和READ_EXTERNAL_STORAGE权限
							String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE};
							requestPermission(permissions);
						} else {
							UpdateHelper.downloadApk(context, downLoadUrl, "软件更新", "高血压管家");
						}

					}
				})
				.start();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private boolean getNetworkIsAvailable() {
		return NetUtils.getNetworkIsAvailable(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
