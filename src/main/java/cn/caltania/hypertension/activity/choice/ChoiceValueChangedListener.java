/*
 * Listener told a choice's type, position and intent when its value changes.
 */
package cn.caltania.hypertension.activity.choice;

import android.content.Intent;

/**
 * 数据选择的回调函数
 */
public interface ChoiceValueChangedListener {
    void onChoiceValueChanged(int type,int position,Intent intent);
}
