/*
 * Handles a broadcast by writing a log line and starting ResetReminderServiece through the given
 * context; the receiver keeps no state and does its reminder work only through that service.
 */
package cn.caltania.hypertension.pressuretools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.services.ResetReminderServiece;

public class BootBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		KLog.e("\u5f00\u673a\u5e7f\u64ad\u5df2\u63a5\u6536\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
		context.startService(new Intent(context,ResetReminderServiece.class));
	}

}
