/*
 * Shows the logged-in user's profile, read from the application's login JSON, and links to the
 * edit, account-binding and logout actions. onCreate must set the layout before initViews looks up
 * views and builds the JSON-key-to-view map. setUIData runs on every onResume and walks that map
 * to fill the text views, and the map must already exist by then. It fills views from the regInfo
 * object, or from a QQ profile when the user type is 40. onNewIntent only stores QQ login extras,
 * and nothing shown here reads them back.
 */
package cn.caltania.hypertension.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.HeaderViewTool;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.auth.ThirdBindActivity;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.channel.ChannelUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.views.Displayer;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoActivity extends CommonActivity implements View.OnClickListener{ // 个人资料界面
	private static final String TAG = UserInfoActivity.class.getSimpleName();
	/**
	 * Corner radius in dp, converted to pixels by dipToPx before rounding the head bitmap.
	 */
	private static final int HEAD_ICON_RADIUS = 2;
	
	private ImageView btnConfirm;
	private TextView etName,et_data_birthday_user_info;
	private ImageView iv_user_head;
	private String userInfoSaveUrl;                  // 保存用户信息的地址
	private NumberFormat nf = null;                  // 数字格式化对象
	private TextView tv_title, tv_bmi, tv_bmi_status,tv_height,tv_weight,tv_sex,tv_age,tv_mobile;
	private int age, bmi, gender, save_height, save_weight;//bmi值,性别,保存的身高、体重
	private String dateStr;
	private HeaderViewTool tool;
	private HashMap<String, Integer> fieldToUIValue = null;
	private boolean headimg_changed = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();//imageload
	private DisplayImageOptions options;// 显示图片设置
	/*qq登录*/
	private String QQAccessToken ;
	private String QQOpenId ;
	private String QQAccessTokenExpireTime ;
	private String from;
	private TextView registerTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_user_info2_4);
		// Shows the default head picture for an empty URI and caches loaded images in memory and
		// on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.k_btn_default_head_pic) // userLogo
		.cacheInMemory(true).cacheOnDisk(true).displayer(new Displayer(0))
		.build();
		// Views must be found before setListeners attaches click handlers to them.
		initResources();
		initViews();
		setListeners();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the following getIntent return this new intent rather than the one that
		// first started the activity.
		setIntent(intent);
		//qq登录
		Intent temp = getIntent();
		QQAccessToken = temp.getStringExtra("accesstoken");
		QQOpenId = temp.getStringExtra("openid");
		// An openid equal to the literal placeholder is cleared to null, so it counts as absent.
		if (QQOpenId!=null && !QQOpenId.isEmpty() && QQOpenId.equals("$OPID$") ) {
			QQOpenId = null;
		}
		QQAccessTokenExpireTime = temp.getStringExtra("accesstokenexpiretime");
		from = temp.getStringExtra("from");
		// The access token is logged only as "***" or null, never its value.
		System.out.println("LogoFragment:from:"+from+",QQAccessToken:"+(QQAccessToken == null ? null : "***")+",QQOpenId"+QQOpenId+",QQAccessTokenExpireTime"+QQAccessTokenExpireTime);
	}

	private void initResources() { // 更新用户信息时使用
		String token = getToken();
		// A null token leaves the base save URL unchanged rather than appending "null".
		userInfoSaveUrl = NetUtils.getServiceUrl(this, R.string.save_edit_user_url) + (token == null ? "" : token);
		nf = NumberFormat.getNumberInstance();
		// Setting both bounds gives exactly one fractional digit, e.g. 65 formats as "65.0" in an
		// English locale.
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
	}

	private void initViews() {
		// The header's left and right buttons report clicks back to this activity, and onClick
		// tells them apart with tool.isClickLeft and isClickRight.
		tool = HeaderViewTool.getInstance(this, "个人资料", 2, this);
		tool.setRightButtonText("修改");
		
		tv_weight = (TextView)findViewById(R.id.tv_weight);
	    tv_height = (TextView)findViewById(R.id.tv_height);
	    et_data_birthday_user_info = (TextView)findViewById(R.id.et_data_birthday_user_info);
	    tv_mobile = (TextView)findViewById(R.id.tv_mobile);
		etName = (TextView) findViewById(R.id.et_name);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
	    tv_sex = (TextView)findViewById(R.id.tv_sex);
	    iv_user_head = (ImageView)findViewById(R.id.iv_user_head);
	    k_profile_third_bind = findViewById(R.id.k_profile_third_bind);
	    ll_third_bind = findViewById(R.id.ll_third_bind); 
	    k_btn_user_logout = (Button) findViewById(R.id.k_btn_user_logout);
	    // The third-party binding row is hidden when either the login userType string or the
	    // channel code is 16.
	    if("16".equals(KApplication.getSelf().getLoginInfo().userType) || ChannelUtil.getChannelCode(this) == 16){
	    	ll_third_bind.setVisibility(View.GONE);
	    }
	    // Builds the map here so setUIData can iterate it from the first onResume.
	    getFieldToUIItem();
	}
	private Button k_btn_user_logout; 
	private View k_profile_third_bind,ll_third_bind;
	private ImageView qq_bindimage,mobile_bindimage;
	private void setListeners() {
		k_profile_third_bind.setOnClickListener(this);
		k_btn_user_logout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Header buttons are checked first through the tool, then the remaining views by id.
		int viewId = view.getId();
		if(tool.isClickLeft(viewId)) {
			onBackPressed();
		}else if(tool.isClickRight(viewId)){
			// Passes false so no generic toast appears, and the more specific message below is
			// shown instead.
			if(!checkLogin(false)){
				Toast.makeText(context, "您还没有登录，请先登录后再编辑信息！", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(this,EditUserInfoActivity.class);
			intent.putExtra("from_page_qualified_class_name", UserInfoActivity.class.getName());
			startActivity(intent);
			// This screen finishes after launching the editor, so the editor does not return to
			// this instance.
			finish();
			
		} else if(viewId==R.id.k_profile_third_bind){
			if(!checkLogin(false)){
				Toast.makeText(context, "您还没有登录，请先登录后再绑定账号！", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(this,ThirdBindActivity.class);
			intent.putExtra("from_page_qualified_class_name", UserInfoActivity.class.getName());
			startActivity(intent);
			finish();
			
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.PERSONAL_OPENAPI);
		} else if (viewId == R.id.k_btn_user_logout) {
			// Logs out first, then leaves the screen, then records the analytics event.
			KApplication.getSharedApplication().logout();
			onBackPressed();
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.PERSONAL_LOGOUT);
			
		} 
	}
	
	
	/**
	 * A null bitmap changes nothing, and the URL is stored as the view's tag only when non-empty.
	 */
	private void setUserHeadIcon(Bitmap bitmap,String url) {
		if(bitmap == null)return;
		Bitmap icon = KUtil.getRoundedCornerBitmap(bitmap, dipToPx(HEAD_ICON_RADIUS));
		iv_user_head.setImageBitmap(icon);
		if(url!=null && url.length()>0)
			iv_user_head.setTag(url);
		iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * A null path leaves the view untouched, while an empty one loads as an empty URI and shows
	 * the default picture.
	 */
	private void initUserHeadImg(String headimg) { // 初始化用户头像
		if(headimg != null) {
			String imgUrl = headimg;
			if(headimg != null && !headimg.isEmpty() && !headimg.startsWith("http"))
				imgUrl = "file://" + headimg;
			ImageLoader.getInstance().displayImage(imgUrl, iv_user_head, new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.k_btn_default_head_pic)
			.showImageOnLoading(R.drawable.k_btn_default_head_pic)
			.showImageOnFail(R.drawable.k_btn_default_head_pic)
			.cacheInMemory(true).cacheOnDisk(true).displayer(new Displayer(0))
			.build());
		}
	}	
	
	/**
	 * Built once and then reused. Keys are field names inside regInfo, and values are the ids of
	 * the views that display them.
	 */
	private HashMap<String, Integer> getFieldToUIItem() { // 获取数据的key和设置的ui的key对应
		if(fieldToUIValue == null) {
			fieldToUIValue = new HashMap<String, Integer>();
			fieldToUIValue.put("real_name", R.id.et_name);
			fieldToUIValue.put("birthday", R.id.et_data_birthday_user_info);
			fieldToUIValue.put("weight", R.id.tv_weight);
			fieldToUIValue.put("height", R.id.tv_height);
			fieldToUIValue.put("bindedMobile", R.id.tv_mobile);
			fieldToUIValue.put("age", R.id.tv_age);
		}
		return fieldToUIValue;
	}

	private void setUIData() { // 设置ui
		// When not logged in, the views keep whatever they showed before.
		if(!checkLogin(false))return;
		JSONObject userInfo = KApplication.getSharedApplication().getLoginUser();
		try {
			userInfo = userInfo.getJSONObject("regInfo");
			int sex = JsonUtil.getIntValueInJSON(userInfo, "sex");
			// optInt yields 0 for a missing key, so this string is always a number such as "0" and
			// never empty.
			String userType = userInfo.optInt("userType")+"";
			// Uses the regInfo fields unless either the stored user type or the application-wide
			// user type is 40.
			if((userType==null || userType.equals("") || !userType.equals("40")) && KApplication.userType!=40){
				for(String key : fieldToUIValue.keySet()) { // 循环赋值
					if(key.equals("password")) continue;
					int viewKey = fieldToUIValue.get(key);
					View view = findViewById(viewKey);
					String value = JsonUtil.getStringValueInJSON(userInfo, key);
					// A missing value and the literal text "null" both become an empty string.
					value = value == null || "null".equals(value) ? "" :value;
					if(view instanceof TextView) {
						TextView tv = (TextView)view;
						String str = "";
						if(viewKey == R.id.et_data_birthday_user_info) {
							// Keeps only the date part, e.g. "1980-05-12 00:00:00" becomes
							// "1980-05-12", while shorter values are kept as they are.
							str = (value == null || value.length() < 10) ? value : value.substring(0, 10);
						}else if(viewKey==R.id.tv_weight){
							// Units are added only to non-empty values, e.g. "65" becomes "65 Kg".
							str = value.isEmpty() ? value : value+" Kg";
						}else if(viewKey == R.id.et_name){
							// An empty name falls back to the default display name.
							str = value.isEmpty() ? "康康用户" : value;
						}else if(viewKey==R.id.tv_height){
							str = value.isEmpty() ? value : value+" cm";
						}else
							str = value;
						if(str != null)
							tv.setText(str);
					}
				}
				String headimg = JsonUtil.getStringValueInJSON(userInfo, "headimg");
				KLog.d(TAG, "headImg="+headimg);
				initUserHeadImg(headimg);
			}else{
				SharedPreferences sharedPreferences= getSharedPreferences("qquser_first", Context.MODE_PRIVATE);
				// Defaults to -1 when the preference is missing, and only 0 selects the QQ
				// profile.
				int isFirst = sharedPreferences.getInt("qquser_first", -1);//0qq
				if(isFirst==0){
					JSONObject qquserInfo = KApplication.getSharedApplication().getQQLoginUser();
					
					String name = qquserInfo.optString("nickname");
					String headImg = qquserInfo.optString("figureurl_qq_1");
					String sexStr = qquserInfo.optString("gender");
					// Fills the regInfo fields first, then overwrites the name and head picture
					// with QQ values.
					QQUserSetData(userInfo);
					// The QQ gender text "女" maps to 0, and anything else, including empty, maps
					// to 1.
					sex = (sexStr!=null && !sexStr.equals("") && sexStr.equals("女"))?0:1;
					
					if(name==null || name.length()==0){
						etName.setText("康康用户");
					}else{
						etName.setText(name);
					}
					initUserHeadImg(headImg);
				}else{
					QQUserSetData(userInfo);
					String headImg = JsonUtil.getStringValueInJSON(userInfo, "headimg");
					KLog.d(TAG, "headImg="+headImg);
					initUserHeadImg(headImg);
				}
				
			}
			// Only 0 shows female, and any other value shows male.
			if(sex==0){
				tv_sex.setText("女");
			}else{
				tv_sex.setText("男");
			}
			KLog.d(TAG, "设置界面的用户信息:"+userInfo.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Applies the same key-to-view formatting as setUIData to the given regInfo object, using the
	 * map built in initViews.
	 */
	public void QQUserSetData(JSONObject userInfo){
		for(String key : fieldToUIValue.keySet()) { // 循环赋值
			if(key.equals("password")) continue;
			int viewKey = fieldToUIValue.get(key);
			View view = findViewById(viewKey);
			String value = JsonUtil.getStringValueInJSON(userInfo, key);
			value = value == null || "null".equals(value) ? "" :value;
			if(view instanceof TextView) {
				TextView tv = (TextView)view;
				String str = "";
				if(viewKey == R.id.et_data_birthday_user_info) {
					str = (value == null || value.length() < 10) ? value : value.substring(0, 10);
				}else if(viewKey==R.id.tv_weight){
					str = value.isEmpty() ? value : value+" Kg";
				}else if(viewKey==R.id.tv_height){
					str = value.isEmpty() ? value : value+" cm";
				}else if(viewKey == R.id.et_name){
					str = value.isEmpty() ? "康康用户" : value;
				}else
					str = value;

				if(str != null)
					tv.setText(str);
			}else if(view instanceof ImageView) {
				ImageView imgView = (ImageView)view;
			}
		}
	}
	
	/**
	 * Every caller in this class passes false, so the toast here is never shown from this screen.
	 */
	private boolean checkLogin(boolean showTips) {
		boolean login = KApplication.getSharedApplication().isLogin();
		if(!login && showTips) {
			Toast.makeText(this, getResources().getString(R.string.k_auth_not_login), Toast.LENGTH_SHORT).show();
		}
		return login;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the displayed data every time the screen becomes visible.
		setUIData();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onActivityResume so the analyser sees both ends of each visit.
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
