/*
 * Computes a user's three score parts and exchanges scores with the server. getBaseScore reads
 * stored base info through DBManager. getHealthScore builds a WeekHealth from the last week's
 * local blood pressure records. getHabitScore combines that with a WeekHabit assembled from
 * locally stored habits, server check-in counts, the server tool list and local reminders; each
 * result is handed to ScoreModel. The other public methods build service URLs, send the total or
 * the sub-scores, and read back the stored high score.
 */
package cn.caltania.hypertension.score;

import android.content.Context;
import android.text.TextUtils;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.toolsbean.ControllerToolsbean;
import cn.caltania.hypertension.pressuretools.toolsbean.HabitdetialBean;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;
import cn.caltania.hypertension.util.DateUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.PostUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 档案总得分
 */
public class ScoreUtil {

    private static final String TAG = "ScoreUtil";
    private Context ctx;
    private String userId = "";
    /**
     * Created once per instance and shared by every local query below.
     */
    private DBManager db_mgr;

    /**
     * userId is kept as a string; the methods that query by it call Integer.parseInt, so a
     * non-empty value that is not a decimal integer makes them throw NumberFormatException.
     */
    public ScoreUtil(Context ctx, String userId) {
        this.ctx = ctx;
        this.userId = userId;
        db_mgr = new DBManager(ctx);
    }

    /**
     * 格式化数字，保留一个小数
     */
    public static String formatStore(double number) {
        // Uses the default locale's number format, so separators follow the device and grouping
        // applies: 87 gives "87.0", 87.46 gives "87.5", and 1234.5 gives "1,234.5" under an
        // English locale.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1); // 设置保留一个小数位
        // Setting the minimum as well as the maximum forces exactly one fraction digit, so whole
        // numbers still show ".0".
        format.setMinimumFractionDigits(1);
        return format.format(number);
    }

    /**
     * 基础得分
     */
    public float getBaseScore() {
        // An empty user id returns 0 before Integer.parseInt can throw on it.
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }

        BaseInfo baseInfo = db_mgr.queydateScoreModle(Integer.parseInt(userId));
        // Missing base info, or a non-positive userId inside it, counts as no data and scores 0
        // without reaching ScoreModel.
        if (baseInfo == null || baseInfo.userId <= 0) {
            return 0;
        }
        KLog.d("基础信息:" + baseInfo);
        return (float) ScoreModel.getBaseScore(baseInfo);
    }

    /**
     * 档案得分
     */
    public float getHealthScore() {
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }
        // The WeekHealth is rebuilt from the database on each call; nothing is cached between the
        // score methods.
        WeekHealth weekHealth = getWeekHealth();
        return (float) ScoreModel.getHealthScore(weekHealth);
    }

    /**
     * 习惯得分
     */
    public float getHabitScore() {
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }
        // Rebuilds the same WeekHealth that getHealthScore uses, then gathers habit data, which
        // includes the server requests made in getHabitDetails and getTools.
        WeekHealth weekHealth = getWeekHealth();
        WeekHabit weekHabit = getWeekHabit();
        KLog.d("习惯信息:" + weekHabit);
        return (float) ScoreModel.getHabitScore(weekHabit, weekHealth);
    }

    private WeekHealth weekHealth;
    private WeekHabit weekHabit;
    private Habit habit;

    /**
     * 获取健康数据
     */
    private WeekHealth getWeekHealth() {
        // Returned unchanged when there is no user or no record: count stays 0 and every other
        // field keeps its -1 default, and the divisions by count below never run with zero.
        WeekHealth weekHealth = new WeekHealth();
        if (TextUtils.isEmpty(userId)) {
            return weekHealth;
        }
        // Loads this user's records in the range from DateUtil.lastWeek() to
        // DateUtil.curTimeSubtrack().
        List<HealthRecord> mHealthRecords = db_mgr.findHealthRecords(userId,
                DateUtil.lastWeek(), DateUtil.curTimeSubtrack());
        if (mHealthRecords == null || mHealthRecords.isEmpty()) {
            return new WeekHealth();
        }

        weekHealth.count = mHealthRecords.size();

        // The sums are kept in long so that adding many readings does not overflow an int before
        // the division.
        long systolic = 0L;
        long diastolic = 0L;
        long pulse = 0L;
        for (HealthRecord record : mHealthRecords) {
            systolic += record.sbp_value;
            diastolic += record.dbp_value;
            pulse += record.pulse_value;
        }

        // The cast applies to the long sum before dividing, so this is integer division and
        // truncates: systolic readings 120, 130 and 141 sum to 391 and give 130, not 130.33.
        weekHealth.blood_pressure_systolic = (int) systolic / weekHealth.count;
        int blood_pressure_diastolic = (int) diastolic / weekHealth.count;
        // Only the systolic mean is stored; the diastolic mean is used just here to rate the
        // level, taking element 0 of the array KUtil returns.
        weekHealth.blood_pressure_level = KUtil.getBloodPressEvaluation(
                weekHealth.blood_pressure_systolic, blood_pressure_diastolic)[0];
        weekHealth.hear_rate = (int) pulse / weekHealth.count;

        // The spread is measured around the truncated integer means computed above, not around
        // exact averages.
        double systolicS = 0f;
        double pulseS = 0f;
        // Continuing 120, 130, 141 around mean 130: squared deviations 100, 0 and 121 sum to 221,
        // so the variance is 221 / 3 ≈ 73.67 and the standard deviation ≈ 8.58; the stored mean
        // squared error is that deviation divided by the count, ≈ 2.86.
        for (HealthRecord record : mHealthRecords) {
            systolicS += Math.pow(record.sbp_value - weekHealth.blood_pressure_systolic, 2);
            pulseS += Math.pow(record.pulse_value - weekHealth.hear_rate, 2);
        }

        // 方差 = 每个样本值与全体样本值平均数之差的平方之和除以样本个数；
        // 收缩压方差
        weekHealth.blood_pressure_variance = systolicS / weekHealth.count;
        // 收缩压标准差
        weekHealth.blood_pressure_standard_deviation = Math
                .sqrt(weekHealth.blood_pressure_variance);
        // 收缩压均方差
        weekHealth.blood_pressure_mean_squared_error = weekHealth.blood_pressure_standard_deviation
                / weekHealth.count;

        // 平均心率等级
        weekHealth.heart_rate_level = KUtil.getHeartRateLevel(weekHealth.hear_rate);
        // 心率方差
        weekHealth.heart_rate_variance = pulseS / weekHealth.count;

        // BMI comes from the logged-in user, not from the week's records; with no login info
        // week_mean_bmi stays -1.
        LoginUser mLoginUser = KApplication.getSharedApplication().getLoginInfo();
        // 平均bmi
        if (mLoginUser != null) {
            weekHealth.week_mean_bmi = mLoginUser.bmi;
        }
        return weekHealth;
    }

    private WeekHabit getWeekHabit() {
        // Its flags stay false and its counts 0 when there is no user.
        WeekHabit weekHabit = new WeekHabit();
        if(TextUtils.isEmpty(userId)){
            return weekHabit;
        }

        List<HabitdetialBean> habitDetailsBeens = getHabitDetails();
        // With no server check-in list (offline, logged out, failed request or no records) the
        // method returns here, so local habits, the pedometer tool and reminders are not read
        // either.
        if (habitDetailsBeens == null || habitDetailsBeens.isEmpty()) {
            return weekHabit;
        }

        // First pass over the user's locally stored habits: a known system habit id sets its use_
        // flag, and any other habit with a positive score goes into otherHabitClock with 0
        // check-ins, so it is counted even if the server list has no entry for it.
        List<HabitdetialBean> allHabit = db_mgr.queryHabit(Integer.parseInt(userId));
        for (HabitdetialBean habitdetialBean : allHabit) {
            if (habitdetialBean.id == Habit.SYS_HABIT.HABIT_MEASURE.getId()) {
                weekHabit.use_measure_mind = true;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.HABIT_MEDICINE.getId()) {
                weekHabit.use_medicine_mind = true;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.LESS_SALT.getId()) {
                weekHabit.use_less_salt = true;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.HABIT_SPORT.getId()) {
                weekHabit.use_sport = true;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.ANTI_FATNESS.getId()) {
                weekHabit.use_anti_fatness = true;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.EAT_FRUIT.getId()) {
                weekHabit.use_eat_fruit = true;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.EAT_VEGETABLE.getId()) {
                weekHabit.use_eat_vegetable = true;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.SLIM.getId()) {
                weekHabit.use_slim_bmi = true;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.ANTI_SMOKING.getId()) {
                weekHabit.use_anti_smoking = true;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.ANTI_WINE.getId()) {
                weekHabit.use_anti_wine = true;
            } else {
                if(habitdetialBean.getScore() > 0){ // 积分不为0 才是习惯
                    weekHabit.otherHabitClock.put(habitdetialBean.id,0);
                }
            }
        }

        // 设置打卡次数
        for (HabitdetialBean habitdetialBean : habitDetailsBeens) {
            // Second pass over the server list stores this week's check-in counts; an id outside
            // the system habits with a positive score is put into otherHabitClock even if the
            // first pass did not add it, replacing any 0 entered there.
            int clock = habitdetialBean.getCurrWeekCount();

            if (habitdetialBean.id == Habit.SYS_HABIT.HABIT_MEASURE.getId()) {
                weekHabit.measure_mind_clock = clock;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.HABIT_MEDICINE.getId()) {
                weekHabit.medicine_mind_clock = clock;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.LESS_SALT.getId()) {
                weekHabit.less_salt_clock = clock;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.HABIT_SPORT.getId()) {
                weekHabit.sport_clock = clock;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.ANTI_FATNESS.getId()) {
                weekHabit.anti_fatness_clock = clock;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.EAT_FRUIT.getId()) {
                weekHabit.eat_fruit_clock = clock;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.EAT_VEGETABLE.getId()) {
                weekHabit.eat_vegetable_clock = clock;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.SLIM.getId()) {
                // The SLIM count goes into slim_bmi, which WeekHabit declares as a double.
                weekHabit.slim_bmi = clock;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.ANTI_SMOKING.getId()) {
                weekHabit.anti_smoking_clock = clock;
            } else if (habitdetialBean.id == Habit.SYS_HABIT.ANTI_WINE.getId()) {
                weekHabit.anti_wine_clock = clock;
            } else {
                if(habitdetialBean.getScore() > 0){ // 积分不为0 才是习惯
                    weekHabit.otherHabitClock.put(habitdetialBean.id,clock);
                }
            }
        }

        List<ControllerToolsbean> tools = getTools();
        for (ControllerToolsbean controllerToolsbean : tools) {
            // Tool id 3, marked by the comment as the pedometer, counts only when isUsed is
            // exactly 1.
            if (controllerToolsbean.toolId == 3 && controllerToolsbean.isUsed == 1) { // 计步器
                weekHabit.use_pedometer = true;
            }
        }

        // Reminder types "0" (measurement) and "2" (medication) are read locally; any reminder of
        // either type turns its use_ flag on even if the habit list did not.
        List<ReminderBean> measure_reminders = db_mgr.queryReminder("0"); // 测量提醒
        List<ReminderBean> medicine_reminders = db_mgr.queryReminder("2"); // 服药提醒

        if(measure_reminders != null && measure_reminders.size() > 0){
            weekHabit.use_measure_mind = true;
        }

        if(medicine_reminders != null && medicine_reminders.size() > 0){
            // 是否有服药提醒
            weekHabit.use_medicine_mind = true;
        }

        return weekHabit;
    }

    /**
     * 签到列表
     */
    private List<HabitdetialBean> getHabitDetails() {

        // Each early return hands back this empty list, never null.
        List<HabitdetialBean> habitDetailsBeens = new ArrayList<HabitdetialBean>();

        String getSignlestHabitsUrl = NetUtils.getServiceUrl(ctx,
                R.string.get_signhabit_url, true);

        // Network and login are checked before the request is sent.
        if (!NetUtils.getNetworkIsAvailable(ctx)) {
            return habitDetailsBeens;
        }

        if (!KApplication.getSharedApplication().isLogin()) {
            return habitDetailsBeens;
        }

        JSONObject mJsonObject = NetUtils.getContent(getSignlestHabitsUrl);

        KLog.d("习惯签到:" + mJsonObject);

        // A response that NetUtils does not treat as successful also yields the empty list.
        if (!NetUtils.isSuccessful(mJsonObject)) {
            return habitDetailsBeens;
        }
        JSONArray jarray = mJsonObject.optJSONArray("records");
        HabitdetialBean mHabitdetialBean;

        if (jarray != null && jarray.length() > 0) {
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jsonObject = jarray.optJSONObject(i);

                mHabitdetialBean = new HabitdetialBean();
                // Each server field is copied by name; habitId, score and currWeekCount are the
                // values getWeekHabit later reads.
                mHabitdetialBean.setUeserId(PostUtils.getIntValueInJSON(jsonObject, "userId"));
                mHabitdetialBean.setSignName(PostUtils.getStringValueInJSON(jsonObject, "name"));
                mHabitdetialBean.setSignCount(PostUtils.getIntValueInJSON(jsonObject, "myCount"));
                mHabitdetialBean.setSignNumber(PostUtils.getIntValueInJSON(jsonObject, "allCount"));
                mHabitdetialBean.setId(PostUtils.getIntValueInJSON(jsonObject, "habitId"));
                mHabitdetialBean.setSignState(PostUtils.getIntValueInJSON(jsonObject, "isCompleted"));
                mHabitdetialBean.setDays(PostUtils.getIntValueInJSON(jsonObject, "days"));
                mHabitdetialBean.setCurrMonthCount(PostUtils.getIntValueInJSON(jsonObject, "currMonthCount"));
                mHabitdetialBean.setScore(PostUtils.getIntValueInJSON(jsonObject, "score"));
                mHabitdetialBean.setCurrWeekCount(PostUtils.getIntValueInJSON(jsonObject, "currWeekCount"));

                habitDetailsBeens.add(mHabitdetialBean);
            }
        }
        return habitDetailsBeens;
    }

    /**
     * 我的工具列表
     */
    private List<ControllerToolsbean> getTools() {
        // Here the request is issued first, and its result is used only if the network and login
        // checks below pass.
        JSONObject mJsonObject = NetUtils.getContent(NetUtils.getServiceUrl(ctx,
                R.string.get_tools_list_url, true));
        KLog.d("控压工具:" + mJsonObject);
        List<ControllerToolsbean> controllerToolsbeens = new ArrayList<ControllerToolsbean>();

        if (!NetUtils.getNetworkIsAvailable(ctx)) {
            return controllerToolsbeens;
        }
        if (!KApplication.getSharedApplication().isLogin()) {
            return controllerToolsbeens;
        }

        if (!NetUtils.isSuccessful(mJsonObject)) {
            return controllerToolsbeens;
        }
        ControllerToolsbean mToolsbean;
        JSONArray jarray = mJsonObject.optJSONArray("userToolsList");
        if (jarray != null && jarray.length() > 0) {

            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jsonObject = jarray.optJSONObject(i);
                mToolsbean = new ControllerToolsbean();
                mToolsbean.toolId = PostUtils.getIntValueInJSON(jsonObject, "toolId");
                mToolsbean.toolName = PostUtils.getStringValueInJSON(jsonObject, "name");
                mToolsbean.toolDesc = PostUtils.getStringValueInJSON(jsonObject, "toolDesc");
                mToolsbean.number = PostUtils.getIntValueInJSON(jsonObject, "number");
                // isUsed is kept as an int; getWeekHabit treats only 1 as in use.
                mToolsbean.isUsed = PostUtils.getIntValueInJSON(jsonObject, "isUsed");

                controllerToolsbeens.add(mToolsbean);
            }

        }
        return controllerToolsbeens;
    }

    /**
     * 计算档案总得分
     */
    public JSONObject getScoreTotal(float totalScore) {
        // The float is appended in Java's default string form, so 85.5f becomes "&score=85.5".
        JSONObject mJsonObject = NetUtils.getContent(NetUtils.getServiceUrl(ctx,
                R.string.get_total_score_url, true) + "&score=" + totalScore);
        return mJsonObject;
    }

    public String saveScoreString(String baseScore, String healthScore, String habitScore, String totalScore) {
        String save_score = saveHealthScoreUrl();

        // String.replace substitutes every occurrence literally, so the four values go into the
        // URL exactly as passed; the placeholder names must match the template built in
        // saveHealthScoreUrl.
        save_score = save_score.replace("{baseScore}", baseScore);
        save_score = save_score.replace("{healthScore}", healthScore);
        save_score = save_score.replace("{habitScore}", habitScore);
        save_score = save_score.replace("{totalScore}", totalScore);
        return save_score;
    }

    /**
     * 保存最高积分
     */
    public JSONObject saveHighScore(String baseScore, String healthScore, String habitScore, String totalScore) {
        // Fills the URL through saveScoreString and returns the parsed server response.
        return NetUtils.getContent(saveScoreString(baseScore, healthScore, habitScore, totalScore));
    }

    public String saveHealthScoreUrl() {
        String save_score = NetUtils.getServiceUrl(ctx,
                R.string.save_health_score, true);
        // Placeholder template that saveScoreString fills in; the names in braces must match its
        // replace calls.
        save_score += "&baseScore={baseScore}&healthScore={healthScore}&habitScore={habitScore}&totalScore={totalScore}";
        return save_score;
    }

    public String getHealthScores() {
        return NetUtils.getServiceUrl(ctx, R.string.get_health_score, true);
    }

    /**
     * 获取最高积分
     */
    public HighScore getHighScore() {
        // This request goes through JsonUtil, and any exception it throws is caught, so the caller
        // still gets a HighScore.
        String healthScores = getHealthScores();
        HighScore highScore = new HighScore();

        JSONObject JsonObject = null;
        try {
            JsonObject = JsonUtil.getContent(healthScores);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed or empty response returns a HighScore with its default field values.
        if (JsonObject == null) {
            return highScore;
        }

        JSONObject Object = JsonObject.optJSONObject("highScore");

        if (Object != null) {
            highScore.setUserId(Object.optInt("userId"));
            // org.json's optDouble gives NaN for an absent key, so a missing score becomes
            // Float.NaN; optInt gives 0 for a missing userId.
            highScore.setBaseScore((float) Object.optDouble("baseScore"));
            highScore.setHealthScore((float) Object.optDouble("healthScore"));
            highScore.setHabitScore((float) Object.optDouble("habitScore"));
            highScore.setTotalScore((float) Object.optDouble("totalScore"));
        }
        return highScore;
    }
}
