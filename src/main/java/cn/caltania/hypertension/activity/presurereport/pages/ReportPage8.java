/*
 * Report page that plots blood-pressure readings on two linked candlestick charts, one for
 * systolic and diastolic pressure and one for pulse. When the view is created, initViews fills the
 * header labels and calls freshData. freshData configures both charts, builds one BPEntity list
 * from the host activity's records and gives that same list to both charts. The isShowBP and
 * isShowPP fields are shared mode flags that the chart-setup helpers read, so each chart must be
 * fully configured before the flags change for the next chart.
 */
package cn.caltania.hypertension.activity.presurereport.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.presurereport.ReportDetailActivity;
import cn.caltania.hypertension.bean.HealthDataTrack;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.bean.HealthRecordTrack;
import cn.caltania.hypertension.healthdata.data.HealthDataUtil;
import cn.caltania.hypertension.healthdata.kline.entity.BPEntity;
import cn.caltania.hypertension.healthdata.view.kchart.SlipCandleStickChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
public class ReportPage8 extends Fragment {
	private static String TAG = "ReportPage8";
	private TextView tv_title;
	private TextView tv_date;

	private static int friendID = -1;
	private View view;
	HealthDataUtil healthDataUtil;
	private SlipCandleStickChart global_chart;
	private SlipCandleStickChart part_chart;
	/**
	 * Entries handed to both charts; initOHLC replaces the list with a new one on each call, so it
	 * is never null after freshData.
	 */
	private List<BPEntity> ohlc;
	private List<HealthRecord> healthRecords;
	private List<HealthRecordTrack> healthRecordTracks;
	private HealthDataTrack healthDataTrack;
	private String[] trackStrings3;
	private TextView tv_date_time_tag;
	private TextView tv_date_time_bottom;
	/**
	 * 0 selects raw per-reading records from the activity; any other value selects aggregated
	 * tracks. It also indexes trackStrings3 for the chart caption, so 0 picks the first caption
	 * suffix.
	 */
	private int cycle = 0;
	private boolean isShowPP = false;
	/**
	 * Set by initChart for each chart in turn, so its value depends on which chart was configured
	 * last.
	 */
	private boolean isShowBP = true;
	private TextView btnPP;
	private TextView btnPulse;

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "-------------------onAttach");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "-------------------onCreateView");

		// 加载view
		view = inflater.inflate(R.layout.k_fragment_pressure_report_page8, null);
		initViews();
		return view;
	}


	private void initViews() {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("5.2 按次展示");
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		// The host must be a ReportDetailActivity, or this cast throws ClassCastException.
		tv_date.setText(((ReportDetailActivity) getActivity()).getTitleDatePeriod());

		tv_date_time_tag = (TextView) view.findViewById(R.id.tv_date_time_tag);
		tv_date_time_bottom = (TextView) view.findViewById(R.id.tv_date_time_bottom);

		trackStrings3 = this.getResources().getStringArray(R.array.track_data_array_text);

		tv_date_time_tag.setText(this.getResources().getString(R.string.chart_time_hours_zero));
		tv_date_time_bottom.setText(this.getResources().getString(R.string.chart_time_hours_zero));

		healthDataUtil = new HealthDataUtil(getActivity());

		btnPP = (TextView) view.findViewById(R.id.btn_health_data_pp);
		btnPulse = (TextView) view.findViewById(R.id.btn_health_data_pulse);

		// With PP off, the non-BP chart shows pulse, so the pulse button is highlighted and the PP
		// button's background is cleared.
		isShowPP = false;

		// 更新按钮样式
		if (!isShowPP) {
			btnPulse.setBackgroundResource(R.drawable.k_back_border);
			btnPP.setBackgroundResource(0);
		}

		global_chart = (SlipCandleStickChart) view.findViewById(R.id.chart_blood_two);
		part_chart = (SlipCandleStickChart) view.findViewById(R.id.partchart);

		freshData();
	}

	private void freshData() {

		// Order matters: the global chart is set up while isShowBP is true, and the part chart
		// while it is false. isShowBP is left false afterwards.
		initChart(global_chart, true);
		initChart(part_chart, false);
		// Each chart is registered with the other, which links the two charts.
		global_chart.addNotify(part_chart);
		part_chart.addNotify(global_chart);

		if (cycle == 0) { // 原始记录
			healthRecords = ((ReportDetailActivity) getActivity()).getHealthRecords();
		} else { // 统计记录
			healthDataTrack = healthDataUtil.geTrack(healthRecords);
			healthRecordTracks = healthDataTrack.getHealthRecordTracklist();
		}


		initOHLC();

		// initOHLC walks the records from the last index to the first, and this reversal restores
		// source order. For example, [A,B,C] is built as C(2),B(1),A(0) and becomes
		// A(0),B(1),C(2).
		if (cycle == 0) {
			Collections.reverse(ohlc);
		}
		global_chart.setOHLCData(ohlc);
		part_chart.setOHLCData(ohlc);
		part_chart.postInvalidate();
		global_chart.postInvalidate();

	}

	private void initChart(SlipCandleStickChart wjhealthData_chart, boolean isGloble) {
		// Side effect on the shared flag: the helpers below read isShowBP to pick this chart's
		// series, caption and scale.
		this.isShowBP = isGloble;
		wjhealthData_chart.invalidateAll();
		synchronizationChart(wjhealthData_chart);
		setChartTitleText(wjhealthData_chart);
		setChartStyle(wjhealthData_chart);

	}


	private void synchronizationChart(SlipCandleStickChart wjhealthData_chart) {
		wjhealthData_chart.setShowBP(isShowBP);
		wjhealthData_chart.setShowPP(isShowPP);
		if (cycle == 0) {
			wjhealthData_chart.setCycleZero(true);
		} else {
			wjhealthData_chart.setCycleZero(false);
		}
		wjhealthData_chart.setZoomBaseLine(0);

		wjhealthData_chart.setAxisXColor(Color.LTGRAY);
		wjhealthData_chart.setAxisYColor(Color.LTGRAY);
		wjhealthData_chart.setLatitudeColor(Color.GRAY);
		wjhealthData_chart.setLongitudeColor(Color.GRAY);
		wjhealthData_chart.setLongitudeFontColor(Color.BLACK);
		wjhealthData_chart.setLatitudeFontColor(Color.BLACK);
		wjhealthData_chart.setAxisMarginRight(0);
		wjhealthData_chart.setAxisMarginLeft((int) (40f));

		wjhealthData_chart.setBackgroundColor(Color.WHITE);
		wjhealthData_chart.setDisplayAxisXTitle(true);
		wjhealthData_chart.setDisplayAxisYTitle(true);
		wjhealthData_chart.setDisplayLatitude(true);
		wjhealthData_chart.setDisplayLongitude(true);
		wjhealthData_chart.setZoomBaseLine(0);
	}

	private void setChartTitleText(SlipCandleStickChart wjhealthData_chart) {

		// The BP label takes precedence, and the PP flag is only consulted for the non-BP chart.
		// The caption is the type label followed by trackStrings3[cycle].
		if (this.isShowBP) {
			wjhealthData_chart
					.setTrackText(
							this.getResources().getString(R.string.chart_blood_pic) + trackStrings3[cycle]);
		} else {
			if (this.isShowPP) {
				wjhealthData_chart.setTrackText(
						this.getResources().getString(R.string.chart_pulse_pressure_ss) + trackStrings3[cycle]);
			} else {

				wjhealthData_chart.setTrackText(
						this.getResources().getString(R.string.chart_heart_rate_tag) + trackStrings3[cycle]);
			}
		}


	}

	/**
	 * Rebuilds ohlc from the data source chosen by cycle. A null source returns early with an
	 * empty list, so the charts receive no points rather than null.
	 */
	private void initOHLC() {
		ohlc = new ArrayList<BPEntity>();
		if (cycle == 0) {
			if (healthRecords == null) {
				return;
			}

			for (int i = (healthRecords.size() - 1); i >= 0; i--) {

				HealthRecord record = healthRecords.get(i);
				// A single reading has no spread, so high, low and average all get the same value
				// and each candle covers no range.
				BPEntity BP = new BPEntity();
				BP.setD_avg(record.dbp_value);
				BP.setD_high(record.dbp_value);
				BP.setD_low(record.dbp_value);
				BP.setS_avg(record.sbp_value);

				BP.setS_high(record.sbp_value);
				BP.setS_low(record.sbp_value);

				BP.setMaxPulse(record.pulse_value);
				BP.setMinPulse(record.pulse_value);
				BP.setAvgPulse(record.pulse_value);

				BP.setPpAvg(record.pp);
				BP.setPpMax(record.pp);
				BP.setPpMin(record.pp);

				// The position is the record's index in the source list, not its place in the
				// loop.
				BP.setPosition(i);
				BP.setTime(record.record_datetime);
				ohlc.add(BP);
			}
		} else {
			if (healthRecordTracks == null) {
				return;
			}

			// Tracks are added in forward order with ascending positions. freshData reverses the
			// list only when cycle is 0, so no reordering is needed here.
			for (int i = 0; i <= (healthRecordTracks.size() - 1); i++) {
				HealthRecordTrack record = healthRecordTracks.get(i);

				ohlc.add(new BPEntity(i, record.getMaxSbp(), record.getMinSbp(), record.getAvgSbp(),
						record.getMaxDbp(), record.getMinDbp(), record.getAvgDbp(), record.getMaxPp(),
						record.getMinPp(), record.getAvgPp(), record.getMaxPulse(), record.getMinPulse(),
						record.getAvgPulse(), record.getTime()));

			}

		}
	}

	private void setChartStyle(SlipCandleStickChart wjhealthData_chart) {
		// Reapplies the shared settings, then sets the window (12 candles shown, at least 3 when
		// zoomed, 12 vertical lines) and a fixed value range for the series chosen by the flags.
		synchronizationChart(wjhealthData_chart);
		wjhealthData_chart.setShowBP(isShowBP);
		wjhealthData_chart.setShowPP(isShowPP);
		wjhealthData_chart.setDisplayNumber(12);
		wjhealthData_chart.setMinDisplayNumber(3);
		wjhealthData_chart.setLongitudeNum(12);
		// Both cycle branches set identical ranges and differ only in the setCycleZero flag.
		if (cycle == 0) {
			wjhealthData_chart.setCycleZero(true);
			if (isShowBP) {
				// The range 30 to 270 split into 8 divisions gives one horizontal line every 30
				// units.
				wjhealthData_chart.setLatitudeNum(8);
				wjhealthData_chart.setMaxValue(270f);
				wjhealthData_chart.setMinValue(30f);

			} else {
				if (isShowPP) {
					// The range 0 to 50 split into 5 divisions gives one line every 10 units.
					wjhealthData_chart.setLatitudeNum(5);
					wjhealthData_chart.setMaxValue(50f);
					wjhealthData_chart.setMinValue(0f);

				} else {
					// The range 30 to 180 split into 6 divisions gives one line every 25 units.
					wjhealthData_chart.setLatitudeNum(6);
					wjhealthData_chart.setMaxValue(180f);
					wjhealthData_chart.setMinValue(30f);

				}
			}
		} else {
			wjhealthData_chart.setCycleZero(false);
			if (isShowBP) {
				wjhealthData_chart.setLatitudeNum(8);
				wjhealthData_chart.setMaxValue(270f);
				wjhealthData_chart.setMinValue(30f);

			} else {
				if (isShowPP) {
					wjhealthData_chart.setLatitudeNum(5);
					wjhealthData_chart.setMaxValue(50f);
					wjhealthData_chart.setMinValue(0f);

				} else {
					wjhealthData_chart.setLatitudeNum(6);
					wjhealthData_chart.setMaxValue(180f);
					wjhealthData_chart.setMinValue(30f);

				}
			}

		}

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
	}

}
