/*
 * Shows the data-overview page of a report as a grid of 27 numbers. It covers the average, maximum
 * and minimum systolic, diastolic and heart-rate values for the choose, lastweek and lastmonth
 * groups of the PressureTable held by the host ReportDetailActivity. onCreateView inflates the
 * layout and binds every cell through a small lookup helper scoped to the inflated view. onResume
 * then calls setData, which reads the table afresh on each resume, so a table changed while the
 * page was away shows on return. Each lifecycle callback logs under TAG.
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

public class ReportPage4 extends Fragment {
	/**
	 * Log tag for the lifecycle traces below.
	 */
	private static String TAG = "ReportPage4";
	private View view = null;

	@Override
	public void onAttach(Activity activity) {
		// Only logs; unlike ReportPage2 it caches nothing from the host and reads the table later,
		// in setData.
		Log.d(TAG, "-------------------onAttach");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "-------------------onCreateView");
		// Inflating with a null parent returns the layout root itself; view must be set before
		// initViews, because all of its lookups go through that field.
		view = inflater.inflate(R.layout.k_fragment_pressure_report_page4,
				null);
		initViews();
		return view;
	}

	private void initViews() {
		// This block binds the nine choose cells in average, max, min order, each split into
		// systolic, diastolic and heart rate; the lastweek and lastmonth blocks below follow the
		// same pattern.
		tv_choose_average_systolic = (TextView)findViewById(R.id.tv_choose_average_systolic);
		tv_choose_average_diastolic = (TextView)findViewById(R.id.tv_choose_average_diastolic);
		tv_choose_average_heartrate = (TextView)findViewById(R.id.tv_choose_average_heartrate);
		tv_choose_max_systolic = (TextView)findViewById(R.id.tv_choose_max_systolic);
		tv_choose_max_diastolic = (TextView)findViewById(R.id.tv_choose_max_diastolic);
		tv_choose_max_heartrate = (TextView)findViewById(R.id.tv_choose_max_heartrate);
		tv_choose_min_systolic = (TextView)findViewById(R.id.tv_choose_min_systolic);
		tv_choose_min_diastolic = (TextView)findViewById(R.id.tv_choose_min_diastolic);
		tv_choose_min_heartrate = (TextView)findViewById(R.id.tv_choose_min_heartrate);
		

		tv_lastweek_average_systolic = (TextView)findViewById(R.id.tv_lastweek_average_systolic);
		tv_lastweek_average_diastolic = (TextView)findViewById(R.id.tv_lastweek_average_diastolic);
		tv_lastweek_average_heartrate = (TextView)findViewById(R.id.tv_lastweek_average_heartrate);
		tv_lastweek_max_systolic = (TextView)findViewById(R.id.tv_lastweek_max_systolic);
		tv_lastweek_max_diastolic = (TextView)findViewById(R.id.tv_lastweek_max_diastolic);
		tv_lastweek_max_heartrate = (TextView)findViewById(R.id.tv_lastweek_max_heartrate);
		tv_lastweek_min_systolic = (TextView)findViewById(R.id.tv_lastweek_min_systolic);
		tv_lastweek_min_diastolic = (TextView)findViewById(R.id.tv_lastweek_min_diastolic);
		tv_lastweek_min_heartrate = (TextView)findViewById(R.id.tv_lastweek_min_heartrate);
		

		tv_lastmonth_average_systolic = (TextView)findViewById(R.id.tv_lastmonth_average_systolic);
		tv_lastmonth_average_diastolic = (TextView)findViewById(R.id.tv_lastmonth_average_diastolic);
		tv_lastmonth_average_heartrate = (TextView)findViewById(R.id.tv_lastmonth_average_heartrate);
		tv_lastmonth_max_systolic = (TextView)findViewById(R.id.tv_lastmonth_max_systolic);
		tv_lastmonth_max_diastolic = (TextView)findViewById(R.id.tv_lastmonth_max_diastolic);
		tv_lastmonth_max_heartrate = (TextView)findViewById(R.id.tv_lastmonth_max_heartrate);
		tv_lastmonth_min_systolic = (TextView)findViewById(R.id.tv_lastmonth_min_systolic);
		tv_lastmonth_min_diastolic = (TextView)findViewById(R.id.tv_lastmonth_min_diastolic);
		tv_lastmonth_min_heartrate = (TextView)findViewById(R.id.tv_lastmonth_min_heartrate);
		
		 // Header also used by the other report pages: a fixed section title plus the period text
		 // from the host, which must be a ReportDetailActivity or the cast fails.
		 tv_title = (TextView) view.findViewById(R.id.tv_title);
		  tv_title.setText("3.1 数据概览");
		  tv_date = (TextView) view.findViewById(R.id.tv_date);
		  tv_date.setText(((ReportDetailActivity) getActivity())
					.getTitleDatePeriod());

	}

	/**
	 * Shorthand that makes the many lookups above search only this fragment's inflated layout;
	 * calling it before onCreateView has set view throws a NullPointerException.
	 */
	private View findViewById(int id){
		return view.findViewById(id);
	}
	
	
	@Override
	public void onDestroyView() {
		// Only logs; the cell references stay set until the next onCreateView assigns new ones.
		Log.d(TAG, "-------------------onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Only logs; nothing displayed is saved here, and values are refilled on the next
		// onResume.
		Log.d(TAG, "-------------------onPause");
		super.onPause();
	}

	/**
	 * Cell references, assigned anew on each onCreateView and written by setData.
	 */
	private TextView tv_title,tv_date;
	private TextView tv_choose_average_systolic;
	private TextView tv_choose_average_diastolic;
	private TextView tv_choose_average_heartrate;
	private TextView tv_choose_max_systolic;
	private TextView tv_choose_max_diastolic;
	private TextView tv_choose_max_heartrate;
	private TextView tv_choose_min_systolic;
	private TextView tv_choose_min_diastolic;
	private TextView tv_choose_min_heartrate;
	private TextView tv_lastweek_average_systolic;
	private TextView tv_lastweek_average_diastolic;
	private TextView tv_lastweek_average_heartrate;
	private TextView tv_lastweek_max_systolic;
	private TextView tv_lastweek_max_diastolic;
	private TextView tv_lastweek_max_heartrate;
	private TextView tv_lastweek_min_systolic;
	private TextView tv_lastweek_min_diastolic;
	private TextView tv_lastweek_min_heartrate;
	private TextView tv_lastmonth_average_systolic;
	private TextView tv_lastmonth_average_diastolic;
	private TextView tv_lastmonth_average_heartrate;
	private TextView tv_lastmonth_max_systolic;
	private TextView tv_lastmonth_max_diastolic;
	private TextView tv_lastmonth_max_heartrate;
	private TextView tv_lastmonth_min_systolic;
	private TextView tv_lastmonth_min_diastolic;
	private TextView tv_lastmonth_min_heartrate;
	/**
	 * Refills the cells on every resume rather than once at creation.
	 */
	@Override
	public void onResume() {
		Log.d(TAG, "-------------------onResume");
		super.onResume();
		setData();
	}

	/**
	 * Copies each of the 27 table values into its cell, showing '-' when the value is 0 and
	 * otherwise the number as text. For example, a choose_average_systolic of 0 shows '-', while
	 * 128 shows '128' through the +"" string concatenation. A real reading of 0 therefore looks
	 * the same as an unset one.
	 */
	private void setData() {
		// Fetches the host's current table on each call, so this must run while the fragment is
		// attached and getActivity is not null.
		PressureTable pressureTable = ((ReportDetailActivity) getActivity()).getPressureTable();
		
		tv_choose_average_systolic.setText(pressureTable.choose_average_systolic==0?"-":pressureTable.choose_average_systolic+"");
		tv_choose_average_diastolic.setText(pressureTable.choose_average_diastolic==0?"-":pressureTable.choose_average_diastolic+"");
		tv_choose_average_heartrate.setText(pressureTable.choose_average_heartrate==0?"-":pressureTable.choose_average_heartrate+"");
		tv_choose_max_systolic.setText(pressureTable.choose_max_systolic==0?"-":pressureTable.choose_max_systolic+"");
		tv_choose_max_diastolic.setText(pressureTable.choose_max_diastolic==0?"-":pressureTable.choose_max_diastolic+"");
		tv_choose_max_heartrate.setText(pressureTable.choose_max_heartrate==0?"-":pressureTable.choose_max_heartrate+"");
		tv_choose_min_systolic.setText(pressureTable.choose_min_systolic==0?"-":pressureTable.choose_min_systolic+"");
		tv_choose_min_diastolic.setText(pressureTable.choose_min_diastolic==0?"-":pressureTable.choose_min_diastolic+"");
		tv_choose_min_heartrate.setText(pressureTable.choose_min_heartrate==0?"-":pressureTable.choose_min_heartrate+"");

		// Same rule for the lastweek group.
		tv_lastweek_average_systolic.setText(pressureTable.lastweek_average_systolic==0?"-":pressureTable.lastweek_average_systolic+"");
		tv_lastweek_average_diastolic.setText(pressureTable.lastweek_average_diastolic==0?"-":pressureTable.lastweek_average_diastolic+"");
		tv_lastweek_average_heartrate.setText(pressureTable.lastweek_average_heartrate==0?"-":pressureTable.lastweek_average_heartrate+"");
		tv_lastweek_max_systolic.setText(pressureTable.lastweek_max_systolic==0?"-":pressureTable.lastweek_max_systolic+"");
		tv_lastweek_max_diastolic.setText(pressureTable.lastweek_max_diastolic==0?"-":pressureTable.lastweek_max_diastolic+"");
		tv_lastweek_max_heartrate.setText(pressureTable.lastweek_max_heartrate==0?"-":pressureTable.lastweek_max_heartrate+"");
		tv_lastweek_min_systolic.setText(pressureTable.lastweek_min_systolic==0?"-":pressureTable.lastweek_min_systolic+"");
		tv_lastweek_min_diastolic.setText(pressureTable.lastweek_min_diastolic==0?"-":pressureTable.lastweek_min_diastolic+"");
		tv_lastweek_min_heartrate.setText(pressureTable.lastweek_min_heartrate==0?"-":pressureTable.lastweek_min_heartrate+"");

		// Same rule for the lastmonth group; the morning, afternoon and night fields are never
		// shown on this page.
		tv_lastmonth_average_systolic.setText(pressureTable.lastmonth_average_systolic==0?"-":pressureTable.lastmonth_average_systolic+"");
		tv_lastmonth_average_diastolic.setText(pressureTable.lastmonth_average_diastolic==0?"-":pressureTable.lastmonth_average_diastolic+"");
		tv_lastmonth_average_heartrate.setText(pressureTable.lastmonth_average_heartrate==0?"-":pressureTable.lastmonth_average_heartrate+"");
		tv_lastmonth_max_systolic.setText(pressureTable.lastmonth_max_systolic==0?"-":pressureTable.lastmonth_max_systolic+"");
		tv_lastmonth_max_diastolic.setText(pressureTable.lastmonth_max_diastolic==0?"-":pressureTable.lastmonth_max_diastolic+"");
		tv_lastmonth_max_heartrate.setText(pressureTable.lastmonth_max_heartrate==0?"-":pressureTable.lastmonth_max_heartrate+"");
		tv_lastmonth_min_systolic.setText(pressureTable.lastmonth_min_systolic==0?"-":pressureTable.lastmonth_min_systolic+"");
		tv_lastmonth_min_diastolic.setText(pressureTable.lastmonth_min_diastolic==0?"-":pressureTable.lastmonth_min_diastolic+"");
		tv_lastmonth_min_heartrate.setText(pressureTable.lastmonth_min_heartrate==0?"-":pressureTable.lastmonth_min_heartrate+"");
	}

}
