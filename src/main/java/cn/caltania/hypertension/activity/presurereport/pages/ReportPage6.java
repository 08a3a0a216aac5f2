/*
 * Shows two ring charts that split the host's health records into blood pressure grades and heart
 * rate bands. onAttach tallies the record list from the host ReportDetailActivity into nine
 * counters. onResume sizes both AnnularViews from the screen width and hands them those counters.
 * The tallies are taken only at attach time, so later changes to the host's list are not shown
 * until the fragment attaches again.
 */
package cn.caltania.hypertension.activity.presurereport.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.presurereport.ReportDetailActivity;
import cn.caltania.hypertension.activity.presurereport.views.AnnularView;
import cn.caltania.hypertension.bean.HealthRecord;

/**
 * 血压分级
 */
public class ReportPage6 extends Fragment {
	/**
	 * Counts below are filled when the fragment attaches; they are reset first, because the pager
	 * attaches the same instance again after it was destroyed.
	 */
	private static String TAG = "ReportPage6";

	private int normal = 0;// 理想
	private int normalHigh = 0;// 正常高值
	private int light = 0;// 1级高血压
	private int middle = 0;// 2级高血压
	private int weight = 0;// 3级高血压
	private int low = 0;// 低血压

	private int rateNormal = 0;// 正常心率60-120
	private int rateSlow = 0;// 过缓心率 <60
	private int rateOverSpeed = 0;// 过速心率 >120

	private View view;

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "-------------------onAttach");
		super.onAttach(activity);

		// The host must be a ReportDetailActivity; a null list would throw when the loop starts.
		List<HealthRecord> healthRecords = ((ReportDetailActivity) activity)
				.getHealthRecords();
		low = normal = normalHigh = light = middle = weight = 0;
		rateSlow = rateNormal = rateOverSpeed = 0;
		// Each record adds to at most one pressure count and exactly one heart rate count. An
		// indicator outside 0–5 is skipped by the switch but still counted by pulse, so the
		// pressure counts can sum to fewer than the records.
		for (HealthRecord r : healthRecords) {
			switch (r.indicator) {
			case 0:
				this.low++;
				break;
			case 1:
				this.normal++;
				break;
			case 2:
				this.normalHigh++;
				break;
			case 3:
				this.light++;
				break;
			case 4:
				this.middle++;
				break;
			case 5:
				this.weight++;
				break;

			default:
				break;
			}

			// The boundaries fall into the normal band: a pulse of exactly 60 or 120 counts as
			// normal, 59 counts as slow and 121 counts as over speed.
			if (r.pulse_value < 60)
				this.rateSlow++;
			else if (r.pulse_value > 120)
				this.rateOverSpeed++;
			else
				this.rateNormal++;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "-------------------onCreateView");
		view = inflater.inflate(R.layout.k_fragment_pressure_report_page6, null);

		initViews();

		return view;
	}

	private TextView tv_title;
	private TextView tv_date;
	private AnnularView av_pressure_chart;
	private AnnularView av_heartrate_chart;

	/**
	 * Binds the header and both charts; the chart data is not set here but in onResume, after the
	 * counters exist.
	 */
	private void initViews() {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("4.血压分级图");
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		av_pressure_chart = (AnnularView) view
				.findViewById(R.id.av_pressure_chart);
		av_heartrate_chart = (AnnularView) view
				.findViewById(R.id.av_heartrate_chart);

		tv_date.setText(((ReportDetailActivity) getActivity())
				.getTitleDatePeriod());
	}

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
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// Chart sizes scale with screen width, truncated to int: on a 1080-pixel-wide display, the
		// pressure chart gets 1080/3.9 → 276 and the heart rate chart gets 1080/4.4 → 245. In each
		// setParams call, the value array and colour array are matched by position, so reordering
		// one requires reordering the other.
		int chart_width = wm.getDefaultDisplay().getWidth();
		// 血压分级图
		av_pressure_chart.setParams((int) (chart_width / 3.9f), new int[] {
				normal, normalHigh, light, middle, weight, low }, new int[] {
				0xffa6e147, 0xfff4ee40, 0xfff4d52c, 0xfffcb239, 0xfffc3839,
				0xff47b7df }, "血压");

		// 心率分级图
		av_heartrate_chart.setParams((int) (chart_width / 4.4f), new int[] {
				rateNormal, rateSlow, rateOverSpeed }, new int[] { 0xffa6e147,
				0xff47b7df, 0xfffc3839 }, "心率");
	}
}
