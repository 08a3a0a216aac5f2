/*
 * Hosts the wheel-picker page used by ChoiceDialogActivity inside a plain Dialog and turns its
 * callback into a ChoiceValueChangedListener call. The page takes its setup from the given Intent.
 * When it returns a value, the dialog closes first and then the listener is notified.
 */
package cn.caltania.hypertension.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.choice.ChoiceCallBack;
import cn.caltania.hypertension.activity.choice.ChoicePage;
import cn.caltania.hypertension.activity.choice.ChoiceValueChangedListener;

/**
 * 对话框工具类
 */
public class DialogUtil {

    /**
     * 显示数据选择对话框，与ChoiceDialogActivity使用同一个选择页面
     *
     * @param context  上下文
     * @param listener 选择完成的回调。第一、第二个参数都是选择器类型（PickerNumberType），
     *                 与onActivityResult(requestCode, resultCode, data)的用法一致
     * @param intent   携带"PickerNumberType"和"PickerNumberValue"，结果"PickerSelectValue"也放在其中
     * @return 还未显示的对话框
     */
    public static Dialog showPicker(Context context, final ChoiceValueChangedListener listener,
                                    Intent intent) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_wheel_picker, null);
        dialog.setContentView(view);

        View parent = view.findViewById(R.id.picker_dialog_parent);
        // Falls back to the inflated root when the layout has no picker_dialog_parent, so
        // ChoicePage always gets a non-null container.
        if (parent == null) {
            parent = view;
        }
        // This one-element array exists because the callback is created inside the ChoicePage
        // constructor call, before the page exists, yet it reads page[0].result_code later. A
        // final array lets the anonymous class see the value assigned afterwards.
        final ChoicePage[] page = new ChoicePage[1];
        page[0] = new ChoicePage(parent, intent, new ChoiceCallBack() {
            @Override
            public void returnValue(Intent data) {
                // Dismissing first means the listener runs with the dialog already closed.
                dialog.dismiss();
                // 选择器类型同时作为请求码和结果码传回，取消时"PickerSelectValue"为空字符串
                int type = page[0].result_code;
                // A null listener is allowed; the dialog then only closes.
                if (listener != null) {
                    listener.onChoiceValueChanged(type, type, data);
                }
            }
        });
        return dialog;
    }
}
