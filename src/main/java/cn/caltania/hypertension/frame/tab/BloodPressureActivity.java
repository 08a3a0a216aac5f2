/*
 * Shows a blood pressure summary for the date window startTime..endTime: the newest, highest,
 * lowest and average readings, a count of normal readings, and a score. onCreate binds the views
 * and listeners. Each onResume reloads records from the local database, draws them with initData
 * and shows any cached score. When the user is logged in and the network is up, it starts worker
 * threads whose results come back through mHandler on the main thread: message 20 carries the
 * score, and message 241 carries remote records that replace the local ones and are drawn again.
 * Taps set TabHostActivity.radio and the static track field, log an analytics event and open
 * another screen, and some taps also finish this one.
 */
package cn.caltania.hypertension.frame.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.AddBloodPressureActivity;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.auth.LoginActivity;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.bean.HealthDataTrack;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.healthdata.HealthDataActivity;
import cn.caltania.hypertension.healthdata.data.HealthDataUtil;
import cn.caltania.hypertension.score.HealthScoreActivity;
import cn.caltania.hypertension.score.HighScore;
import cn.caltania.hypertension.score.ScoreUtil;
import cn.caltania.hypertension.util.DateUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import java.util.List;

import org.json.JSONObject;

public class BloodPressureActivity extends CommonActivity implements
        View.OnClickListener {

    private static final String TAG = "BloodPressureActivity";

    private ScoreUtil scoreUtil;
    private TextView tvScore;
    private TextView btnScore;
    private LinearLayout btn;
    private LinearLayout newestLayout;
    private LinearLayout maxLayout;
    private LinearLayout minLayout;
    private LinearLayout avgLayout;
    private LinearLayout total_score_k_hypersion;
    /**
     * Readings inside the window, filled from the database in onResume or from parsed remote data
     * in message 241. initData and the newest/max/min/avg taps only act on it when it is non-null
     * and non-empty.
     */
    private List<HealthRecord> healthRecords;
    /**
     * Loaded only when the user is logged in, and read only to choose the empty-state message.
     * When logged out it keeps whatever it held before, which is null on the first resume.
     */
    private List<HealthRecord> healthRecordsAll;
    private DBManager dbManager;
    /**
     * These three score parts, and totalScore, are written by the worker thread in myThread, not
     * by the main thread.
     */
    private float healthScore;
    private float habbitScore;
    private float baseScore;
    private TextView new_data_blood;
    private TextView new_data_date;
    private TextView max_value_blood;
    private TextView max_value_date;
    private TextView min_blood_value;
    private TextView min_blood_date;
    private TextView avg_blood;
    private TextView avg_date;
    private TextView k_tv_hypertension_normal_data;


    private HealthDataTrack healthDataTrack;
    /**
     * Static, so the value outlives this activity. Set to 1 by a tap on the newest reading and to
     * 2 by a tap on max/min/avg when records exist, just before HealthDataActivity is started.
     */
    public static int track;

    private HealthDataUtil healthDataUtil;

    /**
     * Set once in initview, so every onResume in this activity's life queries the same window.
     */
    String startTime;
    String endTime;

    float total;


    /**
     * Created during construction on the main thread, so it handles messages on that thread; the
     * worker threads only post to it and never touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 20:
                    // Unboxes the Float that myThread autoboxed from totalScore. A score of 0 is
                    // still shown as text, but the health label is left as it was.
                    total = (Float) msg.obj;
                    tvScore.setText(ScoreUtil.formatStore(total));
                    if (total != 0) {
                        btnScore.setText("您的血压\t"
                                + healthDataUtil.getScoreIn(total));
                    }
                    break;

                case 241:
                    JSONObject jsonobj = (JSONObject) msg.obj;
                    // Remote records replace the database ones completely and are drawn again with
                    // the same rules.
                    healthRecords = healthDataUtil.getHealth(jsonobj);
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    float totalScore;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.k_hypertension_blood_pressure_activity);
        // initview must run first: it finds the views setListener attaches to, and it creates
        // dbManager and healthDataUtil, which onResume needs.
        initview();
        setListener();


    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsFactory.getAnalyser().onActivityResume(this);

        if (KApplication.getSharedApplication().isLogin()) {
            // Logged-in users query by their own id; the logged-out branch below uses the fixed id
            // "-1000" and does not load healthRecordsAll.
            healthRecords = dbManager.findHealthRecords(LoginUtil.getCurrentUserId() + "",
                    startTime, endTime);
            // 获取全部记录
            healthRecordsAll = dbManager.findAllHealthRecords(LoginUtil.getCurrentUserId() + "");
        } else {
            healthRecords = dbManager.findHealthRecords("-1000",
                    startTime, endTime);
        }
        // Draws the local data at once, so the screen is filled before any network result arrives.
        initData();
        SharedPreferences sp = SharedPreferencesUtil.getTotalScore(this.getApplicationContext());
        if (ifUserLogin()) {

            // Reads the score cached by an earlier myThread run, under "total_score_key" with a
            // default of 0. A non-zero value is shown now; 0 leaves the score views as they are
            // until message 20 arrives.
            float double1 = sp.getFloat("total_score_key", 0);
            if (double1 != 0) {
                tvScore.setText(ScoreUtil.formatStore(double1));
                btnScore.setText("您的血压\t" + healthDataUtil.getScoreIn(double1));
            }

            if (NetUtils.getNetworkIsAvailable(this.getApplicationContext())) {

                // Runs on every resume while the network is available, so the score is worked out
                // again each time.
                myThread();
            }

            if (NetUtils.getNetworkIsAvailable(this)) {
                // Remote records are fetched only while the first-login flag is set. initData
                // reads the same flag to decide which end of the list is the newest reading.
                if (SharedPreferencesUtil.getIsFirstLogin(BloodPressureActivity.this)) {
                    myThreadWeek();
                }
            }
        } else {
            // Logged out: the four stored scores are reset to 0 and the score view shows 0.
            SharedPreferencesUtil.setTotalScore(this.getApplicationContext(), 0, 0, 0, 0);
            tvScore.setText(ScoreUtil.formatStore(0)); // 血压分数
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }


    private void myThread() {
        new Thread() {

            @Override
            public void run() {
                // Message.obtain takes a message from the pool instead of allocating one each run.
                Message message = Message.obtain();
                message.what = 20;
                String userId = LoginUtil.getCurrentUserId() + "";
                scoreUtil = new ScoreUtil(context, userId);
                HighScore highScore = scoreUtil.getHighScore();
                baseScore = highScore.getBaseScore();
                healthScore = highScore.getHealthScore();
                habbitScore = highScore.getHabitScore();
                totalScore = baseScore + healthScore + habbitScore;
                message.obj = totalScore;
                // The message is sent before the scores are saved, so the label may update before
                // the preferences hold the new value. The next onResume then reads the saved
                // value.
                mHandler.sendMessage(message);

                SharedPreferencesUtil.setTotalScore(getApplicationContext(), totalScore, baseScore, healthScore, habbitScore);
            }
        }.start();
    }

    private void myThreadWeek() {
        new Thread() {

            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 241;
                int pid = LoginUtil.getCurrentUserId();
                // The network call runs on this thread. The result goes to the handler as is, and
                // message 241 parses it.
                JSONObject result = healthDataUtil.getHealthdata(pid, startTime, endTime);
                message.obj = result;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    private void initData() {
        // A null or empty list goes to the placeholder branch, so none of the get(...) calls below
        // run on an empty list.
        if (healthRecords != null && !healthRecords.isEmpty()) {
            // The track supplies the positions of the highest and lowest systolic readings, the
            // averages and the normal count. Its positions are used as indexes into healthRecords.
            healthDataTrack = healthDataUtil.geTrack(healthRecords);
            HealthRecord sdpMaxRecord = healthRecords.get(healthDataTrack.getSdpMaxPos());//最大值
            HealthRecord sdpMinRecord = healthRecords.get(healthDataTrack.getSdpMinPos());//最小值
            HealthRecord healthRecord;
            // Picks the newest reading. With the network up and the first-login flag set, it takes
            // the last element (index 2 of 3 records); in every other case it takes index 0.
            if (NetUtils.getNetworkIsAvailable(BloodPressureActivity.this)) {
                if (!SharedPreferencesUtil.getIsFirstLogin(BloodPressureActivity.this)) {
                    healthRecord = healthRecords.get(0);//最新值
                } else {
                    healthRecord = healthRecords.get(healthRecords.size() - 1);//最新值
                }

            } else {
                healthRecord = healthRecords.get(0);//最新值
            }
            // A made-up record that holds the averages. Its indicator is the first element of the
            // array from KUtil.getBloodPressEvaluation, so it can be labeled like a real reading.
            HealthRecord healthRecordAvg = new HealthRecord();
            healthRecordAvg.sbp_value = healthDataTrack.getAvgSbp();
            healthRecordAvg.dbp_value = healthDataTrack.getAvgDbp();
            int bloodPress[] = KUtil.getBloodPressEvaluation(healthRecordAvg.sbp_value, healthRecordAvg.dbp_value);
            healthRecordAvg.indicator = bloodPress[0];

            new_data_blood.setText(healthRecord.sbp_value + "/" + healthRecord.dbp_value + "mmHg");
            new_data_date.setText(healthDataUtil.getIndicator(healthRecord.indicator));

            max_value_blood.setText(sdpMaxRecord.sbp_value + "/" + sdpMaxRecord.dbp_value + "mmHg");
            max_value_date.setText(DateUtil.getHostDate(sdpMaxRecord.record_datetime));

            min_blood_value.setText(sdpMinRecord.sbp_value + "/" + sdpMinRecord.dbp_value + "mmHg");
            min_blood_date.setText(DateUtil.getHostDate(sdpMinRecord.record_datetime));

            avg_blood.setText(healthRecordAvg.sbp_value + "/" + healthRecordAvg.dbp_value + "mmHg");
            String curHostDate = healthDataUtil.getIndicator(healthRecordAvg.indicator);
            avg_date.setText(curHostDate);

            // Reports the list size and the normal count from the track; for example, 5 records
            // with 3 normal give "5条" and "3条".
            k_tv_hypertension_normal_data.setText("最近7天录入数据：" + healthRecords.size() + "条;正常值:" + healthDataTrack.getNormalPos() + "条。");

        } else {
            // 如果数据集中有记录数就提示要录入
            if (null != healthRecordsAll && !healthRecordsAll.isEmpty()) {
                // Some record exists outside the window, so the user is told there are no recent
                // readings rather than no data at all.
                new_data_blood.setText("最近没有记录，现在开始录入吧。 ");
            }// 如果没有任何记录，就提示要开始录入
            else {
                new_data_blood.setText("您还没有数据，现在开始录入吧。 ");
            }
            new_data_date.setText("");
            // The placeholders show "--/--mmHg" with the current date in place of a record date.
            max_value_blood.setText("--/--mmHg");
            max_value_date.setText(DateUtil.curHostDate());
            min_blood_value.setText("--/--mmHg");
            min_blood_date.setText(DateUtil.curHostDate());
            avg_blood.setText("--/--mmHg");
            avg_date.setText(DateUtil.curHostDate());
            k_tv_hypertension_normal_data.setText("最近7天录入数据：0条;正常值:0条。");
        }

    }

    private void setListener() {
        btn.setOnClickListener(this);
        btnScore.setOnClickListener(this);
        newestLayout.setOnClickListener(this);
        maxLayout.setOnClickListener(this);
        minLayout.setOnClickListener(this);
        avgLayout.setOnClickListener(this);
        total_score_k_hypersion.setOnClickListener(this);

    }

    private void initview() {
        startTime = DateUtil.CurLastWeekToStrng(1);
        endTime = DateUtil.curTimeSubtrack();
        new_data_blood = (TextView) findViewById(R.id.new_data_blood);
        new_data_date = (TextView) findViewById(R.id.new_data_date);

        max_value_blood = (TextView) findViewById(R.id.max_value_blood);
        max_value_date = (TextView) findViewById(R.id.max_value_date);

        min_blood_value = (TextView) findViewById(R.id.min_blood_value);
        min_blood_date = (TextView) findViewById(R.id.min_blood_date);

        avg_blood = (TextView) findViewById(R.id.avg_blood);
        avg_date = (TextView) findViewById(R.id.avg_date);

        total_score_k_hypersion = (LinearLayout) findViewById(R.id.total_score_k_hypersion);
        k_tv_hypertension_normal_data = (TextView) findViewById(R.id.k_tv_hypertension_normal_data);

        tvScore = (TextView) findViewById(R.id.k_hypertension_host_score);
        btnScore = (TextView) findViewById(R.id.k_tv_hypertension_press_blood_health);
        btn = (LinearLayout) findViewById(R.id.btn_add_pressure);
        newestLayout = (LinearLayout) findViewById(R.id.newest);
        maxLayout = (LinearLayout) findViewById(R.id.max);
        minLayout = (LinearLayout) findViewById(R.id.min);
        avgLayout = (LinearLayout) findViewById(R.id.avg);
        dbManager = new DBManager(this.getApplicationContext());

        healthDataUtil = new HealthDataUtil(this.getApplicationContext());
    }

    /**
     * Converts sp to px and adds 0.5 so the cast rounds to the nearest pixel: 14sp at
     * scaledDensity 2.0 gives 28.5, which becomes 28.
     */
    public static int sp2px(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Every branch except default sets TabHostActivity.radio to 1 before it navigates.
        switch (v.getId()) {

            // Does the same as the total_score_k_hypersion branch: opens the score screen when
            // logged in, otherwise the login screen, then finishes this activity.
            case R.id.k_tv_hypertension_press_blood_health:
                TabHostActivity.radio = 1;
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.INDEX_BP_SCORE);
                if (KApplication.getSharedApplication().isLogin()) {
                    // 血压得分
                    intent = new Intent(BloodPressureActivity.this, HealthScoreActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(BloodPressureActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.btn_add_pressure:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.INDEX_BP_ADD);

                TabHostActivity.radio = 1;

                intent = new Intent(BloodPressureActivity.this, AddBloodPressureActivity.class);
                Bundle data = new Bundle();
                // The add screen gets the user id and this class's name in a bundle under
                // "HYPERTENSION_FROM_BUDDLE".
                data.putSerializable("HYPERTENSION_FAMILY_ID", LoginUtil.getCurrentUserId() + "");
                data.putSerializable("from_page_qualified_class_name", BloodPressureActivity.class.getName());
                intent.putExtra("HYPERTENSION_FROM_BUDDLE", data);
                startActivity(intent);
                finish();

                break;
            case R.id.newest:
                TabHostActivity.radio = 1;

                // track is set to 1 even when the list is empty and the tap opens the add screen.
                // This branch finishes the activity in both cases.
                track = 1;
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.INDEX_REVIEW_HISTORY);

                // 有记录时查看历史数据，否则去录入
                if (null != healthRecords && !healthRecords.isEmpty()) {
                    intent = new Intent(getApplicationContext(), HealthDataActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(BloodPressureActivity.this, AddBloodPressureActivity.class);
                    Bundle data1 = new Bundle();
                    data1.putSerializable("HYPERTENSION_FAMILY_ID", LoginUtil.getCurrentUserId() + "");
                    data1.putSerializable("from_page_qualified_class_name", BloodPressureActivity.class.getName());
                    intent.putExtra("HYPERTENSION_FROM_BUDDLE", data1);
                    startActivity(intent);

                }

                finish();
                break;
            case R.id.max:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.INDEX_REVIEW_HISTORY);

                TabHostActivity.radio = 1;

                // 有记录时查看历史数据
                if (null != healthRecords && !healthRecords.isEmpty()) {
                    // With no records, the max, min and avg taps only log the event and set radio.
                    // They never finish this activity.
                    track = 2;
                    intent = new Intent(getApplicationContext(), HealthDataActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.min:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.INDEX_REVIEW_HISTORY);

                TabHostActivity.radio = 1;

                // 有记录时查看历史数据
                if (null != healthRecords && !healthRecords.isEmpty()) {
                    track = 2;
                    intent = new Intent(getApplicationContext(), HealthDataActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.avg:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.INDEX_REVIEW_HISTORY);

                TabHostActivity.radio = 1;

                // 有记录时查看历史数据
                if (null != healthRecords && !healthRecords.isEmpty()) {
                    track = 2;
                    intent = new Intent(getApplicationContext(), HealthDataActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.total_score_k_hypersion:
                TabHostActivity.radio = 1;

                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.INDEX_BP_SCORE);
                if (KApplication.getSharedApplication().isLogin()) {
                    // 血压得分
                    intent = new Intent(BloodPressureActivity.this, HealthScoreActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(BloodPressureActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns false without calling super, so the default back handling in super.onKeyDown
            // is skipped and back presses go to ExitByDoubleClickBackKey.
            this.ExitByDoubleClickBackKey();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
