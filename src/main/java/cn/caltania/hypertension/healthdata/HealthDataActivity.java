/*
 * Shows a family member's blood-pressure history in two tabs: a tree list of records and a pair of
 * linked candlestick charts. initView picks the member (the signed-in user, a chosen family
 * member, or "-1000" when logged out) and a date span, and freshData reads the matching records
 * from the local database. freshData then turns them into chart points, either one per reading or
 * daily aggregates from HealthDataUtil, and hands the same point list to both charts. The member
 * popup, the date popup, the chart-period radio group, the pulse-pressure and heart-rate buttons
 * and onResume all change the shared fields familyId, startTime, endTime, cycle and isShowPP, then
 * call freshData again. Views are bound in onCreate, and the order of those calls matters because
 * later steps use views found by earlier ones.
 */
package cn.caltania.hypertension.healthdata;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.AddBloodPressureActivity;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.bean.HealthDataTrack;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.bean.HealthRecordTrack;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.frame.tab.BloodPressureActivity;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.healthdata.adapter.HealthFamilsAdapter;
import cn.caltania.hypertension.healthdata.bean.NodeResource;
import cn.caltania.hypertension.healthdata.data.HealthDataUtil;
import cn.caltania.hypertension.healthdata.kline.entity.BPEntity;
import cn.caltania.hypertension.healthdata.view.TreeListView;
import cn.caltania.hypertension.healthdata.view.kchart.SlipCandleStickChart;
import cn.caltania.hypertension.score.HealthScoreActivity;
import cn.caltania.hypertension.util.DateUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.ShowHintUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 健康数据 1、第一栏主要是以表格的形式列出数据 2、第二栏主要以折线或者条状图显示
 * 
 */
@SuppressLint({ "ClickableViewAccessibility", "SimpleDateFormat", "InflateParams" })
public class HealthDataActivity extends CommonActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    private static final String TAG = HealthDataActivity.class.getSimpleName();
    private RadioGroup health_data_group;// 切换界面
    private ImageView k_health_data_return;// 关闭
    private LinearLayout k_health_data_title_w;// 家族成员
    private ImageView k_health_data_title_date_time;// 健康数据时间选择

    private TreeListView listView;
    private ViewGroup k_health_record;// 健康记录
    private ViewGroup k_health_trend;// 近期趋势
    private ImageView k_health_data_title_add_data;// 添加数据

    private View popView;
    private PopupWindow popupWindow;
    private ListView popListView;
    private List<FamilyDataBean> familyDataBeans;
    // Static, so every instance of this activity shares it. It holds the signed-in user's id, a
    // chosen member's fid, or "-1000" when logged out, and every database query in this class
    // filters by it.
    public static String familyId;
    // Chart title suffixes loaded from a string array and indexed by cycle, so the array needs
    // entries for both values 0 and 1 that the chart radio group can set.
    private String[] trackStrings3;

    private View datePopView;
    private PopupWindow datePopupWindow;
    private EditText k_health_data_from_year;
    private EditText k_health_data_from_month;
    private EditText k_health_data_from_day;
    private EditText k_health_data_to_year;
    private EditText k_health_data_to_month;
    private EditText k_health_data_to_day;
    private String toyear;
    private String tomonth;
    private String today;
    private TextView k_btn_cancle;
    private TextView k_btn_true;
    private RadioGroup health_date_radio_group_in;
    private RadioButton k_health_one_week;
    private RadioButton k_health_one_month;
    private RadioButton k_health_two_week;
    private RadioButton k_health_three_month;
    private RadioButton health_data_group_2;
    private String fromyear;
    private String frommonth;
    private String fromday;
    private TextView k_health_data_title_tv;

    private HealthDataUtil healthDataUtil;
    private DBManager dbManager;
    private TextView tv_date_time_tag, tv_date_time_bottom;

    private RadioButton k_chart_second, k_chart_day;

    // Rows for the tree record list. They are rebuilt from the database whenever the member or the
    // confirmed date span changes.
    List<NodeResource> nodeResources;
    private RadioGroup k_radio_group_chart;

    // Filled by freshData for the current member and span. It is the source for both the
    // per-reading points and the per-day aggregation.
    private List<HealthRecord> healthRecords;// 健康记录数据

    // startTime and endTime are strings passed straight to DBManager and DateUtil. initView sets
    // them to six months back through now, and the date popup's confirm button replaces them.
    private String startTime;
    private String endTime;

    public static String OneDateInterval;// 日期区间
    private TextView chart_one_date_interval, chart_one_data_total, chart_one_max_sdp;
    private HealthDataTrack healthDataTrack;

    // Only recomputed when cycle is 1. In per-reading mode initOHLC does not read it.
    private List<HealthRecordTrack> healthRecordTracks;// 趋势图绘图数据
    private List<BPEntity> ohlc;// 绘图数据

    private SlipCandleStickChart global_chart, part_chart; // 折线图
    // These two flags choose what a chart draws, in this order: blood pressure, else pulse
    // pressure, else heart rate. isShowBP is overwritten by every initChart call, so it is false
    // once freshData has configured part_chart.
    private boolean isShowPP = false; // 脉压显示
    private boolean isShowBP = true; // 血压显示
    private TextView btnPP; // 脉压显示
    private TextView btnPulse; // 心率显示
    // 0 plots each reading as its own point and 1 plots per-day aggregates. The value also indexes
    // trackStrings3.
    private int cycle = 0;// 绘图周期与坐标尺,默认是以次为单位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initViewChart, because initViewChart colours radio buttons that
        // initView finds in the date popup. setListener runs last because it needs views from
        // both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_hypertension_health_data);

        initView();
        initViewChart();
        setListener();
    }

    /**
     * 初始化数据源对象
     *
     */
    private void initOHLC() {

        // The list is replaced on every call, so a null source leaves the charts with an empty
        // list rather than points from an earlier refresh.
        ohlc = new ArrayList<>();
        // In per-reading mode each point's high, low and average are the same reading, so systolic
        // 140 gives 140/140/140. Position is the index in healthRecords, and after freshData
        // reverses the list the positions run from n-1 down to 0.
        if (cycle == 0) {
            // 以此为周期，绘图
            if (healthRecords == null) {
                return;
            }
            for (int i = 0; i < healthRecords.size(); i++) {
                HealthRecord healthRecord = healthRecords.get(i);
                BPEntity bpEntity = new BPEntity();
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
                bpEntity.setPosition(i);

                bpEntity.setTime(healthRecord.record_datetime);
                ohlc.add(bpEntity);
            }
        } else {
            if (healthRecordTracks == null) {
                return;
            }
            // In per-day mode the tracks are walked from last to first, so three tracks give
            // positions 2, 1, 0 in that order. freshData does not reverse this list again.
            for (int i = healthRecordTracks.size() - 1; i >= 0; i--) {
                HealthRecordTrack healthRecord = healthRecordTracks.get(i);
                BPEntity bpEntity = new BPEntity(i, healthRecord.getMaxSbp(), healthRecord.getMinSbp(), healthRecord.getAvgSbp(),
                        healthRecord.getMaxDbp(), healthRecord.getMinDbp(), healthRecord.getAvgDbp(),
                        healthRecord.getMaxPp(), healthRecord.getMinPp(), healthRecord.getAvgPp(),
                        healthRecord.getMaxPulse(), healthRecord.getMinPulse(),
                        healthRecord.getAvgPulse(), healthRecord.getTime());
                ohlc.add(bpEntity);
            }
        }
    }

    /**
     * 显示绘图
     *
     */
    private void initChart(SlipCandleStickChart chartView, boolean isShow) {
        // This sets the shared field rather than passing a parameter, because
        // synchronizationChart, setChartTitleText and setChartStyle all read isShowBP from the
        // field.
        isShowBP = isShow;

        // 绘图
        chartView.invalidateAll();
        synchronizationChart(chartView);

        // 绘图标题
        setChartTitleText(chartView);

        setChartStyle(chartView);
    }

    /**
     * 绘图的同步属性,周期，图例坐标的显示等等
     *
     * @param chartView
     */
    private void synchronizationChart(SlipCandleStickChart chartView) {

        // Copies the display flags onto the chart. It tells the chart whether cycle is 0, meaning
        // each point is a single reading.
        chartView.setShowBP(isShowBP);
        chartView.setShowPP(isShowPP);
        // 是否以次为周期绘图
        if (cycle == 0) {
            chartView.setCycleZero(true);
        } else {
            chartView.setCycleZero(false);
        }

        chartView.setZoomBaseLine(0);
        chartView.setAxisXColor(Color.LTGRAY);
        chartView.setAxisYColor(Color.LTGRAY);
        chartView.setLatitudeColor(Color.GRAY);
        chartView.setLongitudeColor(Color.GRAY);
        chartView.setLongitudeFontColor(Color.BLACK);
        chartView.setLatitudeFontColor(Color.BLACK);
        chartView.setAxisMarginRight(0);
        chartView.setAxisMarginLeft(40);

        // 显示哪些,默认全部显示
        chartView.setBackgroundColor(Color.WHITE);
        chartView.setDisplayAxisXTitle(true);
        chartView.setDisplayAxisYTitle(true);
        chartView.setDisplayLatitude(true);
        chartView.setDisplayLongitude(true);
        chartView.setZoomBaseLine(0);
    }

    /**
     * 周期切换的时候，设置不同的标题
     */
    private void setChartTitleText(SlipCandleStickChart chartView) {

        // The label follows the same priority as the flags, and the suffix is
        // trackStrings3[cycle]; for example, cycle 1 appends the array's second entry.
        if (isShowBP) {
            chartView.setTrackText(getResources().getString(R.string.chart_blood_pic)
                    + trackStrings3[cycle]);
        } else if (isShowPP) {
            chartView.setTrackText(getResources().getString(R.string.chart_pulse_pressure_ss)
                    + trackStrings3[cycle]);
        } else {
            chartView.setTrackText(getResources().getString(R.string.chart_heart_rate_tag)
                    + trackStrings3[cycle]);
        }
    }

    /**
     * 绘图的样式的设置,
     *
     * @param chartView
     */
    private void setChartStyle(SlipCandleStickChart chartView) {
        // Repeats synchronizationChart so that this method alone leaves a fully configured chart.
        synchronizationChart(chartView);

        // 显示哪些
        chartView.setShowBP(isShowBP);
        chartView.setShowPP(isShowPP);

        // Shows a window of 12 points, with 3 as the minimum display number. freshData's
        // setDisplayFrom(size - 12) matches this window.
        chartView.setDisplayNumber(12);
        chartView.setMinDisplayNumber(3);
        chartView.setLongitudeNum(12);

        // Both branches set the same ranges and differ only in the cycle flag: blood pressure 30
        // to 270 with 8 latitude lines, pulse pressure 0 to 50 with 5, and heart rate 30 to 180
        // with 6.
        if (cycle == 0) {
            chartView.setCycleZero(true);

            if (isShowBP) {
                chartView.setLatitudeNum(8);
                chartView.setMaxValue(270);
                chartView.setMinValue(30);
            } else if (isShowPP) {
                chartView.setLatitudeNum(5);
                chartView.setMaxValue(50);
                chartView.setMinValue(0);
            } else {
                chartView.setLatitudeNum(6);
                chartView.setMaxValue(180);
                chartView.setMinValue(30);
            }

        } else {
            chartView.setCycleZero(false);
            if (isShowBP) {
                chartView.setLatitudeNum(8);
                chartView.setMaxValue(270);
                chartView.setMinValue(30);
            } else if (isShowPP) {
                chartView.setLatitudeNum(5);
                chartView.setMaxValue(50);
                chartView.setMinValue(0);
            } else {
                chartView.setLatitudeNum(6);
                chartView.setMaxValue(180);
                chartView.setMinValue(30);
            }
        }
    }

    @SuppressLint("InlinedApi")
    private void initViewChart() {

        // Binds the chart tab's views and sets the starting period (per reading) and the starting
        // measure on part_chart (heart rate).
        tv_date_time_tag = (TextView) this.findViewById(R.id.tv_date_time_tag);
        tv_date_time_bottom = (TextView) this.findViewById(R.id.tv_date_time_bottom);
        k_radio_group_chart = (RadioGroup) this.findViewById(R.id.k_radio_group_chart);
        k_chart_second = (RadioButton) this.findViewById(R.id.k_chart_second);
        k_chart_day = (RadioButton) this.findViewById(R.id.k_chart_day);
        // 时间区间,总数,最大值
        chart_one_date_interval = (TextView) this.findViewById(R.id.chart_one_date_interval);
        chart_one_data_total = (TextView) this.findViewById(R.id.chart_one_data_total);
        chart_one_max_sdp = (TextView) this.findViewById(R.id.chart_one_max_sdp);

        // Must be loaded before any call to setChartTitleText, which indexes this array.
        trackStrings3 = getResources().getStringArray(R.array.track_data_array_text);

        tv_date_time_tag.setText(getResources().getString(R.string.chart_time_hours_zero));
        tv_date_time_bottom.setText(getResources().getString(R.string.chart_time_hours_zero));

        // Highlights the one-month preset in white, matching the one-month span that initView
        // writes into the date fields.
        k_health_one_week.setTextColor(getResources().getColor(android.R.color.black));
        k_health_two_week.setTextColor(getResources().getColor(android.R.color.black));
        k_health_one_month.setTextColor(getResources().getColor(android.R.color.white));
        k_health_three_month.setTextColor(getResources().getColor(android.R.color.black));

        // Replaces the DBManager and HealthDataUtil instances that initView created.
        dbManager = new DBManager(this);
        healthDataUtil = new HealthDataUtil(this);

        btnPP = (TextView) findViewById(R.id.btn_health_data_pp);
        btnPulse = (TextView) findViewById(R.id.btn_health_data_pulse);

        // 默以次为周期查看绘图数据
        k_chart_second.setTextColor(getResources().getColor(R.color.white_text));
        k_chart_day.setTextColor(getResources().getColor(R.color.black));

        // The check always passes here, so the heart-rate button always starts highlighted.
        isShowPP = false; // 脉压显示
        if (!isShowPP) {
            btnPulse.setBackgroundResource(R.drawable.k_back_border);
            btnPP.setBackgroundResource(0);
        }

        // 设置线图
        global_chart = (SlipCandleStickChart) this.findViewById(R.id.chart_blood_two);
        part_chart = (SlipCandleStickChart) this.findViewById(R.id.partchart);
    }

    /**
     * 补填充初始化数据,加载数据,绘图等
     * 
     */
    private void freshData() {

        // Reconfigures both charts, reloads records for familyId and the current span, rebuilds
        // the point list and redraws. Each member, period, measure or date change ends here.
        OneDateInterval = DateUtil.getDayDateString(startTime, endTime);

        chart_one_date_interval.setText(OneDateInterval);

        // The order matters: the last call leaves isShowBP false, and both charts are styled
        // before their data is set below.
        initChart(global_chart, true); // 血压绘图
        initChart(part_chart, false); // 脉压或者心率绘图

        // 联动
        global_chart.addNotify(part_chart);
        part_chart.addNotify(global_chart);

        // Both branches do the same steps. They differ only in which family id they query.
        if (ifUserLogin()) {
            // 获取数据库的数据
            healthRecords = dbManager.findHealthRecords("" + familyId, startTime, endTime);
            // Per-reading mode counts raw readings. Per-day mode shows the aggregate total and the
            // maximum systolic value, and chart_one_max_sdp is only written in that mode, so its
            // text stays when switching back.
            if (cycle == 0) {
                chart_one_data_total.setText(healthRecords.size() + " 条记录 ");
            } else {
                healthDataTrack = healthDataUtil.geTrack(healthRecords);
                healthRecordTracks = healthDataTrack.getHealthRecordTracklist();
                chart_one_data_total.setText(healthDataTrack.getHealthDataTatoal() + "条记录");
                chart_one_max_sdp.setText("max:" + healthDataTrack.getMaxTotalSbp()
                        + "mmHg");
            }
            initOHLC(); // 填充绘图数据
            if (cycle == 0) {// 以次为周期时，时间逆向排序
                Collections.reverse(ohlc);
            }
            if (ohlc == null || ohlc.isEmpty()) {
                ShowHintUtil.showToast("您还没有数据", this);
            }

            // Starts the view at the last 12 points; for example, 30 points gives 18. With fewer
            // than 12 points the argument is negative (5 points gives -7), and the chart decides
            // what that means.
            global_chart.setDisplayFrom(ohlc.size() - 12);
            part_chart.setDisplayFrom(ohlc.size() - 12);

            // 设置填充数据
            global_chart.setOHLCData(ohlc);
            part_chart.setOHLCData(ohlc);

            part_chart.postInvalidate();
            global_chart.postInvalidate();

        } else {

            // 获取数据库的数据
            // "-1000" is the family id used for data recorded while logged out. It matches the
            // value initView and onResume assign in that state.
            healthRecords = dbManager.findHealthRecords("-1000", startTime, endTime);
            // Mirrors the logged-in branch step by step, so a change to one branch needs the same
            // change here.
            if (cycle == 0) {
                chart_one_data_total.setText(healthRecords.size() + " 条记录 ");
            } else {
                healthDataTrack = healthDataUtil.geTrack(healthRecords);
                healthRecordTracks = healthDataTrack.getHealthRecordTracklist();
                chart_one_data_total.setText(healthDataTrack.getHealthDataTatoal() + "条记录");
                chart_one_max_sdp.setText("max:" + healthDataTrack.getMaxTotalSbp()
                        + "mmHg");
            }
            initOHLC(); // 填充绘图数据
            if (cycle == 0) {// 以次为周期时，时间逆向排序
                Collections.reverse(ohlc);
            }
            if (ohlc == null || ohlc.isEmpty()) {
                ShowHintUtil.showToast("您还没有数据", this);
            }

            global_chart.setDisplayFrom(ohlc.size() - 12);
            part_chart.setDisplayFrom(ohlc.size() - 12);

            // 设置填充数据
            global_chart.setOHLCData(ohlc);
            part_chart.setOHLCData(ohlc);

            part_chart.postInvalidate();
            global_chart.postInvalidate();
        }
    }

    // Binds the record tab and the two popups, sets the starting six-month span, builds the member
    // list when logged in, and loads the tree list.
    private void initView() {

        // Reset to false here, so the check at the end of this method always takes the one-month
        // branch.
        KApplication.ifMonthData = false;
        health_data_group = (RadioGroup) this.findViewById(R.id.health_data_group);
        k_health_data_return = (ImageView) this.findViewById(R.id.k_health_data_return);
        k_health_data_title_w = (LinearLayout) this.findViewById(R.id.k_health_data_title_w);
        k_health_data_title_date_time = (ImageView) this
                .findViewById(R.id.k_health_data_title_date_time);
        k_health_data_title_add_data = (ImageView) this
                .findViewById(R.id.k_health_data_title_add_data);

        // The adapter receives the member list near the end of this method, after that list is
        // built.
        HealthFamilsAdapter adapter = new HealthFamilsAdapter(getApplicationContext());

        k_health_data_title_tv = (TextView) this.findViewById(R.id.k_health_data_title_tv);// 成员的名字
        listView = (TreeListView) this.findViewById(R.id.k_tree_list_view);

        k_health_record = (ViewGroup) this.findViewById(R.id.k_health_record);
        k_health_trend = (ViewGroup) this.findViewById(R.id.k_health_trend);

        popView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.k_health_familys_view_pop, null);
        popListView = (ListView) popView.findViewById(R.id.k_health_pop_list_view);

        // 时间选择
        datePopView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.k_health_data_date_choice_pop, null);

        health_date_radio_group_in = (RadioGroup) datePopView
                .findViewById(R.id.health_date_radio_group_in);
        k_health_one_week = (RadioButton) datePopView.findViewById(R.id.k_health_one_week);
        k_health_two_week = (RadioButton) datePopView.findViewById(R.id.k_health_two_week);
        k_health_one_month = (RadioButton) datePopView.findViewById(R.id.k_health_one_month);
        k_health_three_month = (RadioButton) datePopView.findViewById(R.id.k_health_three_month);

        // 起始时间
        k_health_data_from_year = (EditText) datePopView.findViewById(R.id.k_health_data_from_year);
        k_health_data_from_month = (EditText) datePopView
                .findViewById(R.id.k_health_data_from_month);
        k_health_data_from_day = (EditText) datePopView.findViewById(R.id.k_health_data_from_day);
        k_health_data_to_year = (EditText) datePopView.findViewById(R.id.k_health_data_to_year);
        k_health_data_to_month = (EditText) datePopView.findViewById(R.id.k_health_data_to_month);
        k_health_data_to_day = (EditText) datePopView.findViewById(R.id.k_health_data_to_day);

        k_btn_cancle = (TextView) datePopView.findViewById(R.id.k_btn_cancle);
        k_btn_true = (TextView) datePopView.findViewById(R.id.k_btn_true);

        // The queries use this six-month span, while the date fields below are filled with a
        // one-month span until the user confirms a range.
        endTime = DateUtil.curTimeSubtrack();
        startTime = DateUtil.curLastMonth(6);

        healthDataUtil = new HealthDataUtil(this);
        dbManager = new DBManager(this);

        health_data_group_2 = (RadioButton) findViewById(R.id.health_data_group_2);

        // The user's own entry is added first, at position 0, so onItemClick can map list
        // positions straight onto familyDataBeans.
        if (KApplication.getSharedApplication().isLogin()) {

            familyId = LoginUtil.getCurrentUserId() + "";
            // 初始化成员数据
            familyDataBeans = new ArrayList<FamilyDataBean>();

            FamilyDataBean healthFamilyBean = new FamilyDataBean();
            healthFamilyBean.setName("我的数据");
            healthFamilyBean.setHeadImg(LoginUtil.getHeadimgUrl());
            healthFamilyBean.setFid(familyId + "");
            familyDataBeans.add(healthFamilyBean);

            List<FamilyDataBean> familyDataBeans010 = KApplication.getSharedApplication()
                    .getAllFamilyUserList();
            familyDataBeans.addAll(familyDataBeans010);
            // 直接跳转至血压报告
            if (BloodPressureActivity.track == 2) {
                health_data_group_2.setChecked(true);
                // 记录数据隐藏
                k_health_record.setVisibility(View.GONE);
                k_health_trend.setVisibility(View.VISIBLE);
            }
        }
        // When logged out, familyDataBeans stays null, and the member-popup case in onClick checks
        // for that before opening.
        if (!KApplication.getSharedApplication().isLogin()) {
            familyId = "-1000";
        }

        // 获得健康的树的结构数据
        nodeResources = dbManager.findTreeHealthRecords(familyId + "", startTime, endTime);
        listView.setRes(this, nodeResources);

        adapter.setHeathData(familyDataBeans);
        popListView.setAdapter(adapter);

        if (KApplication.ifMonthData) {
            editext(startTime, endTime);// 修改数据
        } else {
            editext(DateUtil.curLastMonth(1), endTime);// 修改数据
        }
    }

    // Splits each date string into year, month and day and fills the six popup fields. The confirm
    // button reads these fields back, so they decide the span that gets applied. The end day comes
    // from getDay3, while the start day uses getDay.
    private void editext(String form, String to) {
        fromyear = DateUtil.getYear(form);
        frommonth = DateUtil.getMonth(form);
        fromday = DateUtil.getDay(form);

        toyear = DateUtil.getYear(to);
        tomonth = DateUtil.getMonth(to);
        today = DateUtil.getDay3(to);

        k_health_data_from_year.setText(fromyear);
        k_health_data_from_month.setText(frommonth);
        k_health_data_from_day.setText(fromday);
        k_health_data_to_year.setText(toyear);
        k_health_data_to_month.setText(tomonth);
        k_health_data_to_day.setText(today);
    }

    // Every handler is this activity. The three radio groups share onCheckedChanged, which tells
    // them apart by group id.
    private void setListener() {

        k_health_data_return.setOnClickListener(this);
        k_health_data_title_w.setOnClickListener(this);// 浮动窗口
        k_health_data_title_date_time.setOnClickListener(this);// 设置浮动窗口
        k_health_data_title_add_data.setOnClickListener(this);// 添加数据
        health_data_group.setOnCheckedChangeListener(this);
        popListView.setOnItemClickListener(this);

        k_btn_cancle.setOnClickListener(this);// 取消事件
        k_btn_true.setOnClickListener(this);// 保存事件
        health_date_radio_group_in.setOnCheckedChangeListener(this);
        // 开始时间
        k_health_data_from_year.setOnClickListener(this);
        k_health_data_from_month.setOnClickListener(this);
        k_health_data_from_day.setOnClickListener(this);
        // 结束时间
        k_health_data_to_year.setOnClickListener(this);// YYYY-MM-DD
        k_health_data_to_month.setOnClickListener(this);
        k_health_data_to_day.setOnClickListener(this);

        // 绘图相关的方法
        k_radio_group_chart.setOnCheckedChangeListener(this);

        btnPP.setOnClickListener(this);
        btnPulse.setOnClickListener(this);
    }

    // Fetches records for the current user over startTime to endTime on a new thread and inserts
    // them into the database. It touches no views, so showing the new data needs a later
    // freshData.
    private void myThread() {
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObject = healthDataUtil.getHealthdata(LoginUtil.getCurrentUserId(), startTime,
                        endTime);
                dbManager.insertHealthRecords(jsonObject, LoginUtil.getCurrentUserId());
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_health_data_pp:
                // The pulse-pressure button always ends with isShowPP true and always refreshes,
                // even when pulse pressure was already shown.
                if (!isShowPP) {
                    isShowPP = true;
                }
                if (isShowPP) {
                    btnPP.setBackgroundResource(R.drawable.k_back_border);
                    btnPulse.setBackgroundResource(0);
                }
                freshData();
                break;

            case R.id.btn_health_data_pulse:
                // The heart-rate button refreshes only when leaving pulse-pressure mode. Repeated
                // taps only reapply the highlight.
                if (isShowPP) {
                    isShowPP = false;
                    freshData();
                }
                if (!isShowPP) {

                    btnPulse.setBackgroundResource(R.drawable.k_back_border);
                    btnPP.setBackgroundResource(0);
                }
                break;

            case R.id.k_btn_cancle:
                datePopupWindow.dismiss();
                break;

            case R.id.k_btn_true:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.DATA_CHOOSE_TIME_SAVE);
                KApplication.ifMonthData = true;
                // The fields are joined as year-month-day and passed through getDateString2. The
                // end gets " 23:59:59" appended so records on the end day fall inside the span.
                startTime = DateUtil.getDateString2(k_health_data_from_year.getText() + "-"
                        + k_health_data_from_month.getText() + "-"
                        + k_health_data_from_day.getText());
                // 到结束日的最后一刻
                endTime = DateUtil.getDateString2(k_health_data_to_year.getText() + "-"
                        + k_health_data_to_month.getText() + "-"
                        + k_health_data_to_day.getText()) + " 23:59:59";
                // The tree list is rebuilt for the new span, then editext rewrites the fields from
                // the normalised strings before the charts refresh.
                nodeResources = dbManager.findTreeHealthRecords(familyId + "", startTime, endTime);
                listView.setRes(this, nodeResources);
                datePopupWindow.dismiss();
                editext(startTime, endTime);// 修改数据

                OneDateInterval = DateUtil.getDayDateString(startTime, endTime);
                freshData();
                break;

            case R.id.k_health_data_return:
                // A track value of 3 returns to the health score screen, and any other value goes
                // to HypertensionHosActivity. This activity finishes in both cases.
                if (BloodPressureActivity.track == 3) {
                    // 跳转至健康评估界面
                    startActivity(new Intent(this, HealthScoreActivity.class));
                } else {
                    Intent intent = new Intent(getApplicationContext(), HypertensionHosActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.k_health_data_title_add_data:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.DATA_BP_ADD);
                Intent intent = new Intent(HealthDataActivity.this, AddBloodPressureActivity.class);
                Bundle bundle = new Bundle();
                // familyId travels inside a nested bundle, and this class's name goes as a
                // separate extra. When the add screen closes, onResume runs freshData, so new
                // records show up.
                bundle.putSerializable("HYPERTENSION_FAMILY_ID", familyId);
                intent.putExtra("from_page_qualified_class_name", HealthDataActivity.class.getName());
                intent.putExtra("HYPERTENSION_FROM_BUDDLE", bundle);
                startActivity(intent);
                break;
            case R.id.k_health_data_title_date_time:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.DATA_CHOOSE_TIME);
                // The popup is created once, lazily. If it is already showing it is dismissed,
                // then shown again centred on the date icon.
                dateChoicePop();
                if (datePopupWindow.isShowing()) {
                    datePopupWindow.dismiss();
                }
                datePopupWindow.showAtLocation(k_health_data_title_date_time, Gravity.CENTER, Gravity.CENTER,
                        Gravity.CENTER);
                break;
            case R.id.k_health_data_title_w:
                // Opens only when there is a member list, which requires being logged in.
                if (familyDataBeans != null && !familyDataBeans.isEmpty()) {
                    familysPop();
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow.showAsDropDown(k_health_data_title_tv, 0, 0);
                    popupWindow.update();
                }
                break;
            default:
                break;
        }

    }

    // 初始化成员选择弹窗
    private void familysPop() {
        if (popupWindow == null) {
            // The width is fixed at first creation to two thirds of the title bar's width read at
            // click time, after layout; for example, 900 px gives 600 px. Later size changes are
            // not applied.
            popupWindow = new PopupWindow(popView, k_health_data_title_w.getWidth() * 2 / 3,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
        }
    }

    // 日期选择的pop
    private void dateChoicePop() {
        // Created once and reused, so its fields keep the values that editext last wrote.
        if (datePopupWindow == null) {
            datePopupWindow = new PopupWindow(datePopView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            datePopupWindow.setFocusable(true);
            datePopupWindow.setTouchable(true);
            datePopupWindow.setOutsideTouchable(false);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The record/trend tab group only swaps which section is visible. It does not reload data.
        if (group.getId() == R.id.health_data_group) {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.health_data_group_1:
                    analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.DATA_BP_RECORD_PART);
                    // 记录数据显示
                    k_health_record.setVisibility(View.VISIBLE);
                    k_health_trend.setVisibility(View.GONE);
                    break;
                case R.id.health_data_group_2:
                    analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.DATA_BP_TRENDS_PART);
                    // 记录数据隐藏
                    k_health_record.setVisibility(View.GONE);
                    k_health_trend.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        } else if (group.getId() == R.id.health_date_radio_group_in) {
            // The presets only set startTime, endTime and the popup fields, without querying. The
            // confirm button later rebuilds the span from those fields. The chosen preset turns
            // white and the others black.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.k_health_one_week:
                    startTime = DateUtil.CurLastWeekToStrng(1);
                    endTime = DateUtil.curTimeSubtrack();

                    k_health_one_week.setTextColor(getResources().getColor(android.R.color.white));
                    k_health_two_week.setTextColor(getResources().getColor(android.R.color.black));
                    k_health_one_month.setTextColor(getResources().getColor(android.R.color.black));
                    k_health_three_month.setTextColor(getResources()
                            .getColor(android.R.color.black));
                    editext(startTime, endTime);// 修改数据
                    break;
                case R.id.k_health_two_week:
                    startTime = DateUtil.CurLastWeekToStrng(2);
                    endTime = DateUtil.curTimeSubtrack();

                    k_health_one_week.setTextColor(getResources().getColor(android.R.color.black));
                    k_health_two_week.setTextColor(getResources().getColor(android.R.color.white));
                    k_health_one_month.setTextColor(getResources().getColor(android.R.color.black));
                    k_health_three_month.setTextColor(getResources()
                            .getColor(android.R.color.black));
                    editext(startTime, endTime);// 修改数据
                    break;
                case R.id.k_health_one_month:
                    startTime = DateUtil.curLastMonth(1);
                    endTime = DateUtil.curTimeSubtrack();

                    k_health_one_week.setTextColor(getResources().getColor(android.R.color.black));
                    k_health_two_week.setTextColor(getResources().getColor(android.R.color.black));
                    k_health_one_month.setTextColor(getResources().getColor(android.R.color.white));
                    k_health_three_month.setTextColor(getResources()
                            .getColor(android.R.color.black));
                    editext(startTime, endTime);// 修改数据
                    break;
                case R.id.k_health_three_month:
                    startTime = DateUtil.curLastMonth(3);
                    endTime = DateUtil.curTimeSubtrack();

                    k_health_one_week.setTextColor(getResources().getColor(android.R.color.black));
                    k_health_two_week.setTextColor(getResources().getColor(android.R.color.black));
                    k_health_one_month.setTextColor(getResources().getColor(android.R.color.black));
                    k_health_three_month.setTextColor(getResources()
                            .getColor(android.R.color.white));
                    editext(startTime, endTime);// 修改数据
                    break;
            }

        } else if (group.getId() == R.id.k_radio_group_chart) {
            // Switching the period sets cycle, swaps the highlight and the time labels, then
            // freshData reloads records and rebuilds the points in the new mode.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.k_chart_second: // 按次
                    analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.DATA_BP_TRENDS_TIMES);
                    cycle = 0;
                    k_chart_second.setTextColor(getResources().getColor(R.color.white_text));
                    k_chart_day.setTextColor(getResources().getColor(R.color.black));
                    tv_date_time_tag.setText(getResources().getString(
                            R.string.chart_time_hours_zero));
                    tv_date_time_bottom.setText(getResources().getString(
                            R.string.chart_time_hours_zero));
                    freshData();
                    break;
                case R.id.k_chart_day: // 按天
                    analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.DATA_BP_TRENDS_DAY);
                    cycle = 1;
                    k_chart_second.setTextColor(getResources().getColor(R.color.black));
                    k_chart_day.setTextColor(getResources().getColor(R.color.white_text));
                    tv_date_time_tag
                            .setText(getResources().getString(R.string.chart_time_cycle_one));
                    tv_date_time_bottom.setText(getResources().getString(
                            R.string.chart_time_cycle_one));
                    freshData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.DATA_CHOOSE_USER);
        popupWindow.dismiss();

        // position indexes familyDataBeans in adapter order, where 0 is the user's own data.
        familyId = familyDataBeans.get(position).getFid();
        String familyName = familyDataBeans.get(position).getName();
        k_health_data_title_tv.setText(familyName);
        // The tree list and the charts are both reloaded for the chosen member, keeping the
        // current span.
        nodeResources = dbManager.findTreeHealthRecords(familyId + "", startTime, endTime);
        listView.setRes(this, nodeResources);

        freshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An incoming family_id extra is read as a long, with getCurrentUserId() as the default.
        // Removing it stops later resumes from overriding a member picked from the popup.
        if (getIntent().hasExtra("family_id")) {
            familyId = getIntent().getLongExtra("family_id", getCurrentUserId()) + "";
            getIntent().removeExtra("family_id");
        }
        KLog.p("成员ID:" + familyId);
        // When logged out, "-1000" wins over any extra.
        if (!KApplication.getSharedApplication().isLogin()) {
            familyId = "-1000";
        }
        if (familyDataBeans != null) {
            // 初始化显示人数据
            for (FamilyDataBean df : familyDataBeans) {// 查看该人数据是否存在，如果存在取其名字
                // Matches by string equality on fid. Without a match, the title text and the tree
                // list keep their previous contents.
                if (df != null && df.getFid() != null && df.getFid().equals(familyId)) {
                    k_health_data_title_tv.setText(df.getName());
                    nodeResources = dbManager.findTreeHealthRecords(familyId + "", startTime,
                            endTime);
                    listView.setRes(this, nodeResources);
                }
            }
        }
        // Runs on every resume, so the charts reload after returning from any screen.
        freshData();
        // Paired with onActivityPause in onPause, so each visible period of this screen is
        // reported to the analyser.
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }
}
