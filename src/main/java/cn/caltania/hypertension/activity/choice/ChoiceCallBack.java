/*
 * Callback through which a picker hands back the intent that holds its result.
 */
package cn.caltania.hypertension.activity.choice;

import android.content.Intent;

/**
 * 选择完成后的回调
 */
public interface ChoiceCallBack {
    void returnValue(Intent intent);
}
