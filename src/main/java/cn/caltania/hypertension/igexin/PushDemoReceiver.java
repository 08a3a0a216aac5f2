/*
 * Handles broadcasts from the Getui push SDK. Payload messages that start with a fixed prefix
 * become local notifications that open either the tip detail screen or the news screen. Client-id
 * messages are stored and then uploaded to the server on a background thread. onReceive reads the
 * integer action from the extras and dispatches on it. showNotification builds the notification
 * with its launch intent and posts it, and clearNotification removes the one posted under id 0.
 */
package cn.caltania.hypertension.igexin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import org.json.JSONObject;

/**
 * 功能：个推消息接收广播<br>
 */
public class PushDemoReceiver extends BroadcastReceiver {
    private static final String TAG = "PushDemoReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            // getInt returns 0 when the key is absent; that matches no case below, so such
            // broadcasts are ignored.
            int action = bundle.getInt("action");
            // 10006: 点击通知, 不做处理
            if (action != 10006) {
                switch (action) {
                    case 10001:
                        // 获取透传数据
                        byte[] payload = bundle.getByteArray("payload");
                        bundle.getString("taskid");
                        bundle.getString("messageid");
                        if (payload != null) {
                            // Decoded with the platform default charset, which is UTF-8 on
                            // Android.
                            String data = new String(payload);
                            if (data.startsWith("openHealthTip_")) {
                                // Splits on every underscore, so the title and content must not
                                // contain one. Example: "openHealthTip_Salt_Eat less_42" gives
                                // four parts: title "Salt", content "Eat less", push id "42".
                                // Three parts open the news screen with an empty id. split drops
                                // trailing empty parts, so a payload ending in "_" counts one part
                                // fewer.
                                String[] result = data.split("_");
                                if (result != null && result.length == 4) {
                                    showNotification(context,
                                            ".newsinfo.HealthTipsDetailActivity",
                                            result[1], result[2], result[3]);
                                } else if (result != null && result.length == 3) {
                                    showNotification(context,
                                            ".newsinfo.NewsInfoActivity", result[1],
                                            result[2], "");
                                }
                            }
                        }
                        break;
                    case 10002:
                        String cid = bundle.getString("clientid");
                        // The id is saved locally first and uploaded off the main thread, because
                        // onReceive runs on the main thread and must not block on network I/O.
                        SharedPreferencesUtil.setPushClientId(context, cid);
                        Thread uploadThread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // The URL is the server base, "/", the upload path resource and
                                // the client id joined in that order; trim only removes
                                // surrounding whitespace. The outcome is printed and not otherwise
                                // acted on.
                                JSONObject json = JsonUtil.uploadClientId((NetUtils.getServerUrl(context) + "/" + context
                                    .getResources().getString(R.string.upload_getui_clientid) + cid).trim());
                                System.out.println("ClientId上传结果：" + NetUtils.isSuccessful(json));
                            }
                        };
                        uploadThread.start();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * id is used both as the PendingIntent request code and as the notification id, so a non-empty
     * id must parse as an int. A distinct id gives each tip its own notification and intent, while
     * an empty id falls back to 0, so each such notification replaces the previous one.
     */
    private void showNotification(Context context, String activityName, String title, String content, String id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建一个Notification
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.app_icon).setTicker(title)
                .setContentTitle(title).setContentText(content);
        // Channels are required from API 26. Creating a channel with an id that already exists
        // keeps the existing channel, so calling this on every notification is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("health_tips", "健康贴士",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("health_tips");
        }
        Notification notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击自动取消
        notification.defaults = Notification.DEFAULT_LIGHTS; // 闪灯
        // 设置消息到来闪灯参数
        notification.ledARGB = 0xff0000FF; // 颜色
        notification.ledOnMS = 5000; // 闪光频率
        Intent intent1 = new Intent();
        // The class name is the package name plus the relative name passed in, so
        // ".newsinfo.NewsInfoActivity" resolves inside the app's own package.
        ComponentName componentName = new ComponentName(context.getPackageName(),
                context.getPackageName() + activityName);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        intent1.setAction(Intent.ACTION_MAIN);
        intent1.putExtra("push_id", id);
        // The two flags are distinct bits, so adding them gives the same value as OR-ing them.
        // NEW_TASK is needed because the launch does not come from an activity.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.setComponent(componentName);
        PendingIntent pendingIntent = null;
        if (id != null && !id.isEmpty()) {
            pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(id),
                    intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
            manager.notify(Integer.parseInt(id), notification);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0,
                    intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
            manager.notify(0, notification);
        }
    }

    private void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted with id 0, that is, one posted without a push id.
        manager.cancel(0);
    }
}
