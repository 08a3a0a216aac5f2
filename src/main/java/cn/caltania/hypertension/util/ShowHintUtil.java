/*
 * Shows a single blocking progress dialog through static state, and shows long-duration toasts.
 */
package cn.caltania.hypertension.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class ShowHintUtil {
	/**
	 * Holds the dialog currently shown; it is null when none is shown.
	 */
	protected static ProgressDialog progressDlg;
	
	public static void closeProgressDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}
	
	/**
	 * Closing any earlier dialog first keeps at most one tracked. The dialog can't be cancelled,
	 * so only closeProgressDialog removes it.
	 */
	public static void showProgress(String message,Context context){
		closeProgressDialog();
		progressDlg = new ProgressDialog(context);
		progressDlg.setMessage(message);
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		progressDlg.show();
	}
	
	/**
	 * The int is treated as a string resource id.
	 */
	public static void showToast(int message,Context context){
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	public static void showToast(String message,Context context){
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
