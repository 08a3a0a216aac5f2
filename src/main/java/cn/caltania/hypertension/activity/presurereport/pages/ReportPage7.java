/*
 * Draws the report's per-reading trend page with two linked SlipCandleStickCharts: a global one
 * showing blood pressure and a part one showing heart rate, since pulse pressure mode is switched
 * off. onCreateView runs initViews, which loads the string array and HealthDataUtil before calling
 * freshData. freshData styles each chart, links the two charts to each other, converts the host's
 * health records (cycle 0) or the aggregated tracks from HealthDataUtil (other cycles) into one
 * BPEntity list, and gives that same list to both charts. The shared flags isShowBP, isShowPP and
 * cycle steer styling, titles and the data shape.
 */
package cn.caltania.hypertension.activity.presurereport.pages;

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

/**
 * 按天展示
 */
public class ReportPage7 extends Fragment {
	private static String TAG = "ReportPage7";
	
	/* title */
	private TextView tv_title;
	/* 日期区间 */
	private TextView tv_date;
	/**
	 * Created in initViews before freshData, which needs it to build the aggregated tracks.
	 */
	HealthDataUtil healthDataUtil;
	/* 心率 */
	private TextView btnPulse;
	/* 脉压差 */
	private TextView btnPP;
	/* 底部时间描述，上面的tag, 左边的为时间 */
	private TextView tv_date_time_bottom, tv_date_time_tag;
	/* 顶部截取时间,全局时间 */
	private SlipCandleStickChart global_chart;
	/* 底部整个时间 */
	private SlipCandleStickChart part_chart;
	/* 显示日期或者周期值 */
	private String[] trackStrings3;
	/**
	 * Result of healthDataUtil.geTrack over the host records; only its track list is used.
	 */
	private HealthDataTrack healthDataTrack;
	/**
	 * Raw readings from the host, reread on each freshData.
	 */
	private List<HealthRecord> healthRecords;
	// 天和周
	private int cycle = 1;
	private static int friendID = -1;
	/** 是脉压差还是点动图 */
	private boolean isShowPP = false;
	/**
	 * Aggregated tracks used when cycle is not 0; a null list leaves the chart data empty.
	 */
	private List<HealthRecordTrack> healthRecordTracks;
	/**
	 * Chart entities built by initOHLC; both charts receive this same list instance.
	 */
	private List<BPEntity> ohlc;
	/**
	 * Rewritten by initChart for each chart before styling (true for the global chart, false for
	 * the part chart), so after freshData it holds false.
	 */
	private boolean isShowBP = true;
	
	private View view;

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "-------------------onAttach");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "-------------------onCreateView");
		view = inflater.inflate(R.layout.k_fragment_pressure_report_page7, null);

		initViews();

		return view;
	}

	/**
	 * 重新刷新数据
	 */
	private void freshData() {
		// The global chart is styled with isShowBP true and the part chart with false; the data is
		// loaded afterwards, so styling does not depend on it.
		initChart(global_chart, true);
		initChart(part_chart, false);
		// Each chart is registered with the other, so the link goes both ways.
		global_chart.addNotify(part_chart);
		part_chart.addNotify(global_chart);
		healthRecords = ((ReportDetailActivity)getActivity()).getHealthRecords();
		healthDataTrack = healthDataUtil.geTrack(healthRecords);
		healthRecordTracks = healthDataTrack.getHealthRecordTracklist();
		initOHLC();
		// For cycle 0, initOHLC walks the records from last to first, and this reversal restores
		// record order. For example, with 3 records the list is built as positions 2, 1, 0 and
		// becomes 0, 1, 2.
		if (cycle == 0) {
			Collections.reverse(ohlc);
		}
		global_chart.setOHLCData(ohlc);
		part_chart.setOHLCData(ohlc);
		part_chart.postInvalidate();
		global_chart.postInvalidate();
	}

	private void initChart(SlipCandleStickChart chart, boolean isGlobal) {
		// This must be set before the three calls below, since each of them reads the flag to
		// choose what the chart shows.
		this.isShowBP = isGlobal;
		chart.invalidateAll();
		synchronizationChart(chart);
		setChartTitleText(chart);
		setChartStyle(chart);
	}

	/**
	 * 同步chart
	 * 
	 * @param chart
	 */
	private void synchronizationChart(SlipCandleStickChart chart) {
		// Copies the shared mode flags onto the chart, then applies the fixed axis colours,
		// margins and grid display.
		chart.setShowBP(this.isShowBP);
		chart.setShowPP(this.isShowPP);
		if (cycle == 0)
			chart.setCycleZero(true);
		else
			chart.setCycleZero(false);
		chart.setZoomBaseLine(0);
		chart.setAxisXColor(Color.LTGRAY);
		chart.setAxisYColor(Color.LTGRAY);
		chart.setLatitudeColor(Color.GRAY);
		chart.setLongitudeColor(Color.GRAY);
		chart.setLongitudeFontColor(Color.BLACK);
		chart.setLatitudeFontColor(Color.BLACK);
		chart.setAxisMarginRight(0);
		chart.setAxisMarginLeft(40);
		chart.setBackgroundColor(0xffffffff);
		chart.setDisplayAxisXTitle(true);
		chart.setDisplayAxisYTitle(true);
		chart.setDisplayLatitude(true);
		chart.setDisplayLongitude(true);
		chart.setZoomBaseLine(0);
	}

	/**
	 * The title depends on the mode: blood pressure is checked first, then pulse pressure,
	 * otherwise heart rate. The suffix comes from trackStrings3 indexed by cycle, so the array
	 * must have more than cycle entries and be loaded beforehand.
	 */
	private void setChartTitleText(SlipCandleStickChart chart) {
		if (this.isShowBP)
			chart.setTrackText(getResources().getString(
					R.string.chart_blood_pic)
					+ trackStrings3[this.cycle]);
		else if (this.isShowPP)
			chart.setTrackText(getResources().getString(
					R.string.chart_pulse_pressure_ss)
					+ trackStrings3[this.cycle]);
		else
			chart.setTrackText(getResources().getString(
					R.string.chart_heart_rate_tag)
					+ trackStrings3[this.cycle]);
	}

	/**
	 * Starts from a new empty list on every call, so a null source returns an empty list rather
	 * than stale data.
	 */
	private void initOHLC() {
		ohlc = new ArrayList<BPEntity>();
		// 按天查看时
		if (cycle == 0) {
			if (healthRecords == null)
				return;
			// In per-reading mode, each record becomes one entity whose high, low and average are
			// all the same reading, so every candle collapses to a single value.
			BPEntity bpEntity;
			int i = healthRecords.size() - 1;
			HealthRecord healthRecord;
			while(i >= 0) {
				healthRecord = healthRecords.get(i);
				bpEntity = new BPEntity();
				bpEntity.setD_avg(healthRecord.dbp_value);
				bpEntity.setD_high(healthRecord.dbp_value);
				bpEntity.setD_low(healthRecord.dbp_value);
				bpEntity.setS_avg(healthRecord.sbp_value);
				bpEntity.setS_high(healthRecord.sbp_value);
				bpEntity.setS_low(healthRecord.sbp_value);
				bpEntity.setMaxPulse(healthRecord.pulse_value);
				bpEntity.setMinPulse(healthRecord.pulse_value);
				bpEntity.setAvgPulse(healthRecord.pulse_value);
				bpEntity.setPpAvg(healthRecord.pp);
				bpEntity.setPpMax(healthRecord.pp);
				bpEntity.setPpMin(healthRecord.pp);
				// The position is the record's original index, which stays correct after freshData
				// reverses the list.
				bpEntity.setPosition(i);
				bpEntity.setTime(healthRecord.record_datetime);
				ohlc.add(bpEntity);
				
				--i;
			}
		} else {
			if (healthRecordTracks == null)
				return;
			int i = 0;
			// In aggregated mode, each track becomes one entity carrying its max, min and average
			// for systolic, diastolic, pulse pressure and pulse, positioned by track index.
			while(i <= healthRecordTracks.size() - 1) {
				HealthRecordTrack model = healthRecordTracks.get(i);
				ohlc.add(new BPEntity(i, model.getMaxSbp(), model.getMinSbp(),
						model.getAvgSbp(), model.getMaxDbp(), model.getMinDbp(),
						model.getAvgDbp(), model.getMaxPp(), model.getMinPp(),
						model.getAvgPp(), model.getMaxPulse(),
						model.getMinPulse(), model.getAvgPulse(), model
								.getTime()));
				++i;
			}
		}
	}

	/**
	 * Shows 12 columns by default and no fewer than 3. The value range follows the mode: blood
	 * pressure 30–270 with 8 latitude lines, pulse pressure 0–50 with 5, and heart rate 30–180
	 * with 6.
	 */
	private void setChartStyle(SlipCandleStickChart chart) {
		synchronizationChart(chart);
		chart.setShowBP(isShowBP);
		chart.setShowPP(isShowPP);
		chart.setDisplayNumber(12);
		chart
				.setMinDisplayNumber(3);
		chart.setLongitudeNum(12);
		// Both branches apply identical ranges; they differ only in the setCycleZero flag.
		if (cycle == 0) {
			chart.setCycleZero(true);
			if (isShowBP) {
				chart.setLatitudeNum(8);
				chart.setMaxValue(270.0f);
				chart.setMinValue(30.0f);
			} else if (isShowPP) {
				chart.setLatitudeNum(5);
				chart.setMaxValue(50.0f);
				chart.setMinValue(0.0f);
			} else {
				chart.setLatitudeNum(6);
				chart.setMaxValue(180.0f);
				chart.setMinValue(30.0f);
			}
		} else {
			chart.setCycleZero(false);
			if (isShowBP) {
				chart.setLatitudeNum(8);
				chart.setMaxValue(270.0f);
				chart.setMinValue(30.0f);
			} else if (isShowPP) {
				chart.setLatitudeNum(5);
				chart.setMaxValue(50.0f);
				chart.setMinValue(0.0f);
			} else {
				chart.setLatitudeNum(6);
				chart.setMaxValue(180.0f);
				chart.setMinValue(30.0f);
			}
		}
	}

	private void initViews() {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("5.1 按天展示");
		
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_date.setText(((ReportDetailActivity)getActivity()).getTitleDatePeriod());
		
		// 底部的
		tv_date_time_tag = (TextView) view
				.findViewById(R.id.tv_date_time_tag);
		tv_date_time_bottom = (TextView) view
				.findViewById(R.id.tv_date_time_bottom);

		// This must load before freshData below, because setChartTitleText indexes it by cycle.
		trackStrings3 = getResources().getStringArray(
				R.array.track_data_array_text);
		tv_date_time_tag
				.setText(getResources().getString(R.string.chart_time_hours_zero));
		tv_date_time_bottom
				.setText(getResources().getString(R.string.chart_time_hours_zero));

		// Built from the host activity before freshData, which uses it to compute the tracks.
		healthDataUtil = new HealthDataUtil(getActivity());

		btnPP = (TextView) view.findViewById(R.id.btn_health_data_pp);
		btnPulse = (TextView) view.findViewById(R.id.btn_health_data_pulse);

		// Pulse pressure mode is forced off, so the pulse button gets the bordered background and
		// the pulse pressure button's background is cleared.
		this.isShowPP = false;
		if (!this.isShowPP) {
			// 显示点动脉搏图
			btnPulse.setBackgroundResource(R.drawable.k_back_border);
			btnPP.setBackgroundResource(0);
		}

		global_chart = (SlipCandleStickChart) view
				.findViewById(R.id.chart_blood_two);
		// Both charts must be bound before freshData, which styles them and gives them data.
		part_chart = (SlipCandleStickChart) view
				.findViewById(R.id.partchart);
		// 刷新首页数据
		freshData();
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

	/**
	 * Nothing is refreshed on resume; the charts keep the data loaded when the view was created.
	 */
	@Override
	public void onResume() {
		Log.d(TAG, "-------------------onResume");
		super.onResume();
	}
}
