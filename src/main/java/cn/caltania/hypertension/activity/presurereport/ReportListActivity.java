/*
 * Shows the logged-in user's locally stored blood pressure reports and lets the user open one,
 * generate a new one through a date-range dialog, or delete one through a swipe menu. Generation
 * and deletion first try the server on a background thread when the network is up. Each then posts
 * a coded Message to the main-thread handler, which writes the database, shows a toast and reloads
 * the list. The dialog's fields share state in a fixed order: the calendars fill the six date
 * fields, validateDialogInfos turns those fields into generateFromDate and generateToDate, and
 * generateReport reads those values together with selectedPredefinedDate and generateFamilyMem.
 */
package cn.caltania.hypertension.activity.presurereport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.presurereport.bean.PressureReportItem;
import cn.caltania.hypertension.activity.presurereport.views.NoKeyboardAlertDialog;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.ViewUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for the header buttons, the four preset range buttons, the
 * six date fields' focus changes, swipe menu taps and row taps, so each callback switches on the
 * view id.
 */
public class ReportListActivity extends CommonActivity implements
		View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener,
		View.OnFocusChangeListener {

	private LinearLayout ll_left;
	private LinearLayout ll_right;
	private SwipeMenuListView lv_pressure_report_list;
	private TextView tv_empty;
	/**
	 * Replaced by a new list on every refresh; both ReportAdapter and the delete and open handlers
	 * read this field directly, and it stays null until the first onResume.
	 */
	private List<PressureReportItem> reportList = null;
	private ReportAdapter adapter;
	private DBManager dbManager;
	/**
	 * Both request URLs are built once in onCreate with the token appended, so later requests only
	 * add query parameters.
	 */
	private String add_pressure_report_url;
	private String delete_pressure_report_url;
	
	/*************  生成报告的对话框   ***********************/
	private AlertDialog generateDialog;
	/**
	 * Reads allFamilyUserList directly, so it must be notified after that list is rebuilt.
	 */
	private FamilyMemberAdapter spinnerAdapter;
	private Spinner sp_user_name;
	private TextView tv_predefined_date_week;
	private TextView tv_predefined_date_two_weeks;
	private TextView tv_predefined_date_month;
	private TextView tv_predefined_three_months;
	/**
	 * -1 means a hand-typed range, whose title is then built from a day count; 0 to 3 pick one of
	 * the fixed titles in generateReport.
	 */
	private int selectedPredefinedDate = -1;	//0-最近一周 1-最近两周 2-最近一个月 3-最近三个月
	private EditText et_from_date_year;
	private EditText et_from_date_month;
	private EditText et_from_date_day;
	private EditText et_to_date_year;
	private EditText et_to_date_month;
	private EditText et_to_date_day;
	//开始日期对应的calendar
	private Calendar fromCalendar;
	//结束日期对应的calendar
	private Calendar toCalendar;
	//保存要生成的报告的时间范围
	private String generateFromDate;
	/**
	 * Set together with generateFromDate only when validateDialogInfos succeeds, always as
	 * yyyy-MM-dd with a two-digit month and day.
	 */
	private String generateToDate;
	//保存要生成的报告的用户
	private FamilyDataBean generateFamilyMem;
	//保存家庭成员的列表
	private List<FamilyDataBean> allFamilyUserList = new ArrayList<FamilyDataBean>();
	
	/**
	 * Rebuilt on every delete request, so each dialog captures the tapped row position in its own
	 * listener.
	 */
	private AlertDialog deleteReportdDialog;	//删除报告的对话框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_pressure_report_list);
		dbManager = new DBManager(this);
		String server_url = NetUtils.getServerUrl(this);
		// The server URL is the only format argument, and the string resource supplies the rest of
		// the address.
		add_pressure_report_url = String.format(
				getResources().getString(R.string.add_report_list_url),
				server_url);
		delete_pressure_report_url = String.format(
				getResources().getString(R.string.delete_report_list_url),
				server_url);
		String token = getToken();
		// A null token is replaced by an empty string, because plain concatenation would otherwise
		// append the literal text null.
		add_pressure_report_url += (token == null ? "" : token);
		delete_pressure_report_url += (token == null ? "" : token);
		// Views must be looked up before setListeners attaches click handlers to them.
		initViews();
		setListeners();
	}
	
	private void setListeners() {
		ll_left.setOnClickListener(this);
		ll_right.setOnClickListener(this);
	}
	
	private void initViews() {
		lv_pressure_report_list = (SwipeMenuListView) findViewById(R.id.lv_pressure_report_list);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// The list shows tv_empty instead of rows whenever the adapter reports zero items.
		lv_pressure_report_list.setEmptyView(tv_empty);
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
		// Reloading on every resume keeps the list in step with the database whenever the screen
		// returns to the foreground.
		refreshReportList();
	}
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	private void refreshReportList() {
		// The numeric user id is turned into a String by concatenation with an empty string.
		reportList = dbManager.getPressureReportItems(LoginUtil.getCurrentUserId()+"");
		// The adapter, swipe menu and listeners are set up only on the first call; later calls
		// just notify, because the adapter reads the reportList field and so sees the newly loaded
		// list.
		if (adapter == null) {
			adapter = new ReportAdapter();
			lv_pressure_report_list.setAdapter(adapter);
			
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				
				@Override
				public void create(SwipeMenu menu) {
					//创建删除
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					// The 100 dp width is converted to pixels for the current screen density.
					deleteItem.setWidth(ViewUtils.dip2px(getApplicationContext(), 100));
					deleteItem.setIcon(R.drawable.k_btn_delete);
					deleteItem.setTitle(" 删除");
					deleteItem.setTitleColor(Color.WHITE);
					deleteItem.setTitleSize(14);
					// Only one menu item is added, so onMenuItemClick can ignore the index and
					// treat every tap as a delete.
					menu.addMenuItem(deleteItem);
				}
			};
			lv_pressure_report_list.setMenuCreator(creator);
			lv_pressure_report_list.setOnMenuItemClickListener(this);
			lv_pressure_report_list.setOnItemClickListener(this);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Caches a recycled row's four text views in its tag, so getView skips findViewById on reuse.
	 */
	private static class ViewHolder {
		public TextView tv_report_title;
		public TextView tv_report_date;
		public TextView tv_report_name;
		public TextView tv_report_generate_date;
	}

	private class ReportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return reportList.size();
		}

		@Override
		public PressureReportItem getItem(int position) {
			return reportList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A non-null convertView is a recycled row whose ViewHolder is already in its tag.
			View view = convertView;
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(ReportListActivity.this, R.layout.k_pressure_report_list_item, null);
				holder.tv_report_title = (TextView) view.findViewById(R.id.tv_report_title);
				holder.tv_report_date = (TextView) view.findViewById(R.id.tv_report_date);
				holder.tv_report_name = (TextView) view.findViewById(R.id.tv_report_name);
				holder.tv_report_generate_date = (TextView) view.findViewById(R.id.tv_report_generate_date);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			PressureReportItem reportItem = getItem(position);
			holder.tv_report_title.setText(reportItem.reportTitle);
			holder.tv_report_name.setText("数据：" + reportItem.name);
			holder.tv_report_date.setText("时间：" + reportItem.reportStartDate + "到" + reportItem.reportEndDate);
			// The generate date is stored as yyyy-MM-dd HH:mm:ss in generateReport, so the first
			// ten characters are its date part.
			holder.tv_report_generate_date.setText("生成：" + reportItem.reportGenerateDate.substring(0, 10));
			return view;
		}
		
	}

	@Override
	public void onClick(View v) {
		// All four preset buttons go to the same method, which switches on the id a second time.
		switch (v.getId()) {
			case R.id.ll_left:	//返回
				onBackPressed();
				break;
			case R.id.ll_right: //生成报告
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.REPORT_ADD);
				showGenerateDialog();
				break;
			case R.id.tv_predefined_date_week: //最近一周
				predefinedClicked(v.getId());
				break;
			case R.id.tv_predefined_date_two_weeks: //最近两周
				predefinedClicked(v.getId());
				break;
			case R.id.tv_predefined_date_month: //最近一个月
				predefinedClicked(v.getId());
				break;
			case R.id.tv_predefined_three_months: //最近三个月
				predefinedClicked(v.getId());
				break;
			default:
				break;
		}
	}
	
	/**
	 * 预设日期点击
	 * @param id：被点击的预设日期控件的Id，-1表示全部取消选中
	 */
	private void predefinedClicked(int id) {
		/** 默认都是未选中状态 */
		tv_predefined_date_month.setBackgroundDrawable(getResources().getDrawable(R.drawable.k_dialog_time));
		// All four buttons are first put back to the unselected background, so at most one stays
		// highlighted after the switch below.
		tv_predefined_date_two_weeks.setBackgroundDrawable(getResources().getDrawable(R.drawable.k_dialog_time));
		tv_predefined_date_week.setBackgroundDrawable(getResources().getDrawable(R.drawable.k_dialog_time));
		tv_predefined_three_months.setBackgroundDrawable(getResources().getDrawable(R.drawable.k_dialog_time));

		// A value of -1 only clears the highlights and leaves the date fields untouched; the
		// caller sets selectedPredefinedDate itself.
		if(id == -1){
			return ;
		}
		
		// Each case builds both calendars afresh from now, and the end date is always yesterday.
		// On day 20 of a month, the week preset gives day 13 to day 19, which is seven days
		// counted inclusively, and the two-week preset gives day 6 to day 19.
		switch (id) {
			case R.id.tv_predefined_date_week: //最近一周
				tv_predefined_date_week.setBackgroundDrawable(getResources().getDrawable(R.drawable.k_dialog_time_selected));
				selectedPredefinedDate = 0;
				(fromCalendar = Calendar.getInstance()).add(Calendar.DAY_OF_MONTH, -7);
				(toCalendar = Calendar.getInstance()).add(Calendar.DAY_OF_MONTH, -1);
				break;
			case R.id.tv_predefined_date_two_weeks: //最近两周
				tv_predefined_date_two_weeks.setBackgroundDrawable(getResources().getDrawable(R.drawable.k_dialog_time_selected));
				selectedPredefinedDate = 1;
				(fromCalendar = Calendar.getInstance()).add(Calendar.DAY_OF_MONTH, -14);
				(toCalendar = Calendar.getInstance()).add(Calendar.DAY_OF_MONTH, -1);
				break;
			case R.id.tv_predefined_date_month: //最近一个月
				tv_predefined_date_month.setBackgroundDrawable(getResources().getDrawable(R.drawable.k_dialog_time_selected));
				selectedPredefinedDate = 2;
				//上个月的前一天，例如今天是9.20，则是8.19
				(fromCalendar = Calendar.getInstance()).add(Calendar.MONTH, -1);
				// Calendar.add on MONTH clamps the day to the target month's length before one
				// more day is taken off, so on day 31, going back into a 30-day month lands on day
				// 30 and then day 29.
				fromCalendar.add(Calendar.DAY_OF_MONTH, -1);
				//上一天，例如今天是9.20，则是9.19
				(toCalendar = Calendar.getInstance()).add(Calendar.DAY_OF_MONTH, -1);
				break;
			case R.id.tv_predefined_three_months: //最近三个月
				tv_predefined_three_months.setBackgroundDrawable(getResources().getDrawable(R.drawable.k_dialog_time_selected));
				selectedPredefinedDate = 3;
				//上三个月的前一天，例如今天是9.20，则是6.19
				(fromCalendar = Calendar.getInstance()).add(Calendar.MONTH, -3);
				fromCalendar.add(Calendar.DAY_OF_MONTH, -1);
				//上一天，例如今天是9.20，则是9.19
				(toCalendar = Calendar.getInstance()).add(Calendar.DAY_OF_MONTH, -1);
				break;
		}
		
		// Writes the two calendars into the six edit fields, which are what validateDialogInfos
		// later reads.
		setFromAndToDateByCalendar();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
					// Both add codes insert the item. With 2102 it also carries the id the server
					// returned in hid. A non-negative return from insert counts as success.
					case 2103:	//添加未通知服务端
					case 2102:	//添加已通知服务端
						boolean add = ReportListActivity.this.dbManager.insertPressureReport((PressureReportItem)msg.obj) >= 0;
						if(!add) {	//如果添加失败了
							Toast.makeText(ReportListActivity.this, "生成报告失败", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(ReportListActivity.this, "生成报告成功", Toast.LENGTH_SHORT).show();
						}
						closeProgressDialog();
						break;
					// A failed or offline delete of an item the server knows keeps the row and
					// stores isOfflineDelete set to 1 on it, rather than removing it.
					case 2105:	//修改离线删除标记，表示尚未通知服务端
						ReportListActivity.this.dbManager.updatePressureReport((PressureReportItem)msg.obj);
						Toast.makeText(ReportListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						closeProgressDialog();
						break;
					case 2104:	//删除数据表示操作已经通知服务端
					{
						// Removes the row by its local _id; this code is used both after a
						// confirmed server delete and for items the server never received.
						ReportListActivity.this.dbManager.deletePressureReportById(((PressureReportItem)msg.obj)._id);
						Toast.makeText(ReportListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						closeProgressDialog();
						break;
					}
				}

			// Runs for every message, so the list reloads from the database after each add or
			// delete result.
			refreshReportList();
		}
		
	};
	/**
	 * 显示删除某个报告条目的对话框
	 *
	 * @param position：删除的是哪一条
	 */
	private void showDeleteReportDialog(final int position) {
		//先弹窗提示删除的对话框
		deleteReportdDialog = new AlertDialog.Builder(this)
		.setTitle("删除报告")
		.setMessage("删除后将无法恢复！\n你可以重新生成报告")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				KLog.d("z删除：：：：：：：：：：position===="+position);
				// The item is looked up when OK is tapped, from whatever reportList holds at that
				// moment.
				deleteReport(reportList.get(position));
			}
		})
		.setNegativeButton("取消", null)
		.create();
		// Only the two buttons can close the dialog.
		deleteReportdDialog.setCanceledOnTouchOutside(false);	//设置不能点击空白部分关闭
		if(!deleteReportdDialog.isShowing()) {
			deleteReportdDialog.show();
		}
	}
	/**
	 * 删除报告
	 */
	protected void deleteReport(final PressureReportItem pressureReportItem) {
		// When no one is logged in, nothing is deleted and only a toast is shown.
		if (ifUserLogin()) {
			// 已登录
			showProgress("正在删除…");
			// 1.通过网络删除
			if (NetUtils.getNetworkIsAvailable(getApplicationContext()) && pressureReportItem.hid >= 0) {
				new Thread(){
					public void run() {
						// The message starts as 2105 with the offline flag set, so an exception or
						// an unsuccessful reply leaves the item marked for later; only a
						// successful reply switches it to a real delete.
						Message msg = Message.obtain();
						msg.what = 2105;
						pressureReportItem.isOfflineDelete = 1;
						try {
							// The server's id goes in as the id query parameter after the token
							// already in the URL.
							JSONObject json = NetUtils.getContent(delete_pressure_report_url+"&id="+pressureReportItem.hid);
							if(NetUtils.isSuccessful(json)){
								msg.what = 2104;
								pressureReportItem.isOfflineDelete = 0;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The item changed on this thread is handed to the main thread inside the
						// message, and the handler writes it to the database there.
						msg.obj = pressureReportItem;
						//通知主线程处理删除结果
						handler.sendMessage(msg);
					}
				}.start();
			}else {
				// No network, but the server knows the item: mark it for deletion rather than
				// remove it.
				if (pressureReportItem.hid >= 0) {
				// 2.保存至本地数据库（做删除操作标记） 标记 ==》 网络正常或者下次开启应用时通知服务端
					Message msg = Message.obtain();
					msg.what = 2105;
					pressureReportItem.isOfflineDelete = 1;
					msg.obj = pressureReportItem;
					handler.sendMessage(msg);
				} else {
				// 3.如果本地不存在同步数据，即本地仅存在离线数据，可以直接删除数据库
					Message msg = Message.obtain();
					msg.what = 2104;
					msg.obj = pressureReportItem;
					handler.sendMessage(msg);
				}
			}
		}
		else {
			Toast.makeText(this, "您还没有登录", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示生成报告的对话框
	 */
	@SuppressLint("InflateParams")
	private void showGenerateDialog() {
		
		// Starts as a custom range; when the dialog is not already showing, predefinedClicked
		// below switches it to the one-month preset.
		selectedPredefinedDate = -1;
		//默认为今天
		fromCalendar = Calendar.getInstance();
		toCalendar = Calendar.getInstance();
		//默认为最近一个月
		fromCalendar.add(Calendar.MONTH, -1);
		fromCalendar.add(Calendar.DAY_OF_MONTH, -1);
		toCalendar.add(Calendar.DAY_OF_MONTH, -1);
		
		// Rebuilt on every opening, so the spinner always lists the current family members after
		// the self entry.
		allFamilyUserList.clear();
		allFamilyUserList.addAll(KApplication.getSelf().getAllFamilyUserList());
		LoginUser loginUser = KApplication.getSelf().getLoginInfo();
		FamilyDataBean fab = new FamilyDataBean();
		fab.setName("我自己");
		// The empty fid marks the self entry: generateReport then sends no familyId, so the report
		// is for the logged-in user.
		fab.setFid("");	//user_id临时无值
		fab.setAge(loginUser.age);
		fab.setSex(loginUser.sex);
		fab.setHeight("" + loginUser.height);
		fab.setWeight("" + loginUser.weight);
		fab.setHeadImg(loginUser.headUrl);
		allFamilyUserList.add(0, fab);
		// Matches spinner position 0. The selection listener replaces it when the user picks
		// someone else.
		generateFamilyMem = fab;
		
		// The dialog and its views are built once and reused. The date fields and preset buttons
		// stay null until the first opening, so predefinedClicked, setFromAndToDateByCalendar and
		// validateDialogInfos depend on this block having run.
		if (generateDialog == null) {
			View view = View.inflate(this, R.layout.k_pressure_report_generate_dialog, null);
			sp_user_name = (Spinner) view.findViewById(R.id.sp_user_name);
			spinnerAdapter = new FamilyMemberAdapter();
			sp_user_name.setAdapter(spinnerAdapter);
			sp_user_name.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Spinner positions match allFamilyUserList indexes because the adapter reads
					// that same list.
					generateFamilyMem = allFamilyUserList.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			tv_predefined_date_week
				= (TextView) view.findViewById(R.id.tv_predefined_date_week);//最近一周
			tv_predefined_date_two_weeks 
				= (TextView) view.findViewById(R.id.tv_predefined_date_two_weeks);//最近两周
			tv_predefined_date_month 
				= (TextView) view.findViewById(R.id.tv_predefined_date_month);//最近一个月
			tv_predefined_three_months 
				= (TextView) view.findViewById(R.id.tv_predefined_three_months);//最近三个月
			
			et_from_date_year = (EditText) view.findViewById(R.id.et_from_date_year);
			et_from_date_month = (EditText) view.findViewById(R.id.et_from_date_month);
			et_from_date_day = (EditText) view.findViewById(R.id.et_from_date_day);
			et_to_date_year = (EditText) view.findViewById(R.id.et_to_date_year);
			et_to_date_month = (EditText) view.findViewById(R.id.et_to_date_month);
			et_to_date_day = (EditText) view.findViewById(R.id.et_to_date_day);
			
			tv_predefined_date_week.setOnClickListener(this);
			tv_predefined_date_two_weeks.setOnClickListener(this);
			tv_predefined_date_month.setOnClickListener(this);
			tv_predefined_three_months.setOnClickListener(this);
			
			et_from_date_year.setOnFocusChangeListener(this);
			et_from_date_month.setOnFocusChangeListener(this);
			et_from_date_day.setOnFocusChangeListener(this);
			et_to_date_year.setOnFocusChangeListener(this);
			et_to_date_month.setOnFocusChangeListener(this);
			et_to_date_day.setOnFocusChangeListener(this);
			
			generateDialog = new NoKeyboardAlertDialog(this);
			generateDialog.setTitle("生成血压报告");
			generateDialog.setView(view);
			// setButton2 fills the negative button slot and setButton the positive one.
			generateDialog.setButton2("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					generateDialog.dismiss();
				}
			});
			generateDialog.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Validation must come first because it is what stores generateFromDate and
					// generateToDate for generateReport; on failure a toast explains why and
					// nothing is generated.
					if (validateDialogInfos()) {
						generateReport();
						generateDialog.dismiss();
					}
				}
			});
			generateDialog.setCanceledOnTouchOutside(false);
		}
		// The reused spinner must be told that allFamilyUserList was rebuilt above.
		if(spinnerAdapter != null){
			spinnerAdapter.notifyDataSetChanged();
		}
		// The target was reset to "myself" above, so the reused spinner is put back to it too.
		sp_user_name.setSelection(0);
		// Writes the default range into the fields; when the dialog is not showing, the preset
		// call below recomputes the same range and also highlights the month button.
		setFromAndToDateByCalendar();
		if(!generateDialog.isShowing()){
			predefinedClicked(R.id.tv_predefined_date_month);
			generateDialog.show();
		}
	}

	/**
	 * 生成报告
	 */
	protected void generateReport() {
		// fid is empty for the self entry.
		KLog.d("正在生成报告：id======"+generateFamilyMem.getFid());
		if(ifUserLogin()){
			showProgress("正在生成报告…");
			final PressureReportItem pressureReportItem = new PressureReportItem();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			// For a typed range the title uses an inclusive day count: from day 1 to day 10 of one
			// month, the gap is 9 days of milliseconds, and adding 1 gives the 10-day title.
			if (selectedPredefinedDate == -1) {
				try {
					long t1 = f.parse(generateFromDate).getTime();
					long t2 = f.parse(generateToDate).getTime();
					int dayInterval = (int)((t2 - t1)/(24 * 60 * 60 * 1000)) + 1;
					pressureReportItem.reportTitle = "最近"+dayInterval+"天血压报告";
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				// The presets use fixed titles instead of a day count.
				switch (selectedPredefinedDate) {
				case 0:	//生成最近一周血压报告
					pressureReportItem.reportTitle = "最近一周血压报告";
					break;
				case 1:	//生成最近两周血压报告
					pressureReportItem.reportTitle = "最近两周血压报告";
					break;
				case 2:	//生成最近一个月血压报告
					pressureReportItem.reportTitle = "最近一个月血压报告";
					break;
				case 3:	//生成最近三个月血压报告
					pressureReportItem.reportTitle = "最近三个月血压报告";
					break;
				default:
					break;
				}
			}
			
			//对话框里选中的时间就是此次血压报告的真正起止时间
			pressureReportItem.reportStartDate = generateFromDate;
			pressureReportItem.reportEndDate = generateToDate;
			SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());//创建一个SimpleDateFormat的对象
			// Full timestamp of the moment of generation; the list row shows only its date part.
			pressureReportItem.reportGenerateDate = dateFormat.format(new Date());//获取当前系统时间
			
			pressureReportItem. name = generateFamilyMem.getName();
			// Empty for the self entry, otherwise the family member's id.
			pressureReportItem. user_id = generateFamilyMem.getFid();
			// The same id that refreshReportList uses to load reports, which ties the new report
			// to this account's list.
			pressureReportItem.owner_id = LoginUtil.getCurrentUserId();
			pressureReportItem.age = generateFamilyMem.getAge();
			pressureReportItem.sex = generateFamilyMem.getSex();
			pressureReportItem.height = generateFamilyMem.getHeight();
			pressureReportItem.weight = generateFamilyMem.getWeight();
			pressureReportItem.headImgUrl = generateFamilyMem.getHeadImg();
		
			// 1.通过网络添加
			if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
				new Thread(){
					public void run() {
						// 组拼参数
						HashMap<String , String> infos = new HashMap<String , String>();
						// familyId is sent only for a real family member: the self entry's empty
						// fid, or an id equal to the logged-in user's, leaves it out.
						if (!TextUtils.isEmpty(pressureReportItem .user_id ) 
									&& !pressureReportItem .user_id .equals(LoginUtil.getCurrentUserId() + ""))	//家庭成员id不为空
							infos.put("familyId", pressureReportItem.user_id );
						infos.put("startTime", pressureReportItem.reportStartDate);
						infos.put("endTime", pressureReportItem.reportEndDate);
						infos.put("title", pressureReportItem.reportTitle);
						infos.put("createTime", pressureReportItem.reportGenerateDate);
						
						JSONObject json = NetUtils.postInfo(add_pressure_report_url, infos, null, null, false);
						Message msg = Message.obtain();
						// Defaults to 2103, so a failed post still saves the report locally as
						// unsynced; success switches to 2102 and copies the server's id into hid
						// for later deletes.
						msg.what = 2103;
						if(NetUtils.isSuccessful(json)){
							msg.what = 2102;
							try {
								int id = json.getInt("id");
								pressureReportItem.hid = id;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						msg.obj = pressureReportItem;
						//通知主线程处理添加结果
						handler.sendMessage(msg);
					}
					
				}.start();
				
			}else {
				// 2.保存至本地数据库（做添加操作标记） 标记 ==》 网络正常或者下次开启应用时通知服务端
				Message msg = Message.obtain();
				// Offline, the item also goes through the handler, so the insert still happens on
				// the main thread along the same path.
				msg.what = 2103;//表示无法通知服务端
				msg.obj = pressureReportItem;
				handler.sendMessage(msg);
			}
		}else {
			Toast.makeText(this, "您还没有登录", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 验证对话框所填信息是否合法
	 * @return 合法时返回true，并保存起止日期
	 */
	protected boolean validateDialogInfos() {
		// The dates are read from the six edit fields, so hand-typed values and preset values are
		// checked the same way.
		String fromYear = et_from_date_year.getText().toString();
		String fromMonth = et_from_date_month.getText().toString();
		String fromDay = et_from_date_day.getText().toString();
		String toYear = et_to_date_year.getText().toString();
		String toMonth = et_to_date_month.getText().toString();
		String toDay = et_to_date_day.getText().toString();
		if (TextUtils.isEmpty(fromYear)) {
			Toast.makeText(this, "开始年份不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(fromMonth)) {
			Toast.makeText(this, "开始月份不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(fromDay)) {
			Toast.makeText(this, "开始日期不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(toYear)) {
			Toast.makeText(this, "结束年份不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(toMonth)) {
			Toast.makeText(this, "结束月份不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(toDay)) {
			Toast.makeText(this, "结束日期不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// Single digits are zero-padded, so month 3 and day 7 become 03 and 07, matching the
			// yyyy-MM-dd pattern used everywhere else.
			if (fromMonth.length() == 1)
				fromMonth = "0" + fromMonth;
			if (fromDay.length() == 1)
				fromDay = "0" + fromDay;

			if (toMonth.length() == 1)
				toMonth = "0" + toMonth;
			if (toDay.length() == 1)
				toDay = "0" + toDay;
			
			StringBuilder fromDateStr = new StringBuilder();
			fromDateStr.append(fromYear).append("-").append(fromMonth)
					.append("-").append(fromDay);
			StringBuilder toDateStr = new StringBuilder();
			toDateStr.append(toYear).append("-").append(toMonth).append("-")
					.append(toDay);

			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			try {
				Date fromDate = f.parse(fromDateStr.toString());
				Date toDate = f.parse(toDateStr.toString());

				// Formatting and parsing now gives today at midnight, so an end date of today
				// passes and only future end dates are rejected.
				if(toDate.after(f.parse(f.format(new Date())))){
					Toast.makeText(this, "结束日期要在今天的日期之前", Toast.LENGTH_SHORT).show();
					return false;
				}
				
				// Equal dates are accepted, which gives a one-day range.
				if (toDate.after(fromDate) || toDate.equals(fromDate)) {
					// Only this branch stores the range that generateReport reads.
					generateFromDate = fromDateStr.toString();
					generateToDate = toDateStr.toString();
					return true;
				} else {
					Toast.makeText(this, "开始日期要在结束日期之前，请重新输入",
							Toast.LENGTH_SHORT).show();
					return false;
				}
						
			} catch (ParseException e) {
				// 如果抛出异常，则表示日期字符串不是正确格式
				e.printStackTrace();
				Toast.makeText(this, "输入的日期格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}

	private void setFromAndToDateByCalendar() {
		et_from_date_year.setText(fromCalendar.get(Calendar.YEAR)+"");
		// Calendar months are zero-based, hence the plus one; month and day are padded to two
		// digits, and the year is written as is.
		int tempMonth = fromCalendar.get(Calendar.MONTH) + 1;
		et_from_date_month.setText(tempMonth >= 10 ? tempMonth+"" : ("0"+tempMonth));
		int tempDay = fromCalendar.get(Calendar.DAY_OF_MONTH);
		et_from_date_day.setText(tempDay >= 10 ? (""+tempDay) : ("0"+tempDay));

		et_to_date_year.setText(toCalendar.get(Calendar.YEAR)+"");
		int tempMonth2 = toCalendar.get(Calendar.MONTH) + 1;
		et_to_date_month.setText(tempMonth2 >= 10 ? tempMonth2+"" : ("0"+tempMonth2));
		int tempDay2 = toCalendar.get(Calendar.DAY_OF_MONTH);
		et_to_date_day.setText(tempDay2 >= 10 ? (""+tempDay2) : ("0"+tempDay2));
	}

	/**
	 * BaseAdapter's dropdown view falls back to getView, so the same plain text views appear in
	 * both the closed spinner and its list.
	 */
	private class FamilyMemberAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return allFamilyUserList.size();
		}

		@Override
		public Object getItem(int position) {
			return allFamilyUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built for every call instead of reusing convertView.
			TextView tv = new TextView(ReportListActivity.this);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			int padding = ViewUtils.dip2px(getApplicationContext(), 10);
			tv.setPadding(padding, padding, padding, padding);
			tv.setText(allFamilyUserList.get(position).getName());
			return tv;
		}
	}
	
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.REPORT_DELETE);
		//显示删除确认对话框
		showDeleteReportDialog(position);
		// Returning false lets the swipe menu close itself after the tap.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.REPORT_OPEN);
		//跳转ReportDetailActivity
		Intent i = new Intent(getApplicationContext(),ReportDetailActivity.class);
		i.putExtra("from_page_qualified_class_name", this.getClass().getName());
		// Passed as an Intent extra, so PressureReportItem must be Serializable or Parcelable.
		i.putExtra("PressureReportItem", reportList.get(position));
		startActivity(i);
		finish();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focusing any date field means the range is being typed by hand, so the preset is cleared
		// and generateReport will build the title from the day count.
		if (hasFocus) {	//表示获得焦点
			switch (v.getId()) {
				case R.id.et_to_date_year:
				case R.id.et_to_date_month:
				case R.id.et_to_date_day:
				case R.id.et_from_date_year:
				case R.id.et_from_date_month:
				case R.id.et_from_date_day:
					/** 手动输入日期时取消预设日期的选中状态 */
					selectedPredefinedDate = -1;
					predefinedClicked(-1);
					break;
			}
		}
	}
}
