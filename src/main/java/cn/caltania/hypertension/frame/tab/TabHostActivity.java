/*
 * Hosts the app's four main screens as TabHost tabs and drives them from a bottom RadioGroup, a
 * title bar and a sliding left menu, so subclasses get the whole frame by extending it. onCreate
 * builds the tabs and starts the habit list download. onStart reads the logged-in user. onResume
 * rebuilds view references, restores the last tab from the static radio value and shows the login
 * or logout state. Picking a bottom button runs onCheckedChanged, which switches the tab and sets
 * the title bar for that tab. onClick then acts on title, menu and popup clicks according to which
 * bottom button is checked.
 */
package cn.caltania.hypertension.frame.tab;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.FamilyListActivity;
import cn.caltania.hypertension.activity.UserInfoActivity;
import cn.caltania.hypertension.activity.presurereport.ReportListActivity;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.appscore.MyAppScoreActivity;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory.NORMAL_EVENT;
import cn.caltania.hypertension.auth.LoginActivity;
import cn.caltania.hypertension.auth.MyProfileActivity;
import cn.caltania.hypertension.auth.RegisterActivity;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.community.HypertensionMyCommunityActivity;
import cn.caltania.hypertension.community.PostOneMsgActivity;
import cn.caltania.hypertension.frame.menu.SliddingMenuleft;
import cn.caltania.hypertension.healthdata.HealthDataActivity;
import cn.caltania.hypertension.pressuretools.AddHabitActivity;
import cn.caltania.hypertension.pressuretools.AddReminderActivity;
import cn.caltania.hypertension.pressuretools.HistoricalTaskActivity;
import cn.caltania.hypertension.pressuretools.RecommendHabitActivity;
import cn.caltania.hypertension.pressuretools.toolsbean.HabitdetialBean;
import cn.caltania.hypertension.util.DetialHabitUtil;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.ShowHintUtil;
import cn.caltania.hypertension.views.RoundImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * Abstract base for the main frame; it listens to the visible bottom RadioGroup and to every
 * clickable title, menu and popup view through one onCheckedChanged and one onClick.
 */
@SuppressLint({ "InflateParams", "NewApi", "HandlerLeak" })
public abstract class TabHostActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	// Static, so it is shared by every instance and kept across pauses: 1 to 4 marks the bottom
	// tab last chosen, and onResume reads it to restore that tab. Most left-menu clicks reset it
	// to 1.
	public static int radio = 1;
	private TabHost mTabHost;
	private TabWidget mTabWidget;

	private  LinearLayout btnTitleOpenMenu;// 打开左侧菜单按钮
	private  ImageView btnbtnTitleCloseMenu;// 关闭左侧菜单按钮
	
	private TextView left;// title上左侧按钮
	private TextView centure;// title上标题文本
	private ImageView right_one;
	// Public static value set only when tab four is chosen, from the bottom group's padding and
	// the fourth button's height.
	public static   int footerH=0;//高度
	
	private ImageView right_two;
	private SliddingMenuleft sliddingMenuleft;
	public RadioButton btnOne, btnTwo, btnThree, btnFour;// 底部radiobutton

	// The first four are the unchecked icons of the bottom buttons, in button order, and the last
	// four the checked icons in the same order; setBtnBackGroup picks one of each pair.
	private Drawable d1, d2, d3, d4, d5, d6, d7, d8;// 底部图片

	// Only radioGroup has this class as its checked-change listener; radioGroup1's buttons are
	// only checked from code so they follow the visible group.
	public RadioGroup radioGroup, radioGroup1;// 两个底部的选项组,一个可见一个隐藏
	private static final int LOADSUCCESS = 101;


	public RadioButton btnOneItem, btnTwoItem, btnThreeItem, btnFourItem;// 底部radiobutto(隐藏)
	// Read from resources in initView, before setBtnBackGroup first uses them.
	private int textColor, textColorCheck;// 底部文本默认颜色和选中后的颜色

	private ViewGroup leftMenu;

	private Button btn_reg;
	private Button btn_login;
	private Button btn_logout;

	private LinearLayout ll_left_menu_member_management;
	private LinearLayout ll_left_menu_my_health_data;
	private LinearLayout ll_left_menu_pressure_report;
	private LinearLayout ll_left_menu_my_order;
	private LinearLayout ll_left_menu_my_qa;
	private LinearLayout ll_left_menu_system_setting;
	private LinearLayout ll_left_menu_my_app_score;

	private String userName;
	private String userImString;

	private RoundImageView imHeadImg;
	private TextView loginRealName;

	private RoundImageView leftMenuHeadImg;
	private TextView leftMenuRealName;

	private View pvView;
	private PopupWindow habWindow;
	private TextView text_add_measure, text_add_medicine, text_add_habit;

	// Filled by getHabitList in onCreate; the add-habit popup item opens one of two screens
	// depending on whether it is non-empty.
	private List<HabitdetialBean> allpreList;

	// Server URL with the login token appended, built once in getHabitList.
	private String getpreferenceUrl;
	private static final String TAG = "TabHostActivity";

	// Created with no Looper argument, so it runs on the thread that builds the activity. Whatever
	// message arrives, it only closes the progress dialog opened by getHabitList.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView, or the
		// framework rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_Tabhost);

		setContentView(R.layout.k_hypertension_tab_host_activity);
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();

		// Tabs must exist before onResume, where initView checks a bottom button and
		// onCheckedChanged switches to a tab by tag.
		initTabSpec();
		
		analyticsClick(NORMAL_EVENT.INDEX_BLOODPRESSURE);
		// Runs after the content view is set, because it may show a progress dialog on this
		// window.
		getHabitList();
		
		}
	

	// Builds the habit list URL from the server address and token, then, only when a network is
	// connected, shows a blocking progress dialog and asks DetialHabitUtil for the list, giving it
	// the handler that later closes the dialog. With no network the dialog is never shown and
	// allpreList stays null.
	private void getHabitList() {
		String url = NetUtils.getServerUrl(this);
		String token = CommonActivity.getToken();

		getpreferenceUrl = String.format(getResources().getString(R.string.get_preferencehabit_list_url), url);
		// A missing token becomes an empty string, so the URL ends with the formatted resource
		// text and no literal null is appended.
		token = token == null ? "" : token;

		getpreferenceUrl += token;
		if(NetUtils.isConnect(this)){
			showProgress("正在加载…");
			allpreList = DetialHabitUtil.getDatafromServer(getpreferenceUrl, handler);
	    }

	}

	// Adds four tabs, each running its own activity as content. The tags "one" to "four" are the
	// keys onCheckedChanged and onClick use with setCurrentTabByTag, so a tag changed here must be
	// changed there too.
	public void initTabSpec() {
		Intent blood = new Intent(
				TabHostActivity.this,
				BloodPressureActivity.class);
		Intent controller = new Intent(
				TabHostActivity.this,
				ControllerPressureActivity.class);
		Intent shopping = new Intent(TabHostActivity.this,
				ShoppingMallActivity.class);
		Intent community = new Intent(TabHostActivity.this,
				CommunityActivity.class);

		TabHost.TabSpec spec = mTabHost.newTabSpec("one");
		TabHost.TabSpec spec2 = mTabHost.newTabSpec("two");
		TabHost.TabSpec spec3 = mTabHost.newTabSpec("three");

		TabHost.TabSpec spec4 = mTabHost.newTabSpec("four");

		spec.setContent(blood);
		spec2.setContent(controller);
		spec3.setContent(shopping);

		spec4.setContent(community);

		// The indicator labels are plain digits; switching is driven by the bottom radio buttons
		// through the tags, not by these labels.
		spec.setIndicator("1");
		spec2.setIndicator("2");
		spec3.setIndicator("3");

		spec4.setIndicator("4");
		mTabHost.addTab(spec);
		mTabHost.addTab(spec2);
		mTabHost.addTab(spec3);

		mTabHost.addTab(spec4);

	}

	// Looks up every view this class uses, loads colors and icons, and puts the title bar into the
	// tab one state. It runs on every onResume, so the fields are refreshed each time the activity
	// comes back.
	private void initView() {
		sliddingMenuleft = ((SliddingMenuleft) findViewById(R.id.slidding_left));
		textColor = getResources().getColor(R.color.k_host_bootom_bg_2);
		textColorCheck = getResources().getColor(
				R.color.k_host_text_color_check);

		// True marks the state in which the open and close title buttons slide the left menu; the
		// other tabs set it false so the close button acts as a back button.
		sliddingMenuleft.setChoiceTag(true);

		btnTitleOpenMenu = (LinearLayout) findViewById(R.id.k_btn_hypertension_host_title_open_menu);
		btnbtnTitleCloseMenu = (ImageView) findViewById(R.id.k_btn_hypertension_host_title_close_menu);
		left = (TextView) findViewById(R.id.k_btn_hypertension_host_title_controller_pressure_soso);
		centure = (TextView) findViewById(R.id.k_btn_hypertension_host_title_blood_pressure_centrue);
		right_one = (ImageView) findViewById(R.id.k_btn_hypertension_host_title_right_one);

		right_two = (ImageView) findViewById(R.id.k_btn_hypertension_host_title_right_two);
		 
		imHeadImg = (RoundImageView) findViewById(R.id.k_hypertension_host_title_header);
		loginRealName = (TextView) findViewById(R.id.k_hypertension_title_name);

		leftMenuHeadImg = (RoundImageView) findViewById(R.id.k_host_left_menu_head_img);
		leftMenuRealName = (TextView) findViewById(R.id.k_host_name);

		ll_left_menu_member_management = (LinearLayout) findViewById(R.id.ll_left_menu_member_management);
		ll_left_menu_my_health_data = (LinearLayout) findViewById(R.id.ll_left_menu_my_health_management);
		ll_left_menu_pressure_report = (LinearLayout) findViewById(R.id.ll_left_menu_pressure_report);
		ll_left_menu_my_order = (LinearLayout) findViewById(R.id.ll_left_menu_my_order);
		ll_left_menu_my_qa = (LinearLayout) findViewById(R.id.ll_left_menu_my_qa);
		ll_left_menu_system_setting = (LinearLayout) findViewById(R.id.ll_left_menu_system_setting);
		ll_left_menu_my_app_score = (LinearLayout) findViewById(R.id.ll_left_menu_my_app_score);
		
		// Hands the title buttons to the sliding menu so it can use them when it opens or closes.
		sliddingMenuleft.setClose(btnbtnTitleCloseMenu);
		sliddingMenuleft.setOpen(btnTitleOpenMenu);

		radioGroup = (RadioGroup) findViewById(R.id.btn_bottom_radio_group);
		radioGroup1 = (RadioGroup) findViewById(R.id.btn_bottom_radio_group_one);
		 
		btnOne = (RadioButton) findViewById(R.id.btn_fg_one);
		btnTwo = (RadioButton) findViewById(R.id.btn_fg_two);
		btnThree = (RadioButton) findViewById(R.id.btn_fg_three);
		btnFour = (RadioButton) findViewById(R.id.btn_fg_four);

		btnOneItem = (RadioButton) findViewById(R.id.btn_fg_one_item);
		btnTwoItem = (RadioButton) findViewById(R.id.btn_fg_two_item);
		btnThreeItem = (RadioButton) findViewById(R.id.btn_fg_three_item);
		btnFourItem = (RadioButton) findViewById(R.id.btn_fg_four_item);

		leftMenu = (ViewGroup) this.findViewById(R.id.k_left_menu_view);
		// The listener is set before btnOne is checked below, so that check runs onCheckedChanged,
		// which resets radio to 1 and switches to tab one.
		radioGroup.setOnCheckedChangeListener(this);
		
		d1 = getResources().getDrawable(R.drawable.k_btn_blood_pressure);
		d2 = getResources().getDrawable(R.drawable.k_btn_controller_blood);
		d3 = getResources().getDrawable(R.drawable.k_btn_shopping);
		d4 = getResources().getDrawable(R.drawable.k_btn_community);

		d5 = getResources().getDrawable(
				R.drawable.k_btn_blood_pressure_onclick);
		d6 = getResources().getDrawable(
				R.drawable.k_btn_controller_blood_onclick);
		d7 = getResources().getDrawable(R.drawable.k_btn_shopping_onclick);
		d8 = getResources().getDrawable(R.drawable.k_btn_community_onclick);

		// Runs before btnOne is checked below, so it draws the icons for whatever button is
		// checked at this moment.
		setBtnBackGroup();
		btnTitleOpenMenu.setVisibility(View.VISIBLE);// 可见

		
		btnbtnTitleCloseMenu.setVisibility(View.GONE);
		left.setVisibility(View.GONE);
		centure.setVisibility(View.VISIBLE);

		right_one.setVisibility(View.GONE);// 不可见
		right_two.setVisibility(View.VISIBLE);
		centure.setText("高血压管家");
		btnOne.setChecked(true);

		btn_reg = (Button) findViewById(R.id.k_left_btn_register);
		btn_login = (Button) findViewById(R.id.k_left_btn_login);
		btn_logout = (Button) findViewById(R.id.k_left_btn_logout);

	}

	// Copies the real name and head image URL from the regInfo object of the stored login JSON
	// into fields that doLoginState shows. When not logged in, or when either JSON object is
	// missing, it returns early and the fields keep their earlier values.
	private void getUserInfo() {
		if (KApplication.getSharedApplication().isLogin()) {
			JSONObject userJsonObject = KApplication.getSharedApplication()
					.getLoginUser();
			if (userJsonObject == null) {
				return;
			}

			JSONObject reginfoJsonObject = userJsonObject
					.optJSONObject("regInfo");
			if (reginfoJsonObject == null) {
				return;
			}

			// optString gives an empty string rather than null when a key is absent.
			userName = reginfoJsonObject.optString("real_name");
			userImString = reginfoJsonObject.optString("headimg");
		}
	}

	// Registers this activity as the click listener for the title buttons, the three account
	// buttons, every left-menu row and the menu head image; all clicks are routed through onClick
	// by view id.
	private void setListner() {
		btnTitleOpenMenu.setOnClickListener(this);
		btnbtnTitleCloseMenu.setOnClickListener(this);
		right_two.setOnClickListener(this);
		right_one.setOnClickListener(this);

		btn_reg.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		ll_left_menu_member_management.setOnClickListener(this);
		ll_left_menu_my_health_data.setOnClickListener(this);
		ll_left_menu_pressure_report.setOnClickListener(this);
		ll_left_menu_my_order.setOnClickListener(this);
		ll_left_menu_my_qa.setOnClickListener(this);
		ll_left_menu_system_setting.setOnClickListener(this);
		ll_left_menu_my_app_score.setOnClickListener(this);

		leftMenuHeadImg.setOnClickListener(this);

	}

	// One switch on the clicked view's id. Title buttons act on the tab shown by the checked
	// bottom button, left-menu rows open their screens (several send the user to login first when
	// not logged in), and the three popup items start an add screen and then dismiss the popup.
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.k_btn_hypertension_host_title_open_menu:
			radio = 1;

			// The open button only works in the menu state that tab one sets; on other tabs the
			// click does nothing.
			if (sliddingMenuleft.isChoiceTag()) {
				sliddingMenuleft.toggleMenu();
				btnTitleOpenMenu.setVisibility(View.GONE);
				leftMenu.setVisibility(View.VISIBLE);
				btnbtnTitleCloseMenu.setVisibility(View.VISIBLE);
				centure.setText("高血压管家");
				btnbtnTitleCloseMenu.setImageDrawable(getResources()
						.getDrawable(R.drawable.k_host_lef_menu_closed));
			}
			break;

		case R.id.k_btn_hypertension_host_title_close_menu:
			radio = 1;

			// On tab one this button closes the menu; on the other tabs it shows a back icon and
			// the else branch returns to tab one by tag and checks btnOne.
			if (sliddingMenuleft.isChoiceTag()) {
				sliddingMenuleft.toggleMenu();

				leftMenu.setVisibility(View.INVISIBLE);
				btnbtnTitleCloseMenu.setVisibility(View.GONE);
				btnTitleOpenMenu.setVisibility(View.VISIBLE);
			} else {
				btnTitleOpenMenu.setVisibility(View.VISIBLE);
				btnbtnTitleCloseMenu.setVisibility(View.GONE);
				left.setVisibility(View.GONE);
				centure.setVisibility(View.VISIBLE);

				right_one.setVisibility(View.GONE);// 不可见
				right_two.setVisibility(View.VISIBLE);

				mTabHost.setCurrentTabByTag("one");
				centure.setText("高血压管家");
				btnOne.setChecked(true);
			}

			break;

		// This button is only made visible on tabs two and four, so only those two branches exist.
		case R.id.k_btn_hypertension_host_title_right_one:

			if (btnTwo.isChecked()) {
				// Cleared before leaving tab two for another screen; onCheckedChanged sets it true
				// again on the next bottom button change while radio is not 2.
				ControllerPressureActivity.canChangeTab = false;
				KUtil.onNormalEvent(NORMAL_EVENT.CONTROL_TASK_HISTORY);
				startActivity(new Intent(getApplicationContext(),
						HistoricalTaskActivity.class));
			} else if (btnFour.isChecked()) {
				// The login screen gets the fully qualified name of the host activity, the same
				// extra used by every login redirect in this method.
				if (KApplication.getSharedApplication().isLogin()) {
					Intent intent = new Intent(getApplicationContext(),
							HypertensionMyCommunityActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(TabHostActivity.this,
							LoginActivity.class);
					intent.putExtra("from_page_qualified_class_name",
							HypertensionHosActivity.class.getName());
					startActivity(intent);
				}
			} 
			break;
		// The same button opens history on tab one, the add popup on tab two, a toast on tab three
		// and the post screen on tab four; when none is checked it does nothing.
		case R.id.k_btn_hypertension_host_title_right_two:

			if (btnOne.isChecked()) {
				analyticsClick(NORMAL_EVENT.INDEX_REVIEW_HISTORY);
				// Set to 1 before opening the health data screen here and from the left menu.
				BloodPressureActivity.track = 1;
				startActivity(new Intent(this, HealthDataActivity.class));
			} else if (btnTwo.isChecked()) {
				getpopup();
				KUtil.onNormalEvent(NORMAL_EVENT.CONTROL_ADD);
			} else if (btnThree.isChecked()) {
				showToast("到我的订单页");
			} else if (btnFour.isChecked()) {
				if (KApplication.getSharedApplication().isLogin()) {
					startActivity(new Intent(getApplicationContext(),
							PostOneMsgActivity.class));
				} else {
					Intent intent = new Intent(TabHostActivity.this,
							LoginActivity.class);
					intent.putExtra("from_page_qualified_class_name",
							HypertensionHosActivity.class.getName());
					startActivity(intent);
				}
			} 
			break;

		case R.id.k_host_left_menu_head_img:
			radio = 1;
			analyticsClick(NORMAL_EVENT.INDEX_HEAD_MENU);
			KUtil.onNormalEvent(NORMAL_EVENT.SIDEBAR_HEAD_PORTRAIT);
			// Opens the user info screen only when both the login flag and the stored login info
			// agree; otherwise it opens login without the return-page extra.
			if (KApplication.getSharedApplication().isLogin()
					&& KApplication.getSharedApplication().getLoginInfo() != null) {
				startActivity(new Intent(getApplicationContext(),
						UserInfoActivity.class));
			} else {
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
			}
			break;

		case R.id.k_left_btn_register:
			radio = 1;
			KUtil.onNormalEvent(NORMAL_EVENT.SIDEBAR_REGISTER);
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("from_page_qualified_class_name",
					HypertensionHosActivity.class.getName());
			startActivity(intent);

			break;

		case R.id.k_left_btn_login:
			radio = 1;
			KUtil.onNormalEvent(NORMAL_EVENT.SIDEBAR_LOGIN);
			Intent intent2 = new Intent(this, LoginActivity.class);
			intent2.putExtra("from_page_qualified_class_name",
					HypertensionHosActivity.class.getName());
			startActivity(intent2);

			break;

		case R.id.k_left_btn_logout:
			radio = 1;

			// The app-level logout runs first, then the menu and title are redrawn in the
			// logged-out state at once, without waiting for onResume.
			KApplication.getSharedApplication().logout();
			doLogoutState();
			break;

		case R.id.ll_left_menu_member_management:
			radio = 1;
			KUtil.onNormalEvent(NORMAL_EVENT.SIDEBAR_MEMBER);
			if (KApplication.getSharedApplication().isLogin()) {
				startActivity(new Intent(this, FamilyListActivity.class));
			} else {
				Intent intent3 = new Intent(this, LoginActivity.class);
				intent3.putExtra("from_page_qualified_class_name",
						HypertensionHosActivity.class.getName());
				startActivity(intent3);
			}

			break;

		case R.id.ll_left_menu_my_health_management:
			radio = 1;
			
			analyticsClick(NORMAL_EVENT.SIDEBAR_BP_RECORD);
			BloodPressureActivity.track = 1;
			startActivity(new Intent(getApplicationContext(),
					HealthDataActivity.class));
			break;

		case R.id.ll_left_menu_pressure_report:
			radio = 1;
			KUtil.onNormalEvent(NORMAL_EVENT.SIDEBAR_BP_REPORT);
			if (KApplication.getSharedApplication().isLogin()) {
				startActivity(new Intent(getApplicationContext(),
						ReportListActivity.class));
			} else {
				Intent intent4 = new Intent(this, LoginActivity.class);
				intent4.putExtra("from_page_qualified_class_name",
						HypertensionHosActivity.class.getName());
				startActivity(intent4);
			}

			break;
		case R.id.ll_left_menu_my_order:
			radio = 1;

			Toast.makeText(this, "我的订单", Toast.LENGTH_SHORT).show();
			KUtil.onNormalEvent(NORMAL_EVENT.SIDEBAR_ORDER);
			break;
		case R.id.ll_left_menu_my_qa:
			radio = 1;
			KUtil.onNormalEvent(NORMAL_EVENT.SIDEBAR_ANSWER);
			if (KApplication.getSharedApplication().isLogin()) {
				startActivity(new Intent(getApplicationContext(),
						HypertensionMyCommunityActivity.class));
			} else {
				Intent intent5 = new Intent(this, LoginActivity.class);
				intent5.putExtra("from_page_qualified_class_name",
						HypertensionHosActivity.class.getName());
				startActivity(intent5);
			}

			break;
		case R.id.ll_left_menu_system_setting:
			radio = 1;
			KUtil.onNormalEvent(NORMAL_EVENT.SIDEBAR_SYSTEM_SETTING);
			startActivity(new Intent(getApplicationContext(),
					MyProfileActivity.class));
			break;
		case R.id.ll_left_menu_my_app_score:
			radio = 1;
			KUtil.onNormalEvent(NORMAL_EVENT.SETTING_POINT);
			// The score screen is opened only with a network; otherwise a resource string is shown
			// as a toast.
			if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
				Intent intent6 = new Intent(getApplicationContext(),
						MyAppScoreActivity.class);
				intent6.putExtra("from_page_qualified_class_name",
						HypertensionHosActivity.class.getName());
				startActivity(intent6);
			} else {
				ShowHintUtil.showToast(R.string.neterror, getApplicationContext());
			}
			break;
		/* 主页面PopWindow监听 */
		case R.id.text_add_measure:
			KUtil.onNormalEvent(NORMAL_EVENT.CONTROL_MEASURING_ADD);
			ControllerPressureActivity.canChangeTab = false;
			Intent i1 = new Intent(getApplicationContext(),
					AddReminderActivity.class);
			Bundle b1 = new Bundle();
			// The add reminder screen reads "type" from its extras; the measuring item sends 0 and
			// the medicine item sends 2.
			b1.putInt("type", 0);
			i1.putExtras(b1);
			startActivity(i1);
			if (habWindow != null && habWindow.isShowing()) {
				habWindow.dismiss();
			}
			break;
		case R.id.text_add_medicine:
			KUtil.onNormalEvent(NORMAL_EVENT.CONTROL_DRUGS_ADD);
			ControllerPressureActivity.canChangeTab = false;
			Intent i2 = new Intent(getApplicationContext(),
					AddReminderActivity.class);
			Bundle b2 = new Bundle();
			b2.putInt("type", 2);
			i2.putExtras(b2);
			startActivity(i2);
			if (habWindow != null && habWindow.isShowing()) {
				habWindow.dismiss();
			}
			break;
		// Both the network and the login check return from onClick at once, so the popup stays
		// open and no event is recorded.
		case R.id.text_add_habit:// 若没有网络或未登录，弹出提示
			if (!NetUtils.isConnect(TabHostActivity.this)) {

				showToast("请链接网络，登录后再添加习惯");
				return;
			}
			if (!KApplication.getSelf().isLogin()) {
				showToast("请登录后再添加习惯");
				return;
			}
			KUtil.onNormalEvent(NORMAL_EVENT.CONTROL_HABIT_ADD);

			ControllerPressureActivity.canChangeTab = false;
			// A non-empty list from getHabitList opens AddHabitActivity; a null list, as when
			// there was no network in onCreate, or an empty one opens RecommendHabitActivity.
			if(allpreList !=null && allpreList.size()>0){
				startActivity(new Intent(this, AddHabitActivity.class));	
			}else{
				startActivity(new Intent(this, RecommendHabitActivity.class));	
			}
			
			if (habWindow != null && habWindow.isShowing()) {
				habWindow.dismiss();
			}
			break;
		}
	}

	// Builds the add popup once and keeps it, then shows it under the right title button if it is
	// not already showing. Its item views get this activity as click listener, so their clicks
	// arrive in onClick.
	private void getpopup() {

		if (habWindow == null) {
			pvView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.k_habit_popu, null);

			habWindow = new PopupWindow(pvView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			text_add_measure = (TextView) pvView
					.findViewById(R.id.text_add_measure);
			text_add_medicine = (TextView) pvView
					.findViewById(R.id.text_add_medicine);
			text_add_habit = (TextView) pvView.findViewById(R.id.text_add_habit);

			text_add_measure.setOnClickListener(this);
			text_add_medicine.setOnClickListener(this);
			text_add_habit.setOnClickListener(this);

			habWindow.setContentView(pvView);

			// A background drawable is needed, even a transparent one, for a PopupWindow to
			// dismiss on outside touches on older platform versions.
			habWindow.setOutsideTouchable(true);
			habWindow.setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
		}
		if (!habWindow.isShowing()) {

			// Shifts the popup left by half the anchor's width; with a 48 pixel wide icon it
			// starts 24 pixels left of the icon's left edge.
			habWindow.showAsDropDown(right_two, -right_two.getWidth() / 2, 0);
		}

	}

	// Gives each bottom button its checked or unchecked icon and gives the checked one the
	// highlight text color. When no button is checked, all four get unchecked icons and the text
	// colors are left as they were.
	private void setBtnBackGroup() {
		if (btnOne.isChecked()) {
			btnOne.setCompoundDrawablesWithIntrinsicBounds(null, d5, null, null);
			btnOne.setTextColor(textColorCheck);
			btnTwo.setTextColor(textColor);
			btnThree.setTextColor(textColor);
			btnFour.setTextColor(textColor);
			// Only the tab one branch checks the hidden twin button here; onCheckedChanged checks
			// the twins for the other tabs itself.
			btnOneItem.setChecked(true);
		} else {
			btnOne.setCompoundDrawablesWithIntrinsicBounds(null, d1, null, null);
		}
		if (btnTwo.isChecked()) {
			btnTwo.setCompoundDrawablesWithIntrinsicBounds(null, d6, null, null);
			btnOne.setTextColor(textColor);
			btnTwo.setTextColor(textColorCheck);
			btnThree.setTextColor(textColor);
			btnFour.setTextColor(textColor);
		} else {
			btnTwo.setCompoundDrawablesWithIntrinsicBounds(null, d2, null, null);
		}
		if (btnThree.isChecked()) {
			btnThree.setCompoundDrawablesWithIntrinsicBounds(null, d7, null,
					null);
			btnOne.setTextColor(textColor);
			btnTwo.setTextColor(textColor);
			btnThree.setTextColor(textColorCheck);
			btnFour.setTextColor(textColor);
		} else {
			btnThree.setCompoundDrawablesWithIntrinsicBounds(null, d3, null,
					null);
		}
		if (btnFour.isChecked()) {
			btnFour.setCompoundDrawablesWithIntrinsicBounds(null, d8, null,
					null);
			btnOne.setTextColor(textColor);
			btnTwo.setTextColor(textColor);
			btnThree.setTextColor(textColor);
			btnFour.setTextColor(textColorCheck);
		} else {
			btnFour.setCompoundDrawablesWithIntrinsicBounds(null, d4, null,
					null);
		}

	}

	// Moves the TabWidget's focus to the given index, counted from 0 in the order the tabs were
	// added.
	protected void focusCurrentTab(int position) {
		mTabWidget.focusCurrentTab(position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Switches the tab and sets the title bar for the bottom button that is now checked: title or
	// left label, which right icons show and with which images, and whether the close button
	// closes the menu or goes back.
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// radio still holds the previous tab here. Coming from tab two, as when returning from the
		// add popup, canChangeTab keeps its value; from any other tab it becomes true.
		if(radio != 2){
			ControllerPressureActivity.canChangeTab = true;
		}

		// The id is read from the group, not from checkedId; both come from radioGroup because it
		// is the only group with this listener.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.btn_fg_one:
			analyticsClick(NORMAL_EVENT.INDEX_BLOODPRESSURE);
			radio = 1;
			btnOneItem.setChecked(true);
			setBtnBackGroup();
			mTabHost.setCurrentTabByTag("one");
			// Only tab one puts the sliding menu back into its open and close state; the other
			// tabs set false.
			sliddingMenuleft.setChoiceTag(true);
			
			centure.setText("高血压管家");
			btnTitleOpenMenu.setVisibility(View.VISIBLE);// 可见

			btnbtnTitleCloseMenu.setVisibility(View.GONE);
			left.setVisibility(View.GONE);
			centure.setVisibility(View.VISIBLE);

			right_one.setVisibility(View.GONE);// 不可见
			right_two.setVisibility(View.VISIBLE);
			
			btnbtnTitleCloseMenu.setImageDrawable(getResources()
					.getDrawable(R.drawable.k_host_lef_menu_closed));
        	right_two.setImageDrawable(getResources().getDrawable(R.drawable.k_host_health__right_two));
			// Called in every case so the left menu's visibility follows the sliding menu after
			// each tab change.
			isLeftvisible();

			break;
		case R.id.btn_fg_two:
			analyticsClick(NORMAL_EVENT.INDEX_CONTROL);
			// Set after canChangeTab was decided above, so the check there saw the tab being left,
			// not tab two.
			radio = 2;
			
			btnTwoItem.setChecked(true);
			
			setBtnBackGroup();
			mTabHost.setCurrentTabByTag("two");
			sliddingMenuleft.setChoiceTag(false);

			btnTitleOpenMenu.setVisibility(View.GONE);
			btnbtnTitleCloseMenu.setVisibility(View.VISIBLE);
			left.setVisibility(View.VISIBLE);
			centure.setVisibility(View.GONE);

			right_one.setVisibility(View.VISIBLE);
			right_two.setVisibility(View.VISIBLE);

			// 设置右侧图标
			right_one.setImageDrawable(getResources().getDrawable(R.drawable.k_host_controller_notiy));
			right_two.setImageDrawable(getResources().getDrawable(R.drawable.k_host_controllerblood_plus));
			btnbtnTitleCloseMenu.setImageDrawable(getResources()
					.getDrawable(R.drawable.k_host_back));

			left.setText("控压");
			isLeftvisible();
			break;
		case R.id.btn_fg_three:
			analyticsClick(NORMAL_EVENT.INDEX_MALL);
			radio = 3;
			btnThreeItem.setChecked(true);
			setBtnBackGroup();
			mTabHost.setCurrentTabByTag("three");
			sliddingMenuleft.setChoiceTag(false);

			btnTitleOpenMenu.setVisibility(View.GONE);
			btnbtnTitleCloseMenu.setVisibility(View.VISIBLE);
			left.setVisibility(View.VISIBLE);
			centure.setVisibility(View.GONE);

			right_one.setVisibility(View.GONE);
			right_two.setVisibility(View.GONE);

			btnbtnTitleCloseMenu.setImageDrawable(getResources()
					.getDrawable(R.drawable.k_host_back));

			left.setText("康康商城");
			isLeftvisible();
			break;
		case R.id.btn_fg_four:
			radio = 4;
			// Set true while the community tab is chosen here and set false again in onPause.
			CommunityActivity.ifListHost = true;
			analyticsClick(NORMAL_EVENT.INDEX_COMMUNITY);
			  // The value is the group's top padding minus its bottom padding plus the fourth
			  // button's height; with 10 top, 4 bottom and 96 height it is 10 - 4 + 96 = 102.
			  footerH=radioGroup.getPaddingTop()-radioGroup.getPaddingBottom();
			  footerH+=btnFour.getHeight();
			
			btnFourItem.setChecked(true);
			setBtnBackGroup();
			mTabHost.setCurrentTabByTag("four");
			sliddingMenuleft.setChoiceTag(false);

			btnTitleOpenMenu.setVisibility(View.GONE);
			btnbtnTitleCloseMenu.setVisibility(View.VISIBLE);
			left.setVisibility(View.VISIBLE);
			centure.setVisibility(View.GONE);
			
			right_one.setVisibility(View.VISIBLE);
			right_two.setVisibility(View.VISIBLE);
			left.setText("高血压社区");
			btnbtnTitleCloseMenu.setImageDrawable(getResources()
					.getDrawable(R.drawable.k_host_back));
			//我的问答；发帖图标
        	right_one.setImageDrawable(getResources().getDrawable(R.drawable.k_host_my_anwer));
        	right_two.setImageDrawable(getResources().getDrawable(R.drawable.k_host_controllerblood_plus));

			isLeftvisible();
			break;
		default:

			break;
		}
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	// Shows and enables the left menu container when the sliding menu reports ismIsOnce, and
	// otherwise removes it from layout and makes it not clickable.
	private void isLeftvisible() {
		if (sliddingMenuleft.ismIsOnce()) {

			leftMenu.setVisibility(View.VISIBLE);
			leftMenu.setClickable(true);

		} else {

			leftMenu.setVisibility(View.GONE);
			leftMenu.setClickable(false);
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
		// Read before initView, whose check of tab one resets radio through onCheckedChanged, and
		// put back after it, so restoring the tab sees the tab that was left.
		int choice = radio;
		initView();
		radio = choice;
		setListner();
		
		// Values 4, 3 and 2 restore those tabs; any other value, including 1, checks tab one.
		// Checking a button that is already checked fires no change, so the title bar set by
		// initView for tab one is kept.
		if (choice == 4) {
			btnFour.setChecked(true);
		} else if (choice == 3) {
			btnThree.setChecked(true);
		} else if (choice == 2) {
			btnTwo.setChecked(true);

		} else {
			btnOne.setChecked(true);

		}
		// Run again after the restore in case no checked change fired above.
		isLeftvisible();

		// The logged-in layout is used only when both the login flag and the stored login info are
		// present; otherwise the logged-out layout is used.
		if (KApplication.getSharedApplication().isLogin()
				&& KApplication.getSharedApplication().getLoginInfo() != null) {

			doLoginState();
		} else {
			doLogoutState();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		// Clears the community flag whenever this activity leaves the foreground; choosing tab
		// four sets it true again.
		CommunityActivity.ifListHost = false;
		
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs in onStart, which comes before onResume, so doLoginState there shows the name and
		// image just read.
		getUserInfo();

	}

	// In the logged-in state all three account buttons are hidden, and both head images and names
	// show the user read by getUserInfo, each image with its own placeholder drawable.
	private void doLoginState() {
		btn_reg.setVisibility(View.GONE);
		btn_login.setVisibility(View.GONE);
		btn_logout.setVisibility(View.GONE);

		ImageLoaderUtil.getImageLoader(userImString, imHeadImg,
				R.drawable.k_host_left_menu_host_head_iv);
		loginRealName.setText(userName);

		ImageLoaderUtil.getImageLoader(userImString, leftMenuHeadImg,
				R.drawable.k_left_menu_im_header_two);
		leftMenuRealName.setText(userName);
	}

	// Shows register and login, hides logout, loads both head images with a null URL and their
	// placeholder drawables, and sets fixed text for both names.
	private void doLogoutState() {
		btn_reg.setVisibility(View.VISIBLE);
		btn_login.setVisibility(View.VISIBLE);
		btn_logout.setVisibility(View.GONE);

		ImageLoaderUtil.getImageLoader(null, imHeadImg,
				R.drawable.k_host_left_menu_host_head_iv);
		loginRealName.setText("未登录");

		ImageLoaderUtil.getImageLoader(null, leftMenuHeadImg,
				R.drawable.k_left_menu_im_header_two);
		leftMenuRealName.setText("请登录");
	}
	
	// For the back key it returns false without calling super, so this activity does not handle
	// back itself; every other key goes to the default handling.
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
	
	// Dismisses the dialog and drops the reference only when the activity is still valid and the
	// dialog is showing; otherwise the reference is kept.
	public void closeProgressDialog() {
		if (progressDlg != null) {
			if (isContextValid() && progressDlg.isShowing()) {
				progressDlg.dismiss();
				progressDlg = null;
			}
		}
	}
	// True while the activity is neither finishing nor, from API 17 on, destroyed;
	// closeProgressDialog checks it so a dialog is not dismissed on a window that is going away.
	@SuppressLint("NewApi")
	public boolean isContextValid() {
		//判断当前Activity上下文是否已经结束或销毁
		if (isFinishing()) {
			KLog.d("Activity is invalid. isFinishing-->" + isFinishing());
			return false;
		}
		// Activity.isDestroyed exists only from API 17, so older versions check isFinishing alone.
		if (Build.VERSION.SDK_INT >= 17) {
			if (isDestroyed()) {
				KLog.d("Activity is invalid. isDestoryed-->" + isDestroyed()
						+ " isFinishing-->" + isFinishing());
				return false;
			}
		}

		return true;
	}
	// Holds the one progress dialog this class shows; showProgress replaces it and
	// closeProgressDialog clears it.
	protected ProgressDialog progressDlg = null;
	// Closes any earlier dialog first so only one is shown, then opens an indeterminate dialog
	// that the user cannot cancel; only closeProgressDialog, as called by the handler, removes it.
	public void showProgress(String msg) {
		closeProgressDialog();
		// When this activity runs inside another one, the dialog is built on the parent so it
		// attaches to the top-level window.
		progressDlg = new ProgressDialog(getParent() == null ? this : getParent());
		progressDlg.setMessage(msg);
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		progressDlg.show();
	}
	// Sends the event that KangAnalyticsEventFactory builds for the given enum value to the
	// analyser, using the application context.
	public void analyticsClick(NORMAL_EVENT event) {
		AnalyticsFactory.getAnalyser().onEvent(getApplicationContext(), KangAnalyticsEventFactory.getNomalEvent(event));
	}
}
