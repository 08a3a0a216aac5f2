/*
 * Wraps a SharedPreferences instance given by the caller and reads or writes each pedometer
 * setting under its own string key, supplying a default when a key is absent. The service-state
 * methods work as a pair: saveServiceRunningWithTimestamp stores the running flag with the current
 * time, and isNewStart later compares that time against a ten-minute window. The zero-timestamp
 * variants write 0, so the next isNewStart check returns true. Every write goes through commit, so
 * the value is stored before the method returns.
 */
package cn.caltania.hypertension.pcalculate.putil;

import android.content.SharedPreferences;

/**
 * 计步器设置，保存在默认的SharedPreferences中：
 * 计步服务的运行状态、保持步频/速度的选项，以及计算距离和卡路里用的步长、体重和灵敏度。
 */
public class PedometerSettings {

    /**
     * These values are stored under KEY_MAINTAIN; savePaceOrSpeedSetting uses M_PACE and M_SPEED
     * to choose which desired-value key it writes.
     */
    public static final int M_NONE = 1;
    public static final int M_PACE = 2;
    public static final int M_SPEED = 3;

    /**
     * onPause保存的运行状态在这段时间内仍算"最近运行过"，超过后视为重新启动
     */
    private static final long NEW_START_INTERVAL = 10 * 60 * 1000;

    private static final String KEY_SERVICE_RUNNING = "service_running";
    private static final String KEY_LAST_SEEN = "last_seen";
    private static final String KEY_MAINTAIN = "maintain";
    private static final String KEY_DESIRED_PACE = "desired_pace";
    private static final String KEY_DESIRED_SPEED = "desired_speed";
    private static final String KEY_STEP_LENGTH = "step_length";
    private static final String KEY_BODY_WEIGHT = "body_weight";
    private static final String KEY_SENSITIVITY = "sensitivity";

    private SharedPreferences mSettings;

    public PedometerSettings(SharedPreferences settings) {
        mSettings = settings;
    }

    /**
     * 保持的选项：M_NONE、M_PACE或M_SPEED
     */
    public int getMaintainOption() {
        // Returns M_NONE until an option has been saved.
        return mSettings.getInt(KEY_MAINTAIN, M_NONE);
    }

    /**
     * 期望步频（步/分钟）
     */
    public float getDesiredPace() {
        // Defaults to 180 steps per minute until a pace is saved with M_PACE.
        return mSettings.getFloat(KEY_DESIRED_PACE, 180);
    }

    /**
     * 步长（厘米），默认70厘米，与计步页面计算距离用的步长相同
     */
    public float getStepLength() {
        return mSettings.getFloat(KEY_STEP_LENGTH, 70);
    }

    /**
     * 体重（千克）
     */
    public float getBodyWeight() {
        return mSettings.getFloat(KEY_BODY_WEIGHT, 60);
    }

    /**
     * 计步灵敏度：一步中加速度波峰与波谷至少相差多少（米/秒²），数值越小越灵敏
     */
    public float getSensitivity() {
        return mSettings.getFloat(KEY_SENSITIVITY, 2f);
    }

    public void savePaceOrSpeedSetting(int maintain, float desiredPaceOrSpeed) {
        SharedPreferences.Editor editor = mSettings.edit();
        // With M_NONE or any other value neither desired key is written; only the maintain option
        // is stored.
        if (maintain == M_PACE) {
            editor.putFloat(KEY_DESIRED_PACE, desiredPaceOrSpeed);
        } else if (maintain == M_SPEED) {
            editor.putFloat(KEY_DESIRED_SPEED, desiredPaceOrSpeed);
        }
        editor.putInt(KEY_MAINTAIN, maintain);
        editor.commit();
    }

    public boolean isServiceRunning() {
        return mSettings.getBoolean(KEY_SERVICE_RUNNING, false);
    }

    /**
     * 计步服务最近没有记录为运行过（没有时间戳，或时间戳已超过10分钟），此时需要重新启动服务
     */
    public boolean isNewStart() {
        // The interval is 10 * 60 * 1000 = 600000 ms, and a missing or zeroed timestamp reads as
        // 0, which counts as a new start. For example, last seen 15 minutes ago gives true and 5
        // minutes ago gives false.
        return mSettings.getLong(KEY_LAST_SEEN, 0) < System.currentTimeMillis() - NEW_START_INTERVAL;
    }

    /**
     * 保存运行状态和当前时间
     */
    public void saveServiceRunningWithTimestamp(boolean running) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(KEY_SERVICE_RUNNING, running);
        editor.putLong(KEY_LAST_SEEN, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 保存运行状态，清除时间戳（退出时使用，下次进入视为重新启动）
     */
    public void saveServiceRunningWithNullTimestamp(boolean running) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(KEY_SERVICE_RUNNING, running);
        editor.putLong(KEY_LAST_SEEN, 0);
        editor.commit();
    }

    /**
     * 读取运行状态后清除，onPause时会重新保存
     */
    public void clearServiceRunning() {
        // Writes false and a zero timestamp, so afterwards isServiceRunning returns false and
        // isNewStart returns true.
        saveServiceRunningWithNullTimestamp(false);
    }
}
