/*
 * Static helpers for app updates: one queues an update package download through the system
 * DownloadManager, and the others read version codes from an archive file or an installed package.
 * The methods share no state.
 */
package cn.caltania.hypertension.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class UpdateHelper {
    public static void downloadApk(Context context, String url, String description, String title) {

        // A previous package at the CommonCons path is removed before the new download is queued.
        File apkFile = new File(CommonCons.APP_FILE_NAME);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        DownloadManager.Request request;
        try {
            // Request rejects non-HTTP(S) URIs with an exception; then nothing is queued and the
            // caller gets no signal.
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        request.setTitle(title);
        request.setDescription(description);
        if (Build.VERSION.SDK_INT >= 11) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, CommonCons.SAVE_APP_NAME);
        DownloadManager dManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once and the download runs in the system service; its id is
        // discarded, so progress cannot be tracked from here.
        dManager.enqueue(request);
    }

    /**
     * Returns the archive's version code, or 0 when the file cannot be parsed as a package.
     */
    public static long apkInfo(String apkpath, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkpath, PackageManager.GET_ACTIVITIES);
        String versionName;
        long versionCode = 0;
        if(info!= null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkpath;
            appInfo.publicSourceDir = apkpath;
            versionName = info.versionName;
            versionCode = info.getLongVersionCode();
        }
        return versionCode;
    }

    public static String getVersionName(Context context, String packageName) throws Exception{
        PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(packageName, 0);
        return packageInfo.versionName;
    }
    /**
     * Falls back to 0 when the app's own package cannot be found.
     */
    public static long getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long versionCode = pi.getLongVersionCode();
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
