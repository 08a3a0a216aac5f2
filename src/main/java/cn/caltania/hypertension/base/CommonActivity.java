/*
 * Base screen for the app's activities: onCreate sends the user to LogoActivity when the
 * application is not yet loaded, fixes the window to portrait with no title and default resource
 * configuration, records itself in the application's activityLists, and stores screen size and
 * version code in statics. Helpers read and write JSON cache files, read fields of the login-user
 * JSON held by KApplication, turn server replies into error toasts, manage one progress dialog,
 * and show dialogs that lead to login or the main screen. Back navigation goes to the class named
 * in the FROM_PAGE extra, a double back press finishes every registered activity and then ends the
 * process, and sync services start only when the network, token and running-state checks pass.
 */
package cn.caltania.hypertension.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.LogoActivity;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.auth.LoginActivity;
import cn.caltania.hypertension.channel.Channel;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.pcalculate.StepService;
import cn.caltania.hypertension.services.SyncFamilyMebService;
import cn.caltania.hypertension.services.SyncHabitService;
import cn.caltania.hypertension.services.SyncHealthRecordService;
import cn.caltania.hypertension.services.SyncPressureReportService;
import cn.caltania.hypertension.services.SyncReminderService;
import cn.caltania.hypertension.services.SyncStepService;
import cn.caltania.hypertension.services.UploadHealthRecordService;
import cn.caltania.hypertension.services.UploadStepService;
import cn.caltania.hypertension.util.DialogController;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.RequestStatus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class CommonActivity extends Activity {

    private static String TAG = "CommonActivity";
    
    /**
     * Written by initVersion on every onCreate; if the package lookup fails it keeps whatever
     * value an earlier activity stored (0 before any success).
     */
    public static int localVersion;
    /**
     * Set to this in onCreate, so QQDialog and QQChangeDialog only work after onCreate has run.
     */
    public Context context;
    InputMethodManager imm;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * At most one tracked progress dialog: showProgress closes the previous one before creating a
     * new one, and closeProgressDialog clears the reference only when the dialog was showing.
     */
    protected ProgressDialog progressDlg = null;
    /**
     * Built in onCreate with memory and disk caching, for use with imageLoader in subclasses.
     */
    protected DisplayImageOptions options;

    /**
     * onBackPressed loads this extra with Class.forName, so it must hold a fully qualified
     * activity class name.
     */
    public static final String FROM_PAGE = "from_page_qualified_class_name";//跳转源page class类名
    public static final String FROM_HEALTH_HID = "from_health_hid";//血压血糖等测量数据id
    public static final String FROM_HEALTH_ID = "from_health_local_id";//血压血糖等测量数据本地id
    public static final String FROM_BUDDLE = "HYPERTENSION_FROM_BUDDLE";
    public static final String FAMILY_ID = "HYPERTENSION_FAMILY_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        // finish() does not stop this method, so the setup below still runs, including
        // super.onCreate, which the framework requires, and the activityLists entry that onDestroy
        // later removes.
        if (!KApplication.isload) {
            KLog.d("ComonActivity", "应用重新加载...............");
            Intent recapIntent = new Intent(this, LogoActivity.class);
            startActivity(recapIntent);
            finish();
        }

        // Window features must be requested before any content is set, which is why this comes
        // before super.onCreate and before subclasses call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Resources res = getResources();
        // setToDefaults resets fields such as fontScale to 1, so the system font-size setting does
        // not change text sizes in this activity's resources.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration, res.getDisplayMetrics());

        super.onCreate(savedInstanceState);

        context = this;
        KApplication saveapp = ((KApplication) getApplication());
        // This shared list is what ExitByDoubleClickBackKey walks to finish every open screen;
        // onDestroy removes the entry again.
        saveapp.activityLists.add(this);
        // Overwritten by every activity created, so these statics hold the display size seen by
        // the most recently created screen, in portrait.
        KApplication.screen_width = getWindowManager().getDefaultDisplay().getWidth();
        KApplication.screen_height = getWindowManager().getDefaultDisplay().getHeight();
        KLog.d("CommonActivity", "screen_width=" + KApplication.screen_width + ",screen_height=" + KApplication.screen_height);
        initVersion();

        imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
    }

    /**
     * 显示QQ登录提示对话框，确定后跳转到登录页面
     *
     * @param mobile    对话框显示的内容
     * @param isFirst   是否第一次登录
     */
    public void showQQOkDialog(final Context context, String mobile, final boolean isFirst) {
        // The text passed as mobile becomes the dialog message; there is only one button, and
        // because the dialog is not cancelable that button is the only way out.
        AlertDialog.Builder bulder = new AlertDialog.Builder(context);
        bulder.setMessage(mobile);
        bulder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // K.Constants.login is set to 1 before leaving; LoginActivity receives
                // QQaction=login, isFirst, from_page and dialogName, plus the channel code only
                // when the application reports a channel.
                K.Constants.login = 1;
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                intent.putExtra("QQaction", "login");
                Channel channel = KApplication.getSharedApplication().getChannel();
                if (channel != null) {
                    intent.putExtra("channel", channel.code);
                }
                intent.putExtra("isFirst", isFirst);
                intent.putExtra("from_page", "LogoActivity");
                intent.putExtra("dialogName", "QQDialog");
                // Started through this activity rather than the passed context, so this activity
                // must still be alive when the button is pressed.
                startActivity(intent);
            }
        });
        AlertDialog dialog = bulder.create();
        Window window = dialog.getWindow(); //得到对话框
        // TYPE_SYSTEM_ALERT windows need the system alert window permission; without it show() can
        // throw, so only a dialog built without an Activity gets that type.
        if (!(context instanceof Activity)) {
            window.setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)); //设置窗口类型
        }
        dialog.setCancelable(false);
        // Focus change is reported to the dialog directly before it is shown.
        dialog.onWindowFocusChanged(true);
        dialog.show();//显示对话框
    }

    /**
     * 显示切换账号对话框：切换则跳转到登录页面，取消则进入主页
     *
     * @param loginuser    对话框显示的内容
     * @param isFirst   是否第一次登录
     */
    public void showQQChangeDialog(final Context context, final String loginuser, final boolean isFirst) {
        // The negative button ("切换") opens LoginActivity with the same extras as showQQOkDialog;
        // the positive button ("取消") dismisses and opens HypertensionHosActivity with isFirst.
        AlertDialog.Builder bulder = new AlertDialog.Builder(context);
        bulder.setMessage(loginuser);
        bulder.setNegativeButton("切换", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                K.Constants.login = 1;
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                Channel channel = KApplication.getSharedApplication().getChannel();
                if (channel != null) {
                    intent.putExtra("channel", channel.code);
                }
                intent.putExtra("isFirst", isFirst);
                intent.putExtra("from_page", "LogoActivity");
                intent.putExtra("dialogName", "QQDialog");
                intent.putExtra("QQaction", "login");
                startActivity(intent);
            }
        });
        bulder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(context, HypertensionHosActivity.class);
                intent.putExtra("isFirst", isFirst);
                startActivity(intent);
            }
        });
        bulder.create();
        AlertDialog dialog = bulder.create();
        Window window = dialog.getWindow(); //得到对话框
        if (!(context instanceof Activity)) {
            window.setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)); //设置窗口类型
        }
        dialog.setCancelable(false);
        dialog.onWindowFocusChanged(true);
        dialog.show();//显示对话框
    }

    /**
     * 提示在wifi下下载歌曲，确定后打开网络设置
     */
    public static void showDownSongDialog(final Context context, String msg) {
        // Static, so all activity starts here go through the passed context; title and message are
        // fixed text.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage("您正在使用2G/3G网络,请设置wifi情况下下载歌曲");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // API levels above 10 open the general settings screen and older ones the wireless
                // settings; for example API 9 gets ACTION_WIRELESS_SETTINGS. Both buttons then
                // cast context to Activity and finish it.
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }

                ((Activity)context).finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
                ((Activity)context).finish();
            }
        });
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (!(context instanceof Activity)) {
            window.setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
        }
        dialog.setCancelable(false);
        dialog.onWindowFocusChanged(true);
        dialog.show();
    }

    /**
     * QQ登录对话框
     */
    public void QQDialog() {
        // Uses the context field, so it needs onCreate to have run; touching outside does not
        // close it.
        Dialog dialog = DialogController.createOKDialog(context, "你需要使用QQ登录才能上传健康数据哦~");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示带提示信息的退出对话框
     */
    public void QQChangeDialog(String loginname) {
        // The dialog content comes from DialogController.createExitDialog with loginname as its
        // text; outside touches are ignored.
        Dialog dialog = DialogController.createExitDialog(context, loginname);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void initVersion() {
        //加载版本号
        try {
            // versionCode from the installed package; any failure is printed and leaves
            // localVersion unchanged.
            localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开缓存文件但不读取内容
     *
     * @param filename    文件名称
     * @return 始终为null
     * @throws JSONException 异常
     */
    public JSONObject getCacheJSON(File cacheDir, String filename) throws JSONException {
        JSONObject json = null;
        File dataDir = cacheDir;
        File cacheFile = new File(dataDir, filename);
        InputStream is;
        try {
            if (cacheFile.exists()) {
                is = new FileInputStream(cacheFile);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 从cache文件中读取json对象
     *
     * @param filename    文件名称
     * @return JSONObject对象
     */
    public static JSONObject getCacheJSON(String filename) {
        // Reads from KUtil.getCacheDataDir, the same directory the static writeCache and
        // deleteCache use; returns null when the file is missing or its content is not a JSON
        // object.
        JSONObject json = null;
        File dataDir = KUtil.getCacheDataDir();

        File cacheFile = new File(dataDir, filename);
        InputStream is = null;
        try {
            if (cacheFile.exists()) {
                is = new FileInputStream(cacheFile);
                json = new JSONObject(KUtil.readStringFromInputStream(is));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so a parse failure does not leave the file open.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return json;
    }

    /**
     * Returns null when the file does not exist or does not parse as a JSON object; errors are
     * printed, not thrown.
     */
    public JSONObject getJSONFromFile(File file) {
        JSONObject json = null;
        InputStream is = null;
        try {
            if (file.exists()) {
                is = new FileInputStream(file);
                json = new JSONObject(KUtil.readStringFromInputStream(is));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Unlike the static getCacheJSON, this reads from the activity's own getCacheDir, the
     * directory writeInitCacheData fills; null when the file is missing or not a JSON array.
     */
    public JSONArray getCacheJSONArray(String filename) {
        JSONArray json = null;
        File cacheDir = getCacheDir();
        File cacheFile = new File(cacheDir, filename);
        InputStream is = null;
        try {
            if (cacheFile.exists()) {
                is = new FileInputStream(cacheFile);
                String content = KUtil.readStringFromInputStream(is);
                KLog.d("123", "cache content=" + content);
                json = new JSONArray(content);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void writeInitCacheData() {
        // getCacheFile lists asset names to copy; the base version returns null, so nothing is
        // written unless a subclass overrides it.
        String[] cacheFiles = getCacheFile();
        if (cacheFiles == null) {
            return;
        }

        AssetManager am = getAssets();
        File cacheDir = getCacheDir();
        for (String localFileName : cacheFiles) {
            File localFile = new File(cacheDir, localFileName);
            // Existing files are skipped, so data already cached by an earlier run is never
            // replaced by the asset copy.
            if (localFile.exists()) {//不存在才写
                continue;
            }
            try {
                localFile.createNewFile();
                // Each cache file is copied from the asset of the same name; an IOException for
                // one file is logged and the loop moves on to the next name.
                InputStream assetFileInputStream = am.open(localFileName);
                OutputStream localFileOutputStream = new FileOutputStream(localFile);
                KUtil.copyStream(assetFileInputStream, localFileOutputStream);
                localFileOutputStream.close();
                KLog.d("1", "copy asset file to " + localFile);
            } catch (IOException e) {
                String msg = e.getMessage();
                KLog.e("message: ", msg);
            }
        }
    }

    /**
     * 写json字符串到cache文件中去
     */
    public static void writeCache(String json, String filename) {

        // Replaces the whole file in KUtil.getCacheDataDir, the directory getCacheJSON(String)
        // reads. Only FileNotFoundException and IOException are caught, so a null json throws
        // NullPointerException to the caller.
        try {

            File dataDir = KUtil.getCacheDataDir();
            File cacheFile = new File(dataDir, filename);

            OutputStream os = new FileOutputStream(cacheFile);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            InputStream is = new ByteArrayInputStream(json.getBytes());
            KUtil.copyStream(is, os);

            os.close();
            is.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op when the file does not exist; the result of delete is ignored.
     */
    public static void deleteCache(String filename) {
        File dataDir = KUtil.getCacheDataDir();
        File cacheFile = new File(dataDir, filename);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    /**
     * Hook for writeInitCacheData: subclasses return the asset file names to seed into the cache
     * directory; null means none.
     */
    public String[] getCacheFile() {
        return null;
    }

    protected void writeCache(String json, String filename, File cacheDir) {

        // Any null argument makes this a silent no-op; otherwise the named file in cacheDir is
        // overwritten.
        if (json == null || filename == null || cacheDir == null) return;

        try {

            File cacheFile = new File(cacheDir, filename);

            OutputStream os = new FileOutputStream(cacheFile);
            InputStream is = new ByteArrayInputStream(json.getBytes());
            KUtil.copyStream(is, os);

            os.close();
            is.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public int dipToPx(int dipValue) {

        Resources r = getResources();
        DisplayMetrics dm = r.getDisplayMetrics();

        KLog.d("CommonActivity", "density=" + dm.density);

        // applyDimension multiplies by the display density and the cast truncates: 16 dip at
        // density 2.0 gives 32, 15 dip at density 1.5 gives 22.5 and returns 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, dm);
    }

    public void openURL(String url) {

        KLog.d("123", "open link=" + url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Throws ActivityNotFoundException when no installed app handles ACTION_VIEW for the
        // parsed URI; nothing here catches it.
        startActivity(intent);
    }

    public static boolean isSuccessful(JSONObject json) {
        return NetUtils.isSuccessful(json);
    }

    public boolean isExpert() {
        JSONObject json = KApplication.getSharedApplication().getLoginUser();
        // No logged-in user, a missing isExpert field or a value org.json cannot read as boolean
        // all end as false; getBoolean also accepts the strings "true" and "false".
        if (json == null) {
            return false;
        }
        boolean isExpert = false;
        try {
            if (json != null) {
                isExpert = json.getBoolean("isExpert");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpert;
    }

    public void handleError(JSONObject json, int messageResId) {
        // Uses R.string.data_null_error as the fallback when messageResId is not positive.
        handleError(json, messageResId, R.string.data_null_error);
    }

    /**
     * Chooses one message and shows it as a long toast: a null reply gives neterror; otherwise a
     * non-zero errorCode matching RequestStatus entries appends each match's text, and with no
     * match the reply's requestStatus string is used. For {"errorCode":0,"requestStatus":"ok"}
     * zero skips the enum and "ok" is shown.
     */
    public void handleError(JSONObject json, int messageResId, int defaultMsgResId) {
        StringBuffer sb = new StringBuffer("");
        if (json == null) {
            sb.append(getResources().getString(R.string.neterror));
        } else {
            try {
                int errorCode = json.getInt("errorCode");
                boolean b = false;
                for (RequestStatus requestStatus : RequestStatus.values()) {
                    if (errorCode != 0 && requestStatus.getErrorCode() == errorCode) {
                        sb.append(requestStatus.getRequestStatus());
                        b = true;
                    }
                }
                if (!b) {
                    String jsMsg = json.getString("requestStatus");
                    if (jsMsg == null) {
                        sb.append(getResources().getString(R.string.neterror));
                    } else {
                        sb.append(jsMsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only when no server text was found: messageResId is used if positive, else
            // defaultMsgResId.
            if (TextUtils.isEmpty(sb)) {
                if (messageResId > 0) {
                    String msg = getResources().getString(messageResId);
                    if (msg != null) {
                        sb.append(msg);
                    }
                } else if (TextUtils.isEmpty(sb)) {
                    String msg = getResources().getString(defaultMsgResId);
                    if (msg != null) {
                        sb.append(msg);
                    } else {
                        sb.append("未知错误!");
                    }
                }
            }
        }


        // The application context lets the toast appear even when this activity is already
        // finishing.
        Toast.makeText(getApplicationContext(), sb.toString(), Toast.LENGTH_LONG).show();

    }

    public boolean isContextValid() {

        // Finishing or, on API 17 and above, destroyed activities count as invalid, so callers
        // such as closeProgressDialog do not touch their windows.
        if (isFinishing()) {
            KLog.d("Activity is invalid. isFinishing-->" + isFinishing());
            return false;
        }

        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                && isDestroyed()) {
            KLog.d("Activity is invalid. isDestoryed-->" + isDestroyed() + " isFinishing-->" + isFinishing());
            return false;
        }
        return true;
    }


    /**
     * 关闭等待框
     */
    public void closeProgressDialog() {
        // While the activity is invalid the dialog is left alone and the reference kept; a dialog
        // that is not showing also stays referenced until showProgress replaces it.
        if (progressDlg != null && isContextValid()) {
            if (progressDlg.isShowing()) {
                progressDlg.dismiss();
                progressDlg = null;
            }
        }
    }

    public void showProgress(String message) {
        closeProgressDialog();

        // When this activity is embedded in another (getParent non-null) the dialog is created on
        // the parent. It is indeterminate and not cancelable, so only closeProgressDialog removes
        // it.
        progressDlg = new ProgressDialog(this.getParent() == null ? this : this.getParent());
        progressDlg.setMessage(message);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);
        progressDlg.show();

    }

    public void showToast(int messageId) {
        Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @SuppressLint("SimpleDateFormat")
    public String getDevicetoken() {
        String macAddress;
        WifiManager wifiMan = (WifiManager) this.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        // A Wi-Fi MAC such as aa:bb:cc becomes aa-bb-cc; when the MAC is null the current local
        // time in yyyy-MM-dd-HH-mm-ss form is used instead, so that fallback changes on each call.
        macAddress = wifiInf.getMacAddress();

        if (macAddress != null) {
            macAddress = macAddress.replaceAll(":", "-");
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            Date time = new Date();
            macAddress = format.format(time);
        }

        return macAddress;
    }
	
    /**
     *获取登录用户的token
     */
    public static String getToken() {
        // Null when nobody is logged in; optString returns an empty string for a missing token, so
        // callers can get "" rather than null, which startServiceItem treats as not logged in.
        JSONObject js = KApplication.getSharedApplication().getLoginUser();
        if(js == null) {
            return null;
        }
        String token = null;
        try {


            token = js.optString("token");
            if(TextUtils.isEmpty(token)) {
                KLog.e("token为空,请检查网络:" + token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * 获取登录用户名
     *
     * @return 登录名
     */
    public static String getCurrentUserName() {

        String name = null;

        // The name is the regInfo.mobile field of the login-user JSON; null when there is no user
        // or either field is missing.
        JSONObject js = KApplication.getSharedApplication().getLoginUser();
        if (js == null) {
            return name;
        }
        try {

            JSONObject regInfo = js.getJSONObject("regInfo");
            name = regInfo.getString("mobile");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 获取登录用户姓名
     *
     * @return 登录姓名
     */
    public String getUserRealName() {

        // Reads regInfo.real_name; null when there is no user or the field is missing.
        JSONObject js = KApplication.getSharedApplication().getLoginUser();
        if (js == null) {
            return null;
        }
        String name = null;
        try {


            JSONObject regInfo = js.getJSONObject("regInfo");
            name = regInfo.getString("real_name");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 获取登录用户ID
     *
     * @return 登录用户ID
     */
    public static int getCurrentUserId() {
        // Reads regInfo.myId; -1 means no user, a missing field or a value that is not an int.
        JSONObject js = KApplication.getSharedApplication().getLoginUser();
        if (js == null) {
            return -1;
        }
        int id = -1;
        try {

            JSONObject user = js.getJSONObject("regInfo");
            id = user.getInt("myId");

        } catch (Exception e) {

            e.printStackTrace();
        }
        return id;
    }

    /**
     * 获取登录用户头像url
     *
     * @return 用户头像url
     */
    public String getCurrentUserHeadImg() {

        String headImgUrl = null;

        // Reads regInfo.headimg; null when there is no user or the field is missing.
        JSONObject js = KApplication.getSharedApplication().getLoginUser();

        if (js == null) {
            return headImgUrl;
        }

        try {

            JSONObject user = js.getJSONObject("regInfo");
            headImgUrl = user.getString("headimg");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return headImgUrl;
    }

    public String getSystemTimeFormat() {

        // Raw system DATE_FORMAT setting; it can be null when the user never set one.
        return Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
    }


    public boolean is24SystemTimeFormat() {

        String ss = android.provider.Settings.System.getString(getContentResolver(),
                android.provider.Settings.System.TIME_12_24);
        // An unset TIME_12_24 value (null) counts as 24-hour; "12" gives false.
        if ((ss == null) || (ss.equals("24"))) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void showDialogMsg(String message) {
        // Attached to the parent activity when embedded, as in showProgress; no buttons, so a
        // touch outside is how the user closes it.
        AlertDialog dialog = new AlertDialog.Builder(this.getParent() == null ? this : this.getParent()).setMessage(message).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    protected void hideOrShowUIItems(View container, int[] invisibleIds, int[] visibleIds) {

        if (container == null) {
            return;
        }

        // Hiding runs before showing, so an id listed in both arrays ends VISIBLE; ids not found
        // in container are skipped. GONE also removes the view from layout.
        if (invisibleIds != null) {
            for (int id : invisibleIds) {
                View v = container.findViewById(id);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        }

        if (visibleIds != null) {
            for (int id : visibleIds) {
                View v = container.findViewById(id);
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Activity.onTouchEvent only gets touches no view consumed, so tapping empty space hides
        // the keyboard on ACTION_DOWN while touches handled by a view do not.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);

    }

    public static void killApplication() {
        ActivityManager am = (ActivityManager) KApplication.getSharedApplication()
                .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        // Stops at the first process whose name matches the fixed package name and calls the
        // hidden forceStopPackage method through reflection; any reflection or permission failure
        // is printed and the method returns normally.
        List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {

            if (appProcess.processName.equals("com.comoncare")) {

                @SuppressWarnings("unused")
                int pid = appProcess.pid; // pid

                try {
                    // 通过反射获取ActivityManager的forceStopPackage(String pkgName)方法
                    Method forceStopPackage = Class.forName("android.app.ActivityManager")
                            .getMethod("forceStopPackage", String.class);
                    forceStopPackage.invoke(am, "com.comoncare"); // 用该方法停止指定包名的程序
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Removing the entry here keeps activityLists limited to activities that have not been
        // destroyed.
        super.onDestroy();
        ((KApplication) getApplication()).activityLists.remove(this);
    }

    /**
     * 返回时跳转到来源页面，未指定来源时回到主页
     */
    @Override
    public void onBackPressed() {

        // Default target is HypertensionHosActivity; if FROM_PAGE names a class Class.forName can
        // load, that class is started instead. An unknown name such as x.y.Z throws
        // ClassNotFoundException, is printed, and the main screen is used.
        Intent intent = getIntent();
        Class c = HypertensionHosActivity.class;
        if (intent != null) {

            try {

                String from_page_qualified_class_name = intent.getStringExtra(CommonActivity.FROM_PAGE);

                if (!TextUtils.isEmpty(from_page_qualified_class_name)) {

                    Class c0 = Class.forName(from_page_qualified_class_name);
                    if (c0 != null) {
                        c = c0;
                    }
                }


            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }

        // A new activity is started and this one finished, rather than returning to an existing
        // back-stack entry.
        Intent i = new Intent(getApplicationContext(), c);
        startActivity(i);
        finish();
    }

    /**
     * Empty hook for subclasses.
     */
    protected void backToMain() {

    }

    /**
     * Returns true unless a subclass overrides it; nothing in this class calls it.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * True during the 2-second window after a first back press; reset by the timer thread.
     */
    private boolean isExit;

    protected void ExitByDoubleClickBackKey() {

        // Presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s make the second press start a
        // new window because the timer already reset the flag.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            new Timer().schedule(
                    new TimerTask() {

                        @Override
                        public void run() {
                            isExit = false;
                        }
                    },
                    2000);
        } else {
            // 关闭所有记录的Activity
            ArrayList<Activity> lists = ((KApplication) getApplication()).activityLists;
            // finish() schedules destruction and onDestroy runs later, so the list does not shrink
            // while this index loop walks it.
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i) != null) {
                    lists.get(i).finish();
                }
            }
            finish();
            // Process termination is deferred so the finish calls above can proceed first.
            doExit();
        }

    }

    private static final int MSG_DELAY_EXIT_APP = 0;

    /**
     * Static handler shared by all instances; the only message it handles ends the process with
     * System.exit(0).
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAY_EXIT_APP:
                    // 关闭程序
                    System.exit(0);
                    break;
            }
        }

    };

    private void doExit() {
        // Exits 1000 ms later; a second call before then queues another exit message.
        mHandler.sendEmptyMessageDelayed(MSG_DELAY_EXIT_APP, 1000);
    }

    public boolean ifUserLogin() {
        return KApplication.getSharedApplication().isLogin();
    }

    public void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT event) {
        // The enum is mapped to an event by KangAnalyticsEventFactory and sent with the
        // application context.
        AnalyticsFactory.getAnalyser().onEvent(getApplicationContext(),
                KangAnalyticsEventFactory.getNomalEvent(event));
    }


    /**
     * 跳转到登录页面对话框
     */
    public void dialog(final Context context) {
        // "算了" dismisses the dialog; "立即登陆" opens LoginActivity through this activity, and
        // AlertDialog closes the dialog on either button.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("登录后才能查看健康数据哦！")
                .setNegativeButton("算了",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                arg0.dismiss();
                            }
                        }).setPositiveButton("立即登陆",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            }
                        }).create();
        dialog.show();

    }

    //启动数据同步相关的service

    public void startServiceList() {

        //同步家庭成员
        startServiceItem(SyncFamilyMebService.class, true);
        //上传健康数据
        startServiceItem(UploadHealthRecordService.class, true);
        //上传步数
        startServiceItem(UploadStepService.class, true);
        //计步服务
        startServiceItem(StepService.class, true);
        //同步步数
        startServiceItem(SyncStepService.class, true);
        //同步健康数据
        startServiceItem(SyncHealthRecordService.class, true);
        //同步提醒
        Intent reminderIntent = new Intent(CommonActivity.this, SyncReminderService.class);
        // Reminder, habit and pressure-report sync services start directly, without the flag,
        // network, token and already-running checks that startServiceItem applies to the six
        // services above.
        startService(reminderIntent);
        //同步习惯
        Intent localHabitsIntent = new Intent(CommonActivity.this, SyncHabitService.class);
        startService(localHabitsIntent);

        //同步压力测试
        Intent localPressureReportIntent = new Intent(CommonActivity.this, SyncPressureReportService.class);
        startService(localPressureReportIntent);

    }


    /**
     *
     * @param cls :服务类名，
     * @param serviceResId :是否启动服务，true，启动；false，不启动。
     */
    public void startServiceItem(Class<?> cls, boolean serviceResId) {
        // A service starts only when the flag is true, the network is connected, the token is
        // non-empty and NetUtils does not report it running, so repeated calls do not restart it.
        String token = getToken();

        // Extra keys are the service class name followed by a resource suffix, so each service
        // reads its own pair; both values are Date objects created back to back, giving start and
        // end at almost the same instant.
        String startDateKEY = cls.getName() + getResources().getString(R.string.k_comon_start_date);
        String endDateKey = cls.getName() + getResources().getString(R.string.k_comon_end_date);

        KLog.d("Start Service:" + cls.getName());

        if (serviceResId) {
            if (NetUtils.isConnect(this)) {
                if (token != null && token.length() > 0) {
                    if (!NetUtils.isServiceRunning(this, cls.getName())) {

                        Intent inte = new Intent(this, cls);
                        inte.putExtra(startDateKEY, new Date());
                        inte.putExtra(endDateKey, new Date());
                        startService(inte);
                    }
                }
            }

        }
    }

    public void autoShowSoftInput(final EditText editText) {

        // A null field is ignored; otherwise focus is taken at once.
        if (editText == null) {
            return;
        }

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The keyboard request runs on the Timer's own thread 300 ms after the focus request.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }

        }, 300);

    }

    protected void focusEditTextTail(EditText editText) {
        editText.requestFocus();
        CharSequence text = editText.getText();
        // The caret moves to the end of the text, so for "abc" the selection is set to index 3,
        // after the last character.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

}
