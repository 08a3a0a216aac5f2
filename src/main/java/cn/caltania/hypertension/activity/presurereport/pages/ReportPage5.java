/*
 * Shows a fixed summary table of blood pressure and heart rate statistics for three periods of the
 * day: morning, afternoon and night. onCreateView inflates the layout and binds the cells, the
 * title and the date range. Each onResume reads a PressureTable from the host ReportDetailActivity
 * and writes its 27 values into the cells. The host must therefore be a ReportDetailActivity, and
 * the view must be inflated before any cell is looked up or written.
 */
package cn.caltania.hypertension.activity.presurereport.pages;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.presurereport.ReportDetailActivity;
import cn.caltania.hypertension.activity.presurereport.bean.PressureTable;

/**
 * 数据概览
 */
public class ReportPage5 extends Fragment {
	/**
	 * Log tag used by every lifecycle trace in this fragment.
	 */
	private static String TAG = "ReportPage5";
	
	/**
	 * Root of the inflated layout. It stays null until onCreateView runs, and the private
	 * findViewById helper reads it, so no lookup may happen earlier.
	 */
	private View view = null;
	/**
	 * These 27 cells form a 3 × 3 × 3 grid: period (morning, afternoon, night) × statistic
	 * (average, max, min) × measure (systolic, diastolic, heart rate). initViews binds them once
	 * per view, and setData rewrites them on every resume.
	 */
	private TextView tv_morning_average_systolic;
	private TextView tv_morning_average_diastolic;
	private TextView tv_morning_average_heartrate;
	private TextView tv_morning_max_systolic;
	private TextView tv_morning_max_diastolic;
	private TextView tv_morning_max_heartrate;
	private TextView tv_morning_min_systolic;
	private TextView tv_morning_min_diastolic;
	private TextView tv_morning_min_heartrate;
	private TextView tv_afternoon_average_systolic;
	private TextView tv_afternoon_average_diastolic;
	private TextView tv_afternoon_average_heartrate;
	private TextView tv_afternoon_max_systolic;
	private TextView tv_afternoon_max_diastolic;
	private TextView tv_afternoon_max_heartrate;
	private TextView tv_afternoon_min_systolic;
	private TextView tv_afternoon_min_diastolic;
	private TextView tv_afternoon_min_heartrate;
	private TextView tv_night_average_systolic;
	private TextView tv_night_average_diastolic;
	private TextView tv_night_average_heartrate;
	private TextView tv_night_max_systolic;
	private TextView tv_night_max_diastolic;
	private TextView tv_night_max_heartrate;
	private TextView tv_night_min_systolic;
	private TextView tv_night_min_diastolic;
	private TextView tv_night_min_heartrate;
	private TextView tv_date;
	private TextView tv_title;
	
	/**
	 * Only logs the call. Unlike page 6, nothing is read from the host here.
	 */
	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "-------------------onAttach");
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "-------------------onCreateView");
		// With a null parent, the layout is returned unattached, and its root's layout_*
		// attributes are not turned into LayoutParams; the fragment machinery attaches the
		// returned view afterwards.
		view = inflater.inflate(R.layout.k_fragment_pressure_report_page5, null);
		
		// Must follow the assignment of view, because each lookup in initViews goes through the
		// view-based helper.
		initViews();
		
		return view;
	}
	
	/**
	 * Binds every cell by id and fills the two header lines; the statistic values themselves are
	 * written later by setData.
	 */
	private void initViews() {
		tv_morning_average_systolic = (TextView) findViewById(R.id.tv_morning_average_systolic);
		tv_morning_average_diastolic = (TextView) findViewById(R.id.tv_morning_average_diastolic);
		tv_morning_average_heartrate = (TextView) findViewById(R.id.tv_morning_average_heartrate);
		tv_morning_max_systolic = (TextView) findViewById(R.id.tv_morning_max_systolic);
		tv_morning_max_diastolic = (TextView) findViewById(R.id.tv_morning_max_diastolic);
		tv_morning_max_heartrate = (TextView) findViewById(R.id.tv_morning_max_heartrate);
		tv_morning_min_systolic = (TextView) findViewById(R.id.tv_morning_min_systolic);
		tv_morning_min_diastolic = (TextView) findViewById(R.id.tv_morning_min_diastolic);
		tv_morning_min_heartrate = (TextView) findViewById(R.id.tv_morning_min_heartrate);
		tv_afternoon_average_systolic = (TextView) findViewById(R.id.tv_afternoon_average_systolic);
		tv_afternoon_average_diastolic = (TextView) findViewById(R.id.tv_afternoon_average_diastolic);
		tv_afternoon_average_heartrate = (TextView) findViewById(R.id.tv_afternoon_average_heartrate);
		tv_afternoon_max_systolic = (TextView) findViewById(R.id.tv_afternoon_max_systolic);
		tv_afternoon_max_diastolic = (TextView) findViewById(R.id.tv_afternoon_max_diastolic);
		tv_afternoon_max_heartrate = (TextView) findViewById(R.id.tv_afternoon_max_heartrate);
		tv_afternoon_min_systolic = (TextView) findViewById(R.id.tv_afternoon_min_systolic);
		tv_afternoon_min_diastolic = (TextView) findViewById(R.id.tv_afternoon_min_diastolic);
		tv_afternoon_min_heartrate = (TextView) findViewById(R.id.tv_afternoon_min_heartrate);
		tv_night_average_systolic = (TextView) findViewById(R.id.tv_night_average_systolic);
		tv_night_average_diastolic = (TextView) findViewById(R.id.tv_night_average_diastolic);
		tv_night_average_heartrate = (TextView) findViewById(R.id.tv_night_average_heartrate);
		tv_night_max_systolic = (TextView) findViewById(R.id.tv_night_max_systolic);
		tv_night_max_diastolic = (TextView) findViewById(R.id.tv_night_max_diastolic);
		tv_night_max_heartrate = (TextView) findViewById(R.id.tv_night_max_heartrate);
		tv_night_min_systolic = (TextView) findViewById(R.id.tv_night_min_systolic);
		tv_night_min_diastolic = (TextView) findViewById(R.id.tv_night_min_diastolic);
		tv_night_min_heartrate = (TextView) findViewById(R.id.tv_night_min_heartrate);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The section heading is a fixed literal, not a string resource.
		tv_title.setText("3.2 数据概览");
		
		tv_date = (TextView) findViewById(R.id.tv_date);
		// The cast throws ClassCastException if the fragment is hosted by any other activity;
		// getTitleDatePeriod supplies the report's date range text.
		tv_date.setText(((ReportDetailActivity)getActivity()).getTitleDatePeriod());
		
	}
	
    /**
     * Scopes lookups to this fragment's own layout rather than the activity window; it throws
     * NullPointerException if called before onCreateView.
     */
    private View findViewById(int resourceId) {
    	
		return view.findViewById(resourceId);
	}
    
	/**
	 * Only logs the call; the cell references are kept after the view is destroyed and are
	 * replaced when onCreateView binds a new layout.
	 */
	@Override
	public void onDestroyView() {
		Log.d(TAG, "-------------------onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		Log.d(TAG, "-------------------onPause");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "-------------------onResume");
		super.onResume();
		// Because the data is written on every resume rather than once at creation, the table is
		// reread from the host each time the page becomes visible again; onCreateView has always
		// run before onResume, so the cells exist.
		setData();
	}
	
	/**
	 * 设置所有数据
	 */
	private void setData() {
		// The table is fetched fresh on each call rather than cached in a field; a null table
		// would throw at the first field access below.
		PressureTable pressureTable = ((ReportDetailActivity)getActivity()).getPressureTable();
		// A zero value is treated as no data and shown as "-"; any other value is shown as its
		// string form. For example, a morning average systolic of 128 shows "128", and 0 shows
		// "-".
		tv_morning_average_systolic.setText(pressureTable.morning_average_systolic==0?"-":""+pressureTable.morning_average_systolic);
		tv_morning_average_diastolic.setText(pressureTable.morning_average_diastolic==0?"-":""+pressureTable.morning_average_diastolic);
		tv_morning_average_heartrate.setText(pressureTable.morning_average_heartrate==0?"-":""+pressureTable.morning_average_heartrate);
		tv_morning_max_systolic.setText(pressureTable.morning_max_systolic==0?"-":""+pressureTable.morning_max_systolic);
		tv_morning_max_diastolic.setText(pressureTable.morning_max_diastolic==0?"-":""+pressureTable.morning_max_diastolic);
		tv_morning_max_heartrate.setText(pressureTable.morning_max_heartrate==0?"-":""+pressureTable.morning_max_heartrate);
		tv_morning_min_systolic.setText(pressureTable.morning_min_systolic==0?"-":""+pressureTable.morning_min_systolic);
		tv_morning_min_diastolic.setText(pressureTable.morning_min_diastolic==0?"-":""+pressureTable.morning_min_diastolic);
		tv_morning_min_heartrate.setText(pressureTable.morning_min_heartrate==0?"-":""+pressureTable.morning_min_heartrate);
		// The afternoon block applies the same zero-means-dash rule to its nine values.
		tv_afternoon_average_systolic.setText(pressureTable.afternoon_average_systolic==0?"-":""+pressureTable.afternoon_average_systolic);
		tv_afternoon_average_diastolic.setText(pressureTable.afternoon_average_diastolic==0?"-":""+pressureTable.afternoon_average_diastolic);
		tv_afternoon_average_heartrate.setText(pressureTable.afternoon_average_heartrate==0?"-":""+pressureTable.afternoon_average_heartrate);
		tv_afternoon_max_systolic.setText(pressureTable.afternoon_max_systolic==0?"-":""+pressureTable.afternoon_max_systolic);
		tv_afternoon_max_diastolic.setText(pressureTable.afternoon_max_diastolic==0?"-":""+pressureTable.afternoon_max_diastolic);
		tv_afternoon_max_heartrate.setText(pressureTable.afternoon_max_heartrate==0?"-":""+pressureTable.afternoon_max_heartrate);
		tv_afternoon_min_systolic.setText(pressureTable.afternoon_min_systolic==0?"-":""+pressureTable.afternoon_min_systolic);
		tv_afternoon_min_diastolic.setText(pressureTable.afternoon_min_diastolic==0?"-":""+pressureTable.afternoon_min_diastolic);
		tv_afternoon_min_heartrate.setText(pressureTable.afternoon_min_heartrate==0?"-":""+pressureTable.afternoon_min_heartrate);
		// The night block applies the same rule; together the three blocks fill each of the 27
		// cells exactly once.
		tv_night_average_systolic.setText(pressureTable.night_average_systolic==0?"-":""+pressureTable.night_average_systolic);
		tv_night_average_diastolic.setText(pressureTable.night_average_diastolic==0?"-":""+pressureTable.night_average_diastolic);
		tv_night_average_heartrate.setText(pressureTable.night_average_heartrate==0?"-":""+pressureTable.night_average_heartrate);
		tv_night_max_systolic.setText(pressureTable.night_max_systolic==0?"-":""+pressureTable.night_max_systolic);
		tv_night_max_diastolic.setText(pressureTable.night_max_diastolic==0?"-":""+pressureTable.night_max_diastolic);
		tv_night_max_heartrate.setText(pressureTable.night_max_heartrate==0?"-":""+pressureTable.night_max_heartrate);
		tv_night_min_systolic.setText(pressureTable.night_min_systolic==0?"-":""+pressureTable.night_min_systolic);
		tv_night_min_diastolic.setText(pressureTable.night_min_diastolic==0?"-":""+pressureTable.night_min_diastolic);
		tv_night_min_heartrate.setText(pressureTable.night_min_heartrate==0?"-":""+pressureTable.night_min_heartrate);
	}
}
