/*
 * Counts steps from accelerometer readings passed through a StepDetector, which calls onStep per
 * detected step; each step raises steps, distance and calories, saves them to preferences and, for
 * a logged-in user, to that day's database record. The counters belong to the day stored in mDay,
 * and the first step on a new day starts them again from zero. Values reach a bound client only
 * through passValue or the no-argument resetValues, both of which push all three values to the
 * single registered ICallback.
 */
package cn.caltania.hypertension.pcalculate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pcalculate.bean.Pedometer;
import cn.caltania.hypertension.pcalculate.putil.PedometerSettings;
import cn.caltania.hypertension.pcalculate.step.StepDetector;
import cn.caltania.hypertension.pcalculate.step.StepListener;

/**
 * 计步服务：通过加速度传感器计步，步数、距离（公里）和卡路里保存在"state"的SharedPreferences中
 * （键steps、distance、calories，与计步页面相同）。
 * 既可以startService在后台计步，也可以bind后通过ICallback接收每一步的数据。
 * 登录后每一步都写入当天的Pedometer记录（待上传），计步页面打开时从中接着显示；换天后从0开始。
 */
public class StepService extends Service implements StepListener {

    private static final String TAG = "StepService";

    /**
     * 步行时每千克体重每公里约消耗0.5千卡
     */
    private static final float CALORIES_PER_KG_KM = 0.5f;

    /**
     * Stays null when the device has no accelerometer; the service then runs without counting.
     */
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private StepDetector mStepDetector;

    private PedometerSettings mPedometerSettings;
    private SharedPreferences mState;

    private float mStepLength;// 步长，厘米
    private float mBodyWeight;// 体重，千克

    private int mSteps;
    private float mDistance;
    private float mCalories;
    /**
     * The day the counters belong to, as "yyyy-MM-dd" from today().
     */
    private String mDay;

    /**
     * Only one callback at a time; registering another replaces it.
     */
    private ICallback mCallback;

    private final IBinder mBinder = new StepBinder();

    /**
     * 绑定服务后通过getService()取得服务
     */
    public class StepBinder extends Binder {
        public StepService getService() {
            // Returns the service instance itself, so a bound client calls its methods directly.
            return StepService.this;
        }
    }

    /**
     * 每一步依次回调stepsChanged、distanceChanged、caloriesChanged
     */
    public interface ICallback {
        void stepsChanged(int value);

        void distanceChanged(float value);

        void caloriesChanged(float value);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KLog.d(TAG, "onCreate");
        mState = getSharedPreferences("state", Context.MODE_PRIVATE);
        mDay = today();
        // Saved counters are only restored when they were saved today; otherwise the fields keep
        // their zero defaults.
        if (mDay.equals(mState.getString("day", null))) {
            mSteps = mState.getInt("steps", 0);
            mDistance = mState.getFloat("distance", 0);
            mCalories = mState.getFloat("calories", 0);
        }

        // Created before reloadSettings so the sensitivity is applied to it.
        mStepDetector = new StepDetector();
        mStepDetector.addStepListener(this);
        reloadSettings();

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (mSensor != null) {
            // SENSOR_DELAY_GAME delivers readings faster than the normal rate.
            mSensorManager.registerListener(mStepDetector, mSensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            KLog.e(TAG, "没有加速度传感器，无法计步");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed; the intent is
        // not used, so a null intent on restart does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        KLog.d(TAG, "onDestroy");
        if (mSensorManager != null && mSensor != null) {
            mSensorManager.unregisterListener(mStepDetector);
        }
        // The counters are saved before the service goes away, so the next onCreate can continue
        // them on the same day.
        saveState();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerCallback(ICallback cb) {
        mCallback = cb;
    }

    /**
     * 重新读取步长、体重和灵敏度
     */
    public void reloadSettings() {
        // Reread each call; already counted distance and calories keep the old values, and only
        // later steps use the new step length and weight.
        mPedometerSettings = new PedometerSettings(PreferenceManager.getDefaultSharedPreferences(this));
        mStepLength = mPedometerSettings.getStepLength();
        mBodyWeight = mPedometerSettings.getBodyWeight();
        if (mStepDetector != null) {
            mStepDetector.setSensitivity(mPedometerSettings.getSensitivity());
        }
    }

    /**
     * 清零并通知回调
     */
    public void resetValues() {
        // Clears counters without changing mDay or the database record.
        mSteps = 0;
        mDistance = 0;
        mCalories = 0;
        saveState();
        notifyCallback();
    }

    /**
     * 从给定的值继续计步（绑定时用当天已保存的数据）
     */
    public void resetValues(int steps, float kilometers, int calories) {
        // Unlike the no-argument form, this does not notify the callback; the int calories are
        // widened to float.
        mSteps = steps;
        mDistance = kilometers;
        mCalories = calories;
        saveState();
    }

    @Override
    public void onStep() {
        // Checked before counting, so the first step after midnight gives a count of 1 for the new
        // day.
        if (!today().equals(mDay)) {
            mDay = today();
            mSteps = 0;
            mDistance = 0;
            mCalories = 0;
        }
        mSteps++;
        // Step length in centimeters to kilometers: 70cm gives 0.0007km.
        float kilometers = mStepLength / 100000f;
        mDistance += kilometers;
        // Weight times distance times 0.5: 60kg over 0.0007km adds 0.021 kcal per step.
        mCalories += mBodyWeight * kilometers * CALORIES_PER_KG_KM;
        saveState();
        savePedometer();
    }

    private static String today() {
        // Uses the device's default time zone, so the day changes at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * 登录用户当天的步数写入Pedometer表，isUpload为0，由UploadStepService上传
     */
    private void savePedometer() {
        KApplication app = KApplication.getSharedApplication();
        if (!app.isLogin() || app.getLoginInfo() == null) {
            return;
        }
        DBManager db = DBManager.getInstance(this);
        // The record for this user and day is loaded and overwritten with the running totals.
        Pedometer pedometer = db.getPedometerByDate(app.getLoginInfo()._id, mDay);
        pedometer.setUser_id(app.getLoginInfo()._id);
        pedometer.setUser_name(app.getLoginInfo().user_name);
        pedometer.setPedometer_time(mDay);
        pedometer.setSteps(mSteps);
        pedometer.setKilometers(mDistance);
        // Calories are truncated for storage: 20.9 is stored as 20.
        pedometer.setCalories((int) mCalories);
        pedometer.setIsUpload(0);
        db.savePedometer(pedometer);
    }

    @Override
    public void passValue() {
        // Callback delivery is kept apart from onStep and happens only here or on a reset.
        notifyCallback();
    }

    private void notifyCallback() {
        if (mCallback != null) {
            mCallback.stepsChanged(mSteps);
            mCallback.distanceChanged(mDistance);
            mCallback.caloriesChanged(mCalories);
        }
    }

    private void saveState() {
        SharedPreferences.Editor editor = mState.edit();
        editor.putInt("steps", mSteps);
        editor.putFloat("distance", mDistance);
        editor.putFloat("calories", mCalories);
        editor.putString("day", mDay);
        // apply writes in the background; "day" is stored alongside the counters so onCreate can
        // tell whether they are from today.
        editor.apply();
    }
}
