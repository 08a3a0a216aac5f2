package cn.caltania.hypertension.auth;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

/**
 * description QQ授权登录的提示工具类：QQ授权回调里的提示框和Toast
 */
public class QQUtil {

	/**
	 * The QQ progress dialog, if one is showing. Only one exists at a time; nothing in the app
	 * shows one at present, so dismissDialog then has nothing to close.
	 */
	private static Dialog mProgressDialog;

	/**
	 * 关闭QQ授权的提示框
	 */
	public static void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so that a second call does nothing.
			mProgressDialog = null;
		}
	}

	/**
	 * 在UI线程中显示Toast，QQ的回调也可能来自其他线程
	 */
	public static void toastMessage(final Activity activity, final String message) {
		// runOnUiThread runs the toast at once when already on the UI thread, and posts it
		// otherwise. activity must not be null.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
