package cn.caltania.hypertension.activity.presurereport.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

/**
 * 生成报告时输入日期的对话框。
 * 打开时不自动弹出键盘，也不让日期输入框自动获得焦点（输入框获得焦点会取消预设日期的选中状态）；
 * 点击按钮时只回调监听器，不自动关闭对话框，由调用方在输入合法时自己dismiss。
 */
public class NoKeyboardAlertDialog extends AlertDialog {

	private OnClickListener positiveListener;
	private OnClickListener negativeListener;
	private View contentView;

	public NoKeyboardAlertDialog(Context context) {
		super(context);
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		// Kept so that show() can take focus back from a field focused during an earlier showing.
		contentView = view;
		// The root takes the initial focus itself, so no EditText is focused when the window
		// opens; tapping an EditText still focuses it.
		if (view != null) {
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			if (view instanceof ViewGroup) {
				((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			}
		}
	}

	@Override
	public void setButton(CharSequence text, OnClickListener listener) {
		positiveListener = listener;
		// The listener is also kept here so onStart can rebind the button. setButton maps to the
		// positive button and setButton2 to the negative one.
		super.setButton(BUTTON_POSITIVE, text, listener);
	}

	@Override
	public void setButton2(CharSequence text, OnClickListener listener) {
		negativeListener = listener;
		super.setButton(BUTTON_NEGATIVE, text, listener);
	}

	@Override
	public void show() {
		// This is set on each showing, so the soft keyboard stays hidden whenever the window gains
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// A field focused during the last showing gives its focus back to the root.
		if (contentView != null && contentView.findFocus() != null) {
			contentView.requestFocus();
		}
		super.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The buttons exist once the dialog has been created. Replacing their click handling
		// keeps the dialog open; the listeners decide when to dismiss.
		bindButton(BUTTON_POSITIVE, positiveListener);
		bindButton(BUTTON_NEGATIVE, negativeListener);
	}

	private void bindButton(final int which, final OnClickListener listener) {
		Button button = getButton(which);
		// A button that does not exist, or has no listener, keeps its default handling.
		if (button == null || listener == null) {
			return;
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// which is passed on so one listener can tell the buttons apart. Nothing here
				// dismisses the dialog.
				listener.onClick(NoKeyboardAlertDialog.this, which);
			}
		});
	}
}
