/*
 * Shows one blood-pressure report as a portrait ViewPager of eight fragment pages. onCreate reads
 * the PressureReportItem extra, builds a date-range title and loads the period's HealthRecords
 * from DBManager. It then shows a non-cancelable progress dialog and computes a PressureTable with
 * CalculateHealthTableUtil on a background thread; the Handler dismisses the dialog when that
 * thread signals. getPressureTable returns null until the thread has assigned the table. Back, or
 * the left header button, starts the activity named in the FROM_PAGE extra, or
 * HypertensionHosActivity by default, and finishes this one.
 */
package cn.caltania.hypertension.activity.presurereport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.presurereport.bean.PressureReportItem;
import cn.caltania.hypertension.activity.presurereport.bean.PressureTable;
import cn.caltania.hypertension.activity.presurereport.pages.ReportPage2;
import cn.caltania.hypertension.activity.presurereport.pages.ReportPage3;
import cn.caltania.hypertension.activity.presurereport.pages.ReportPage4;
import cn.caltania.hypertension.activity.presurereport.pages.ReportPage5;
import cn.caltania.hypertension.activity.presurereport.pages.ReportPage6;
import cn.caltania.hypertension.activity.presurereport.pages.ReportPage7;
import cn.caltania.hypertension.activity.presurereport.pages.ReportPage8;
import cn.caltania.hypertension.activity.presurereport.pages.ReportPage9;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.util.LoginUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportDetailActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Intent extra key holding the fully qualified class name of the activity to start when
	 * leaving this screen.
	 */
	public static final String FROM_PAGE = "from_page_qualified_class_name";

	private ViewPager vp_report_detail_pages = null;
	private List<Fragment> pages = new ArrayList<Fragment>();

	private PressureReportItem pressureReportItem = null;
	private String titleDatePeriod = null;
	private PressureTable pressureTable = null;
	private List<HealthRecord> healthRecords = null;

	private DBManager dbManager = null;

	private LinearLayout ll_left = null;
	private LinearLayout ll_right = null;

	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and can touch the dialog. The worker thread only sends message 0.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			closeProgressDialog();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.k_activity_pressure_report_detail);
		dbManager = new DBManager(getApplicationContext());

		try {

			// If the extra is missing, the next statement throws; the catch below then leaves the
			// title and healthRecords null.
			pressureReportItem = getIntent().getParcelableExtra("PressureReportItem");

			// A start of "yyyy-MM-dd" becomes "yyyy.MM.dd", and substring(5) strips "yyyy." from
			// the end date, giving a title of the form "yyyy.MM.dd-MM.dd".
			titleDatePeriod = pressureReportItem.reportStartDate.replaceAll("-", ".") + "-"
					+ pressureReportItem.reportEndDate.replaceAll("-", ".").substring(5);

			String user_id = pressureReportItem.user_id;
			if (TextUtils.isEmpty(pressureReportItem.user_id)) {
				user_id = "" + LoginUtil.getCurrentUserId();
			}
			// Appending 23:59:59 to the end date keeps readings taken during the report's last
			// day.
			healthRecords = dbManager.findHealthRecords(user_id, pressureReportItem.reportStartDate,
					pressureReportItem.reportEndDate + " 23:59:59");

		} catch (Exception e) {
			// Any failure here leaves healthRecords null; getHealthRecords then hands out an empty
			// list instead.
			e.printStackTrace();
		}

		// The pager shows the pages in the order they are added, and the list must be filled
		// before initViews attaches the adapter.
		pages.add(new ReportPage2());
		pages.add(new ReportPage3());
		pages.add(new ReportPage4());
		pages.add(new ReportPage5());
		pages.add(new ReportPage6());
		pages.add(new ReportPage7());
		pages.add(new ReportPage8());
		pages.add(new ReportPage9());

		initViews();
		setListeners();
		showProgress("正在加载…");
		new Thread() {
			public void run() {
				// Passes the item's raw user_id; CalculateHealthTableUtil falls back to the
				// current user itself when the id is empty.
				pressureTable = new CalculateHealthTableUtil(ReportDetailActivity.this, healthRecords,
						pressureReportItem.user_id).getPressureReportTable();
				handler.sendEmptyMessage(0);
			};
		}.start();

	}

	public PressureReportItem getPressureReportItem() {
		return pressureReportItem;
	}

	public String getTitleDatePeriod() {
		return titleDatePeriod;
	}

	public PressureTable getPressureTable() {
		return pressureTable;
	}

	public List<HealthRecord> getHealthRecords() {
		// Lazily replaces a null list, so callers always get a list.
		if (healthRecords == null) {
			healthRecords = new ArrayList<HealthRecord>();
		}
		return healthRecords;
	}

	private void setListeners() {
		ll_left.setOnClickListener(this);
		ll_right.setOnClickListener(this);
	}

	private void initViews() {
		vp_report_detail_pages = (ViewPager) findViewById(R.id.vp_report_detail_pages);
		vp_report_detail_pages.setAdapter(new ReportPageAdapter(getSupportFragmentManager()));
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);

	}

	private class ReportPageAdapter extends FragmentStatePagerAdapter {

		public ReportPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same fragment instances that onCreate created, indexed by pager
			// position.
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}
	}

	@Override
	public void onBackPressed() {
		Class<?> fromPageClass = HypertensionHosActivity.class;

		Intent intent = getIntent();
		if (intent != null) {
			try {
				String fromPageQualifiedClassName = intent.getStringExtra(FROM_PAGE);
				if (!TextUtils.isEmpty(fromPageQualifiedClassName)) {
					// An unknown class name throws ClassNotFoundException, which is caught below,
					// so the default target stays in place.
					Class<?> clazz = Class.forName(fromPageQualifiedClassName);
					if (clazz != null) {
						fromPageClass = clazz;
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Leaving always launches the target activity before finishing this one, instead of only
		// popping back.
		Intent viewPageIntent = new Intent(getApplicationContext(), fromPageClass);
		startActivity(viewPageIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the left header button has an action here.
		case R.id.ll_left:
			onBackPressed();
			break;
		}
	}

	protected ProgressDialog progressDlg = null;

	/**
	 * 关闭请稍候的进度对话框
	 */
	public void closeProgressDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * 显示带消息提示的请稍候进度对话框<br>
	 * 会自动隐藏前一个显示的进度对话框
	 */
	public void showProgress(String msg) {
		// 先隐藏前一个
		closeProgressDialog();

		// When the activity is embedded in a parent activity, the dialog uses the parent as its
		// context.
		ProgressDialog progressDialog = new ProgressDialog(getParent() == null ? ReportDetailActivity.this : getParent());
		progressDlg = progressDialog;
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		// Back cannot dismiss the dialog, so it stays until closeProgressDialog runs after the
		// background calculation.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume and pause lifecycle events to the analytics backend that
		// AnalyticsFactory returns.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
