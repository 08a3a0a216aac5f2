/*
 * Downloads an application package in the background and tracks it in a notification. When the
 * file's signatures match those of the installed app, the notification becomes a tap-to-install
 * entry. onStartCommand reads the title resource and download URL, picks the target file, posts
 * the first notification and starts an UpdateRunnable thread. That thread runs downloadUpdateFile
 * and matchesInstalledSignature, then reports to updateHandler with code 2601 for success or 2600
 * for failure, and the handler updates the notification and stops the service. Every stage posts
 * under notification id 0, so each post replaces the same entry.
 */
package cn.caltania.hypertension.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.auth.MyProfileActivity;
import cn.caltania.hypertension.base.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends Service {
    private int titleId = 0;
    private File updateDir = null;
    private File updateFile = null;

    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;

    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    private String appName = null;
    private String downloadUrl = null;

    private static final String TAG = UpdateService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 获取传值
        appName = getResources().getString(R.string.app_name);
        // A null intent stops this start request at once, and START_NOT_STICKY keeps the system
        // from restarting the service for it.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The string resource named by titleId becomes the file name; without the extra, the app
        // name is used.
        titleId = intent.getIntExtra("titleId", R.string.app_name);
        downloadUrl = intent.getStringExtra("downloadUrl");

        // The target directory and file are only chosen when external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            updateDir = new File(Environment.getExternalStorageDirectory(), "/comoncare/download/");
            updateFile = new File(updateDir.getPath(), getResources().getString(titleId) + ".apk");

        }

        // 创建通知
        updateNotificationManager = (NotificationManager) this
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        updateNotification = new Notification();

        // 设置下载过程中点击通知栏打开的界面
        updateIntent = new Intent(this, MyProfileActivity.class);
        // Until the download finishes, tapping the notification opens MyProfileActivity.
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

        // 设置通知栏显示内容
        updateNotification.icon = R.drawable.app_icon;
        updateNotification.tickerText = "开始下载";
        updateNotification.contentIntent = updatePendingIntent;
        updateNotificationManager.notify(0, updateNotification);

        // 开启一个新的线程下载
        new Thread(new UpdateRunnable()).start();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 下载更新文件
     *
     * @throws Exception
     */
    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
        int downloadCount = 0;
        long totalSize = 0;
        int updateTotalSize = 0;

        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {

            KLog.d(TAG, "更新URL:" + downloadUrl);

            URL url = new URL(downloadUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");

            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);

            // The response's content length is the divisor for the progress percentages below.
            updateTotalSize = httpConnection.getContentLength();
            if (httpConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }

            is = httpConnection.getInputStream();

            // Opened with append set to false, so earlier contents of the file are overwritten.
            fos = new FileOutputStream(saveFile, false);

            byte buffer[] = new byte[4096];
            int readsize = 0;

            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // 为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次
                if ((int) (totalSize * 100 / updateTotalSize) >= downloadCount) {
                    updateNotificationManager.notify(0, updateNotification);
                    downloadCount += 10;
                }
            }

        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }

        return totalSize;
    }

    /**
     * Accepts the archive only if it parses, carries at least one signature and has this app's
     * package name. The signatures are then compared as sets with the installed app's, so their
     * order does not matter, and any failure to read either side yields false.
     */
    private boolean matchesInstalledSignature(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 设置更新提示
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2600:
                    updateNotification.tickerText = "下载失败";
                    updateNotificationManager.notify(0, updateNotification);
                    UpdateService.this.stopSelf();
                    break;
                case 2601:
                    // 点击安装PendingIntent
                    Uri uri = Uri.fromFile(updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // The install intent is built and set as the notification's content intent.
                    updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
                    updateNotification.contentIntent = updatePendingIntent;

                    updateNotification.defaults = Notification.DEFAULT_SOUND; // 铃声提醒

                    updateNotificationManager.notify(0, updateNotification);
                    // 停止掉自己的服务
                    UpdateService.this.stopSelf();
                    break;
                default:
                    UpdateService.this.stopSelf();
                    break;
            }
        }
    };

    /**
     * 线程下载文件
     */
    class UpdateRunnable implements Runnable {
        /**
         * Obtained when the runnable is built in onStartCommand; the code is set before the single
         * send.
         */
        Message message = updateHandler.obtainMessage();

        @Override
        public void run() {

            // Success is assumed first, and the catch block changes the code to 2600 for any
            // exception.
            message.what = 2601;
            try {

                // Makes sure the directory and an empty file exist before the download opens the
                // file.
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }
                // Success is reported only when a URL was given, at least one byte arrived and the
                // signatures match. A mismatch deletes the file and throws to reach the failure
                // path.
                if (downloadUrl != null && downloadUpdateFile(downloadUrl, updateFile) > 0) {
                    if (!matchesInstalledSignature(updateFile)) {
                        updateFile.delete();
                        throw new Exception("fail!");
                    }
                    // 发送信息
                    updateHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();

                message.what = 2600;
                // 发送信息
                updateHandler.sendMessage(message);
            }
        }
    }
}
