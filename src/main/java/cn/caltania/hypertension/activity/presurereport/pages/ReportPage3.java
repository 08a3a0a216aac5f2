package cn.caltania.hypertension.activity.presurereport.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.presurereport.ReportDetailActivity;
import cn.caltania.hypertension.activity.presurereport.views.MeatureResultChartView;

/**
 * Section 2 of the report: every reading of the period plotted on the blood-pressure grading
 * chart, diastolic on the x axis and systolic on the y axis.
 */
public class ReportPage3 extends Fragment {
	private View view = null;

	private TextView tv_title, tv_date;
	private MeatureResultChartView mrcv_pressure_chart;// 血压分布图

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the XML root's layout params are not resolved against the
		// container.
		view = inflater.inflate(R.layout.k_fragment_pressure_report_page3,
				null);
		initViews();
		return view;
	}

	private void initViews() {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("2.血压分布图");
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		// The cast requires the fragment to be hosted by ReportDetailActivity. Any other host
		// throws ClassCastException.
		tv_date.setText(((ReportDetailActivity) getActivity())
				.getTitleDatePeriod());
		mrcv_pressure_chart = (MeatureResultChartView) view
				.findViewById(R.id.mrcv_pressure_chart);
	}

	@Override
	public void onResume() {
		// This runs on every resume, so the chart is given the activity's current records each
		// time the page becomes visible.
		super.onResume();
		// The records are loaded in the activity's onCreate, before any page exists, so they are
		// ready here; the PressureTable is not used because it may still be computing.
		mrcv_pressure_chart.setHealthRecords(((ReportDetailActivity) getActivity())
				.getHealthRecords());
	}
}
