/*
 * Turns accelerometer events into step callbacks. Each sample's vector length is smoothed, and the
 * smoothed series is watched for direction changes: a rise turning into a fall marks a peak, and a
 * fall turning into a rise records a valley. A peak counts as a step only when a valley has been
 * seen, the peak clears that valley by the sensitivity, and enough time has passed since the last
 * counted step.
 */
package cn.caltania.hypertension.pcalculate.step;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据加速度传感器检测步子：对加速度的大小做平滑后找波峰和波谷，
 * 波峰比前一个波谷高出灵敏度以上，且距上一步不少于MIN_STEP_INTERVAL时算一步。
 * 每检测到一步，先通知所有监听器onStep()，再通知passValue()。
 */
public class StepDetector implements SensorEventListener {

    /**
     * 两步之间的最短时间（毫秒），人步行最快约每秒4步
     */
    private static final long MIN_STEP_INTERVAL = 250;
    /**
     * 平滑系数，越小越平滑
     */
    private static final float SMOOTHING = 0.3f;

    /**
     * This is the default minimum peak-to-valley rise; setSensitivity replaces it.
     */
    private float mSensitivity = 2f;
    /**
     * Starting both values at standard gravity means a device at rest begins near its steady
     * reading instead of climbing from 0, which would show up as one long rise.
     */
    private float mSmoothed = SensorManager.GRAVITY_EARTH;
    private float mLastValue = SensorManager.GRAVITY_EARTH;
    /**
     * The value is 1 for rising, -1 for falling and 0 while unknown. Flat samples never overwrite
     * it, so a plateau between a rise and a fall still ends in a peak.
     */
    private int mLastDirection = 0;
    private float mLastValley;
    private boolean mHasValley = false;
    private long mLastStepTime = 0;

    private List<StepListener> mStepListeners = new ArrayList<StepListener>();

    /**
     * @param sensitivity 波峰与波谷之差的最小值（米/秒²）
     */
    public void setSensitivity(float sensitivity) {
        mSensitivity = sensitivity;
    }

    public void addStepListener(StepListener listener) {
        mStepListeners.add(listener);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        // Exponential smoothing with factor 0.3: from 9.8 with a raw reading of 12.0, the new
        // value is 9.8 + 2.2 * 0.3 = 10.46.
        mSmoothed = mSmoothed + (magnitude - mSmoothed) * SMOOTHING;

        int direction = mSmoothed > mLastValue ? 1 : (mSmoothed < mLastValue ? -1 : 0);
        if (direction != 0 && mLastDirection != 0 && direction != mLastDirection) {
            if (direction < 0) {
                // The previous value was a peak.
                long now = event.timestamp / 1000000;
                // Event timestamps are in nanoseconds, so dividing by 1000000 gives milliseconds
                // to match MIN_STEP_INTERVAL. With sensitivity 2, a valley of 9.0 and a peak of
                // 11.5 give 2.5, which counts as a step; a peak of 10.5 gives 1.5 and is ignored.
                // A rejected peak leaves mLastStepTime unchanged.
                if (mHasValley && mLastValue - mLastValley >= mSensitivity
                        && now - mLastStepTime >= MIN_STEP_INTERVAL) {
                    mLastStepTime = now;
                    // Every listener's onStep runs before any listener's passValue.
                    for (StepListener listener : mStepListeners) {
                        listener.onStep();
                    }
                    for (StepListener listener : mStepListeners) {
                        listener.passValue();
                    }
                }
            } else {
                // The previous value was a valley.
                mLastValley = mLastValue;
                mHasValley = true;
            }
        }
        if (direction != 0) {
            mLastDirection = direction;
        }
        // This is stored after the direction check so the next event compares against this sample.
        // As a result, the value just before a direction change is the one treated as the peak or
        // valley.
        mLastValue = mSmoothed;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
