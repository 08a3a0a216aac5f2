/*
 * Shows a full-screen splash, obtains the phone-state and storage permissions, and then decides
 * where the app starts while restoring any saved login. The flow runs from onCreate, through the
 * permission request or straight on, to init. init starts a 10-second timeout and reads the
 * channel, then setIntentJump reads the launch extras, builds the two login URLs and calls jump,
 * either at once or after a fade-in. jump chooses among the launch-tip screen, the QQ-health path,
 * an online auto-login on a worker thread, and an offline restore from the cached login_user.json.
 * Worker threads report only through mHander messages, and those handlers update nowUser, shared
 * preferences and the application-wide login state before leaving through jumpHome or a dialog.
 */
package cn.caltania.hypertension.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.auth.ThirdBindMobileActivity;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.K;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.channel.Channel;
import cn.caltania.hypertension.channel.ChannelUtil;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import com.permission.Action;
import com.permission.AndPermission;
import com.permission.Permission;
import com.permission.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash activity that runs the startup login; it ends itself through doFinish once another screen
 * has been started.
 */
public class LogoActivity extends CommonActivity {
    /**
     * Created in init and set back to null in onDestroy; nothing else in this class reads it.
     */
    private DBManager mgr;
    /**
     * Channel code read in init; -1 turns on the first-publish logo and minimum splash time, and
     * 23 sends logins through unicomLogin instead of the normal paths.
     */
    private int channelCode;
    /**
     * Uptime in milliseconds when init ran; sleepBeforeJump measures elapsed splash time from it.
     */
    private long startLoad;
    /**
     * Account/password login endpoint, resolved in setIntentJump before any login thread can read
     * it.
     */
    private String loginUrl = null;
    /**
     * QQ-user login endpoint, built in setIntentJump by formatting the server URL into a string
     * resource.
     */
    private String qqUserLoginUrl = null;
    /**
     * Timeout timer created by startTimer; it is cancelled by FromQQLogin, doFinish and onDestroy
     * so the timeout message cannot start a second exit.
     */
    private Timer tExit;

    /**
     * Target tab for the home screen; jump forwards it only on the branch with no saved user.
     */
    private int tabIndex = 0;
    /**
     * Sub-tab from the intent, defaulting to -1; it is forwarded only when greater than 0, so 0 is
     * treated the same as absent.
     */
    private int tabSubIndex = -1;
    /**
     * Optional item extra passed through unchanged to the home screen by both jump and jumpHome.
     */
    private String mItem = null;

    /**
     * QQ token, openid and expiry (in seconds) taken from the launching intent; FromQQLogin
     * compares and copies them into the stored user.
     */
    private String QQAccessToken;
    private String QQOpenId;
    private String QQAccessTokenExpireTime;
    private String from;// 为了区分从健康手机qq来的
    /**
     * When the intent sets this, jump runs straight away and the fade animation is skipped.
     */
    private boolean directlyLogin = false;

    /**
     * Channel code that turns on the extra first-publish logo and the 2000 ms minimum splash in
     * sleepBeforeJump.
     */
    private final int FIRST_PUBLISH = -1;

    /**
     * Milliseconds before startTimer posts message 5043, which forces autoFaile if no login result
     * has moved the screen on.
     */
    private long TIME_LIMIT = 10000;

    /**
     * Re-read from preferences in jump; it is passed on to the QQ dialogs and to the bind-mobile
     * screen.
     */
    private boolean isFirstLaunch = true;

    /**
     * Saved login loaded in jump; the message handlers then fill it from server replies, so it
     * must be set before any login thread starts.
     */
    private LoginUser nowUser = null;

    /**
     * Sets up a title-less full-screen window, marks the app as loading, and only reaches init
     * once permissions allow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, which is why these calls come
        // before super.onCreate and the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        KApplication.isload = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);// 加载欢迎界面并且等待加载
        // Runtime permissions exist only from API 23; older devices go straight to init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is made only when both permissions are missing; if either one is already
            // granted, init runs directly.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                init();
            }
        } else {
            init();
        }


    }

    /**
     * Requests the given runtime permissions through AndPermission. Granting continues to init;
     * denying either opens the settings dialog (for "don't ask again") or closes the splash.
     */
    private void requestPermission(String... permissions) {
        AndPermission.with(getApplicationContext())
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                       init();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        // When a permission is permanently denied, asking again would fail
                        // silently, so the user is sent toward system settings instead.
                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)){
                            showSettingDialog(context, permissions);
                        } else finish();
                    }
                })
                .start();
    }

    /**
     * Non-cancelable dialog that lists the denied permissions, joined one per line. Its Settings
     * button opens the permission settings, and Cancel finishes the activity, so the user cannot
     * stay on the splash without choosing.
     */
    private void showSettingDialog(Context context, List<String> permissions) {
        final String message =
                context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(context, permissions)));
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermission();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Opens the app's permission settings screen; when the user comes back, the permissions are
     * requested again, which loops through requestPermission until they are granted or the user
     * cancels.
     */
    private void setPermission() {
        com.permission.AndPermission.with(this).runtime().setting().onComeback(new Setting.Action() {
            @Override
            public void onAction() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        }).start();
    }

    /**
     * Runs once permissions are settled. It must call startTimer before setIntentJump, because
     * jump can finish the activity right away when directlyLogin is set.
     */
    private void init() {
        startTimer();
        Channel mChannel = ChannelUtil.getChannel(getApplicationContext());
        channelCode = mChannel.code;
        // The extra logo view is shown only for the first-publish channel, code -1.
        if (channelCode == FIRST_PUBLISH) {
            ImageView imageView = (ImageView) findViewById(R.id.welcome_welcome_first_publish_logo);
            imageView.setVisibility(View.VISIBLE);
        }

        // Starting point for the minimum splash duration enforced by sleepBeforeJump.
        startLoad = SystemClock.uptimeMillis();

        mgr = new DBManager(this);

        setIntentJump(getIntent());
    }

    /**
     * Main-thread receiver for every result from the login and QQ-detail threads and from the
     * timeout timer. Each branch updates nowUser and the global login state and then leaves the
     * splash or shows a dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 5003) {// 登陆成功
                // Reached only after the server has accepted the saved account, so the
                // first-login-success flag is recorded before anything else.
                SharedPreferencesUtil.setFirstLoginSuccess(getApplicationContext());// 设置首次登陆标识
                JSONObject jo = (JSONObject) msg.obj;
                JSONObject regInfo;
                try {
                    regInfo = jo.getJSONObject("regInfo");
                    if (regInfo != null) {
                        // The full server reply is cached so that a later offline launch can
                        // rebuild the user in jump without the network.
                        writeCache(jo.toString(), "login_user.json");

                        nowUser.user_name = regInfo.optString("mobile");
                        nowUser._id = regInfo.optInt("myId");
                        nowUser.user_password = regInfo.optString("userPwd");
                    }
                    // 10 marks an account-login session in the global user type; the QQ branch
                    // sets 40 and the failure branches set 0.
                    KApplication.userType = 10;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("自动登录：" + jo);

                // QQ-health launches go through FromQQLogin, which needs the global login state
                // set first, because it reloads the user from preferences and compares openids.
                if (from != null && !from.isEmpty() && from.equals("qqhealth")) {// 从手机健康那边过来
                    SharedPreferencesUtil.saveLoginUser(LogoActivity.this, nowUser);

                    KApplication.getSharedApplication().setLoginUser(jo);
                    KApplication.getSharedApplication().setLoginInfo(nowUser);
                    KApplication.getSharedApplication().setLogin(true);

                    FromQQLogin(nowUser, isFirstLaunch);
                } else {
                    autoSuccess(jo);
                }

            } else if (msg.what == 5004) {// 登陆失败
                // Clears the global user type so that no earlier session type survives a failed
                // login.
                KApplication.userType = 0;
                JSONObject jo = (JSONObject) msg.obj;

                if (from != null && !from.isEmpty() && from.equals("qqhealth")) {// 从手机健康那边过来
                    FromQQLogin(nowUser, isFirstLaunch);
                } else {
                    autoFaile();
                }
            } else if (msg.what == 5012) {// QQ登陆成功
                SharedPreferencesUtil.setFirstLoginSuccess(getApplicationContext());// 设置首次登陆标识
                JSONObject jo = (JSONObject) msg.obj;

                // A null reply skips every step below, including leaving the screen, so only the
                // timeout can move the splash on.
                if (jo != null) {
                    writeCache(jo.toString(), "login_user.json");

                    try {
                        String token = jo.getString("token");
                        int hasRegister = jo.getInt("hasRegister");

                        nowUser.token = token;
                        nowUser.hasRegister = hasRegister;

                        JSONObject regInfo = jo.getJSONObject("regInfo");
                        if (regInfo != null) {

                            nowUser._id = regInfo.optInt("myId");
                            nowUser.userType = regInfo.optInt("userType") + "";
                            nowUser.openId = regInfo.optString("openId");

                            String mobile = regInfo.optString("mobile");// 手机号

                            // userType "40" is a QQ-only account, so the mobile name and password
                            // are blanked instead of being taken from regInfo.
                            if (nowUser.userType != null && !nowUser.userType.equals("")
                                    && nowUser.userType.equals("40")) {// 第三方QQ登录

                                nowUser.user_name = "";
                                nowUser.user_password = "";
                            } else {
                                nowUser.user_name = mobile;
                                nowUser.user_password = regInfo.optString("userPwd");
                            }

                        }
                        KApplication.userType = 40;
                        JSONObject qqUser = getCacheJSON("QQ_login_user.json");// 获取保存在本地缓存QQ用户信息
                        // hasRegister 0 means the QQ account has no completed registration: the QQ
                        // profile is fetched from the cached QQ token and the QQ login info is
                        // kept; otherwise that info is removed.
                        if (nowUser.hasRegister == 0) {

                            if (qqUser != null) {// QQ用户信息
                                LoginUser loginUser = new LoginUser();
                                loginUser.openId = nowUser.openId;
                                loginUser.access_token = qqUser.getString("access_token");
                                // Type 2 makes getQQDetail report back with message 5033, which
                                // merges the nickname and avatar into the cached user.
                                getQQDetail(loginUser, "正在加载中...", 2);
                            }

                            SharedPreferencesUtil.saveQQLoginUserInfo(LogoActivity.this);
                        } else {

                            SharedPreferencesUtil.deleteQQLoginUserInfo(LogoActivity.this);

                        }

                        if (from != null && !from.isEmpty() && from.equals("qqhealth")) {// 从手机健康那边过来

                            SharedPreferencesUtil.saveLoginUser(LogoActivity.this, nowUser);

                            KApplication.getSharedApplication().setLoginUser(jo);
                            KApplication.getSharedApplication().setLoginInfo(nowUser);
                            KApplication.getSharedApplication().setLogin(true);

                            FromQQLogin(nowUser, isFirstLaunch);

                        } else {
                            autoSuccess(jo);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    System.out.println("QQ自动登录：" + jo);
                }
            } else if (msg.what == 5013) {// QQ登陆失败
                JSONObject jo = (JSONObject) msg.obj;

                // A rejected QQ login drops the stored QQ credentials so the next launch does not
                // retry them.
                SharedPreferencesUtil.deleteQQLoginUserInfo(LogoActivity.this);

                if (from != null && !from.isEmpty() && from.equals("qqhealth")) {// 从手机健康那边过来

                    FromQQLogin(nowUser, isFirstLaunch);
                } else {
                    autoFaile();
                }
            } else if (msg.what == 5016) {// QQ用户过期，清空数据重新QQ登录
                // The message object is the text for the toast shown here.
                String s = (String) msg.obj;
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();

                SharedPreferencesUtil.deleteQQLoginUserInfo(LogoActivity.this);

                // All global login state and the cached QQ user are cleared, so the user must sign
                // in with QQ again.
                KApplication.getSharedApplication().setLoginUser(null);
                KApplication.getSharedApplication().setLoginInfo(null);
                KApplication.getSharedApplication().setLogin(false);

                KApplication.userType = 0;

                deleteCache("QQ_login_user.json");

                if (from != null && !from.isEmpty() && from.equals("qqhealth")) {// 从手机健康那边过来

                    // Passing null makes FromQQLogin show the QQ login prompt instead of restoring
                    // a user.
                    FromQQLogin(null, isFirstLaunch);
                } else {
                    autoFaile();
                }
            } else if (msg.what == 5033) {// 处理QQ用户获取信息之后
                // Result of getQQDetail: the QQ nickname is written as both the bound QQ name and
                // the real name, together with the openid and avatar URL.
                LoginUser loginUser = (LoginUser) msg.obj;

                System.out.println("BIND_QQMORE：" + loginUser);
                HashMap<String, String> localUserInfo = new HashMap<String, String>();
                localUserInfo.put("bindedQQ", loginUser.user_name);
                localUserInfo.put("bindedOpenId", loginUser.openId);
                localUserInfo.put("headimg", loginUser.headUrl);

                localUserInfo.put("real_name", loginUser.user_name);

                // false is passed as the second argument; updateUserInfo does not read it.
                updateUserInfo(localUserInfo, false);

            } else if (msg.what == 5043) {// 欢迎界面超时
                // Reached when no login result has left the splash within TIME_LIMIT; the timeout
                // is treated as a failed auto-login.
                KLog.p("在欢迎界面超时10s...");
                autoFaile();
            }
        }

        ;
    };

    /**
     * Schedules one message 5043 after TIME_LIMIT (10000 ms) on a background timer thread. The
     * message goes through mHander so that autoFaile runs on the main thread.
     */
    private void startTimer() {
        tExit = new Timer();
        tExit.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 5043;
                mHander.sendMessage(message);
            }
        }, TIME_LIMIT);

    }

    /**
     * Looks up the installed package's version name for the welcome text.
     */
    private String getAppVersionName() {
        String versionName = "";
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = packageInfo.versionName;

        return versionName;

    }

    /**
     * Decides the first destination from the saved user, the launch-state flag, the launch source
     * and the channel, and either starts another screen or starts or skips the login. Channel 23
     * accepts a saved user only when isUnicomMobile accepts its user name.
     */
    private void jump() {
        // Both values come from preferences here, not from the intent, so every branch below works
        // on the stored state.
        nowUser = SharedPreferencesUtil.getLoginUser(LogoActivity.this);
        // 判断是否是第一次启动
        isFirstLaunch = SharedPreferencesUtil.getLaunchState(LogoActivity.this);

        // A QQ-health launch on the very first start goes directly to the QQ path, except on
        // channel 23.
        if (from != null && !from.isEmpty() && from.equals("qqhealth") && isFirstLaunch
                && (channelCode != 23)) {

            FromQQLogin(nowUser, isFirstLaunch);
            // 只有第一次启动才会跳转到LaunchTipActivity中
        } else if (isFirstLaunch) {
            // 首次登陆
            SharedPreferencesUtil.saveLaunchState(this, false);

            // First start on any other source: the launch-state flag is saved as false first, so
            // the tip screen appears only once.
            startActivity(new Intent(LogoActivity.this, LaunchTipActivity.class));
            doFinish();
        } else {
            KLog.d("LogoActivity", "start loging...");
            if (nowUser != null && ((channelCode != 23)
                    || (isUnicomMobile(nowUser.user_name)))) {// 已登陆，自动登录
                // Online, the saved credentials are checked against the server on a background
                // thread, and the result arrives in mHander.
                if (NetUtils.getNetworkIsAvailable(LogoActivity.this)) {// 网络可用，登录
                    autoLogin(nowUser);
                } else {// 没网络，直接进入，首先判断用户类型
                    // Offline: the user is rebuilt from the last cached server reply. With no
                    // cache, the global state is cleared and the home screen opens as a guest.
                    JSONObject jo = getCacheJSON("login_user.json");
                    if (jo == null) { // 没有缓存的用户信息
                        KApplication.getSharedApplication().clearApplicationState();
                        jumpHome(false);
                        return;

                    }
                    nowUser.fillUser(jo);
                    if (from != null && !from.isEmpty() && from.equals("qqhealth")
                            && (channelCode != 23)) {// 从手机健康那边过来

                        FromQQLogin(nowUser, isFirstLaunch);
                    } else if (nowUser.userType != null && !nowUser.userType.equals("")
                            && nowUser.userType.equals("40")) {

                        // A QQ user whose saved expiry has passed is routed through message 5016,
                        // the same path the online check takes.
                        if (isQQEXPIRES(nowUser.expires_in)) {
                            Message message = new Message();
                            message.what = 5016;
                            message.obj = "QQ用户授权登录过期，请重新登录！";
                            mHander.sendMessage(message);
                        } else {

                            KApplication.getSharedApplication().setLoginUser(jo);
                            KApplication.getSharedApplication().setLoginInfo(nowUser);
                            KApplication.getSharedApplication().setLogin(true);
                            jumpHome(false);

                        }
                    } else {
                        KApplication.getSharedApplication().setLoginUser(jo);
                        KApplication.getSharedApplication().setLoginInfo(nowUser);
                        KApplication.getSharedApplication().setLogin(true);

                        jumpHome(false);
                    }

                }

            } else {
                if (from != null && !from.isEmpty() && from.equals("qqhealth")
                        && (channelCode != 23)) {// 从手机健康那边过来

                    FromQQLogin(nowUser, isFirstLaunch);
                } else if (channelCode == 23) { // 联通渠道
                    unicomLogin();
                } else {

                    // Guest start: unlike jumpHome, this intent also carries tabIndex and, when
                    // above 0, tabSubIndex.
                    Intent intent = new Intent(LogoActivity.this, HypertensionHosActivity.class);
                    intent.putExtra("tabIndex", tabIndex);
                    if (tabSubIndex > 0) {
                        intent.putExtra("tabSubIndex", tabSubIndex);
                    }
                    if (mItem != null) {
                        intent.putExtra("mItem", mItem);
                    }
                    startActivity(intent);
                    doFinish();
                }
            }

        }
    }

    /**
     * Resolves a launch from the QQ health centre. With no user, it asks for QQ login. Otherwise
     * it reloads the stored user: an expired QQ user is logged out and asked to log in again; a QQ
     * user matching the intent's openid gets the intent's token and expiry and goes home; any
     * other case is logged in but warned by showQQChangeDialog.
     */
    private void FromQQLogin(LoginUser nowUser, boolean isFirst) {
        // The login has answered; a QQ dialog waits for the user, not for the timeout.
        if (null != tExit)
            tExit.cancel();

        // The nowUser parameter shadows the field; only this argument decides whether a user
        // exists.
        if (nowUser == null) {// 显示QQ登录窗口

            showQQOkDialog(LogoActivity.this, "你需要使用QQ登录才能上传健康数据哦~", isFirst);
        } else {
            // The user is reloaded from preferences, so changes the handler has just saved, such
            // as regInfo fields, are what gets compared.
            LoginUser newLoginUser = SharedPreferencesUtil.getLoginUser(LogoActivity.this);

            String userType = newLoginUser.userType;
            String openId = newLoginUser.openId;
            if (userType != null && !userType.equals("") && userType.equals("40")) {// QQ用户
                if (isQQEXPIRES(newLoginUser.expires_in)) {

                    Toast.makeText(getApplicationContext(), "QQ用户授权登录过期，请重新登录！", Toast.LENGTH_LONG).show();
                    SharedPreferencesUtil.deleteQQLoginUserInfo(LogoActivity.this);

                    KApplication.getSharedApplication().setLoginUser(null);
                    KApplication.getSharedApplication().setLoginInfo(null);
                    KApplication.getSharedApplication().setLogin(false);

                    KApplication.userType = 0;

                    deleteCache("QQ_login_user.json");

                    showQQOkDialog(LogoActivity.this, "你需要使用QQ登录才能上传健康数据哦~", isFirst);
                } else if (openId == null || QQOpenId == null) {
                    JSONObject cacheJSON = getCacheJSON("login_user.json");

                    System.out.println();
                    KApplication.getSharedApplication().setLoginUser(cacheJSON);
                    KApplication.getSharedApplication().setLoginInfo(newLoginUser);
                    KApplication.getSharedApplication().setLogin(true);

                    SharedPreferencesUtil.saveLoginUser(this, newLoginUser);
                    startServiceList();

                    showQQChangeDialog(LogoActivity.this, "当前使用的QQ帐号和手机QQ登录账号不一致，无法在手机QQ-健康中心显示数据。", isFirst);

                } else if (QQOpenId.equals(openId)) {// QQ用户与手机QQ用户一致

                    JSONObject cacheJSON = getCacheJSON("login_user.json");
                    KApplication.getSharedApplication().setLoginUser(cacheJSON);
                    KApplication.getSharedApplication().setLoginInfo(newLoginUser);
                    KApplication.getSharedApplication().setLogin(true);

                    if (QQAccessTokenExpireTime != null && !QQAccessTokenExpireTime.isEmpty()) {
                        // The intent gives the expiry in epoch seconds; multiplying by 1000 gives
                        // milliseconds, and the result is saved in the same "yyyy-MM-dd HH-mm"
                        // pattern that isQQEXPIRES parses.
                        long expiresIn = Long.parseLong(QQAccessTokenExpireTime) * 1000;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.getDefault());
                        Date date = new Date(expiresIn);
                        String expires = sdf.format(date);

                        System.out.println("最新有效期：" + expires);

                        newLoginUser.expires_in = expires;
                    }

                    if (QQAccessToken != null && !QQAccessToken.isEmpty()) {
                        newLoginUser.access_token = QQAccessToken;
                    }

                    SharedPreferencesUtil.saveLoginUser(this, newLoginUser);

                    startServiceList();
                    jumpHome(true);
                } else {// QQ用户与手机QQ用户不一致
                    JSONObject cacheJSON = getCacheJSON("login_user.json");
                    KApplication.getSharedApplication().setLoginUser(cacheJSON);
                    KApplication.getSharedApplication().setLoginInfo(newLoginUser);
                    KApplication.getSharedApplication().setLogin(true);

                    SharedPreferencesUtil.saveLoginUser(this, newLoginUser);

                    startServiceList();

                    showQQChangeDialog(LogoActivity.this, "当前使用的QQ帐号和手机QQ登录账号不一致，无法在手机QQ-健康中心显示数据。", isFirst);
                }

            } else {

                JSONObject cacheJSON = getCacheJSON("login_user.json");
                System.out.println("当前普通用户登录sj:" + cacheJSON);

                KApplication.getSharedApplication().setLoginUser(cacheJSON);
                KApplication.getSharedApplication().setLoginInfo(newLoginUser);
                KApplication.getSharedApplication().setLogin(true);

                SharedPreferencesUtil.saveLoginUser(this, newLoginUser);
                startServiceList();
                showQQChangeDialog(LogoActivity.this, "您当前的登录类型是手机登录，无法在手机QQ-健康中心显示数据，需要切换到QQ账号登录吗？", isFirst);

            }
        }

    }

    /*
     * 判断QQ是否过期
     */
    private boolean isQQEXPIRES(String time) {
        // Starts as expired, so a null or unparsable stored time, which throws into the catch,
        // counts as expired.
        boolean flag = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.getDefault());
        try {
            // Both times are compared at minute precision in the default locale: the current time
            // is formatted and parsed back with the same pattern, which drops seconds.
            Date date = sdf.parse(time);// 存储时间

            Long value = new Date().getTime();// 当前时间
            Date toDay = new Date(value);

            SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.getDefault());
            Date date1 = ss.parse(ss.format(toDay));
            // Only a stored time strictly later than the current minute counts as valid. For
            // example, one minute ahead returns false, while the same minute returns true.
            if (date.getTime() > date1.getTime()) {
                flag = false;
            } else if (date.getTime() < date1.getTime()) {
                flag = true;
            } else {
                flag = true;
            }

        } catch (Exception e) {
            return flag;
        }
        return flag;
    }

    /**
     * 登录
     */

    private void autoLogin(final LoginUser mCurUser) {
        // Runs the network login on a new thread, because LoginUtil.login blocks. QQ users (type
        // "40") log in by openid after a local expiry check, and other users log in by name and
        // password. Every outcome is posted to mHander as a message.
        new Thread() {
            public void run() {

                if (mCurUser.userType != null && !mCurUser.userType.equals("")
                        && mCurUser.userType.equals("40")) {// QQ用户
                    // Expiry is read from the nowUser field rather than the mCurUser argument;
                    // jump passes nowUser, so both refer to the same object there.
                    String expires = nowUser.expires_in;
                    if (isQQEXPIRES(expires)) {// 过期
                        Message message = new Message();
                        message.what = 5016;
                        message.obj = "QQ用户授权登录过期，请重新登录！";
                        // 发送信息到主线程
                        mHander.sendMessage(message);
                    } else {
                        HashMap<String, String> paraMap = new HashMap<String, String>();

                        paraMap.put("openid", mCurUser.openId);// openid
                        paraMap.put("userType", mCurUser.userType);// 用户登录类型
                        // "0" identifies the Android client to the server, as the following
                        // comment also notes for the account login.
                        paraMap.put("system", "0");// 手机系统类型，android为0

                        String clientId = SharedPreferencesUtil.getPushClientId(LogoActivity.this);
                        if (clientId != null && !clientId.isEmpty()) {

                            paraMap.put("clientId", clientId);

                        }

                        // Product IDs 2 and 4 set otherVersion to "1" and "0"; any other product
                        // sends no otherVersion field.
                        if (ChannelUtil.getProductID(LogoActivity.this) == 2) {// 高血压管家
                            paraMap.put("otherVersion", "1");

                            KLog.p("使用高血压管家客户端登录");
                        }
                        if (ChannelUtil.getProductID(LogoActivity.this) == 4) {// 低血压管家
                            paraMap.put("otherVersion", "0");

                            KLog.p("使用低血压管家客户端登录");
                        }

                        JSONObject loginResult = LoginUtil.login(qqUserLoginUrl, paraMap);
                        Message msg = new Message();
                        msg.obj = loginResult;
                        // The whole reply rides on the message, so the handler can cache it and
                        // fill nowUser from it.
                        if (NetUtils.isSuccessful(loginResult)) {// 自动登陆成功
                            msg.what = 5012;
                        } else {
                            msg.what = 5013;
                        }
                        mHander.sendMessage(msg);
                    }
                } else { // 通用用户登录

                    HashMap<String, String> paraMap = new HashMap<String, String>();
                    paraMap.put("userName", mCurUser.user_name);
                    paraMap.put("password", mCurUser.user_password);
                    paraMap.put("deviceToken", getDevicetoken());
                    // 用户输入的手机号账号密码登录
                    if ("16".equals(mCurUser.userType)) {
                        paraMap.put("channel", "16");
                    } else if (channelCode != 16) {
                        paraMap.put("channel", ChannelUtil.getChannelCode(LogoActivity.this) + "");
                    }
                    paraMap.put("system", "0");

                    String clientId = SharedPreferencesUtil.getPushClientId(LogoActivity.this);
                    if (clientId != null && !clientId.isEmpty()) {

                        paraMap.put("clientId", clientId);

                    }

                    JSONObject loginResult = LoginUtil.login(loginUrl, paraMap);
                    Message msg = Message.obtain();
                    msg.obj = loginResult;
                    if (NetUtils.isSuccessful(loginResult)) {// 自动登陆成功
                        msg.what = 5003;
                    } else {
                        msg.what = 5004;
                    }
                    // 发送信息到主线程
                    mHander.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * Reads the launch extras (QQ token, openid and expiry, source, tab, item, directlyLogin),
     * resolves the login URLs, and configures analytics and the channel. It then calls jump either
     * at once or when the 1200 ms fade-in ends. The URLs must be set here before jump, because
     * autoLogin reads them from its thread.
     */
    public void setIntentJump(Intent intent) {
        SharedPreferencesUtil.initDownloadService(LogoActivity.this);

        if (intent != null) {
            // QQ登陆添加
            QQAccessToken = intent.getStringExtra("accesstoken");// QQ登陆认证令牌
            QQOpenId = intent.getStringExtra("openid");
            // The literal "$OPID$" is treated as no openid, so FromQQLogin sees null and takes its
            // mismatch branch.
            if (QQOpenId != null && !QQOpenId.isEmpty() && QQOpenId.equals("$OPID$")) {
                QQOpenId = null;
            }
            QQAccessTokenExpireTime = intent.getStringExtra("accesstokenexpiretime");// 有效期
            from = intent.getStringExtra("from");// 区分从手机健康那边进来的登录
            System.out.println("LogoFragment:from:" + from + "," + "QQAccessToken:" + QQAccessToken + ","
                    + "QQOpenId" + QQOpenId + "," + "QQAccessTokenExpireTime" + QQAccessTokenExpireTime);

            tabIndex = intent.getIntExtra("tabIndex", 0);
            tabSubIndex = intent.getIntExtra("tabSubIndex", -1);
            mItem = intent.getStringExtra("mItem");

            directlyLogin = intent.getBooleanExtra("directlyLogin", false);
        }
        String serverUrl = NetUtils.getServerUrl(LogoActivity.this);
        loginUrl = NetUtils.getServiceUrl(this, R.string.user_login_url);
        qqUserLoginUrl = String.format(getResources().getString(R.string.qquser_login_url), serverUrl);

        configureAnalyser();// 配置分析器

        doChannel();// 渠道存储

        if (directlyLogin) {
            jump();
            return;
        }

        // The version text is filled in but left invisible.
        TextView version = (TextView) findViewById(R.id.welcome_version);
        version.setText("版本：" + getAppVersionName());
        version.setVisibility(View.INVISIBLE);

        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(1200);

        RelativeLayout currentView = (RelativeLayout) findViewById(R.id.welcome);
        currentView.setAnimation(animation);

        // jump waits for the end of the fade, so the splash is shown for at least the 1200 ms
        // animation unless directlyLogin skipped it.
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                jump();
            }
        });
    }

    /**
     * Only on the first-publish channel, blocks the calling thread until 2000 ms have passed since
     * startLoad. For example, if 1200 ms have passed, it sleeps 800 ms; at 2000 ms or more it
     * returns at once. It is called from mHander on the main thread.
     */
    private void sleepBeforeJump() {
        if (channelCode == FIRST_PUBLISH) {
            long endLoad = SystemClock.uptimeMillis();
            if (endLoad - startLoad < 2000) {
                try {
                    KLog.d("LoginActivity",
                            "Splash sleep " + (2000 - (endLoad - startLoad)) + "ms in order to display at last 1500ms");
                    Thread.sleep(2000 - (endLoad - startLoad));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Merges each key of the map into the regInfo object of the global login JSON, refreshes the
     * global LoginUser from it, and rewrites login_user.json so that the merged fields also
     * survive an offline launch.
     */
    private void updateUserInfo(HashMap<String, String> localUserInfo, boolean flag) {
        if (localUserInfo == null) {
            return;
        }

        // 当前用户json
        JSONObject currentUserJO = KApplication.getSharedApplication().getLoginUser();
        System.out.println("curUserInfo:" + currentUserJO);
        if (currentUserJO != null) {
            try {
                JSONObject childCurUserInfo = currentUserJO.getJSONObject("regInfo");

                // put overwrites existing regInfo keys, so a repeated key takes the new value from
                // the map.
                Iterator<?> keyIterator = localUserInfo.keySet().iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next().toString();
                    childCurUserInfo.put(key, localUserInfo.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LoginUser currentUser = KApplication.getSharedApplication().getLoginInfo();
        if (currentUser != null) {
            currentUser.fillUser(currentUserJO);
        }
        writeCache(currentUserJO.toString(), "login_user.json");
    }

    /**
     * 获取QQ用户信息并提交到服务器
     *
     * @param bindNeedLoginUser 需要获取信息的QQ用户
     * @param dialogInfo        加载提示信息（未使用）
     * @param type              为2时把结果发送给mHander
     */
    private void getQQDetail(final LoginUser bindNeedLoginUser, String dialogInfo, final int type) {
        // Without a network it does nothing, and no message is posted.
        if (NetUtils.getNetworkIsAvailable(this)) {
            try {

                new Thread() {
                    public void run() {
                        try {
                            String result = NetUtils
                                    .getDetail(K.Constants.GET_QQ_USERINFO + "access_token=" + bindNeedLoginUser.access_token
                                            + "&oauth_consumer_key=YOUR_QQ_APP_ID&openid="
                                            + bindNeedLoginUser.openId);

                            // An empty reply ends the thread without posting anything, and so does
                            // a non-zero "ret" from the profile service.
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }
                            JSONObject resultJson = new JSONObject(result);
                            int ret = resultJson.getInt("ret");
                            Message msg = new Message();
                            if (ret == 0) {
                                bindNeedLoginUser.user_name = resultJson.getString("nickname");
                                bindNeedLoginUser.headUrl = resultJson.getString("figureurl_qq_1");
                                // The profile is sent to the server only when a session token
                                // exists; otherwise the message carries a failure text instead of
                                // the user.
                                if (getToken() != null) {
                                    HashMap<String, String> paraMap = new HashMap<String, String>();
                                    paraMap.put("userInfo", result);

                                    String serverUrl = NetUtils.getServerUrl(LogoActivity.this);
                                    String requestUrl = String.format(getResources().getString(R.string.editThirdPartyUser),
                                            serverUrl);
                                    LoginUtil.postQQUser(requestUrl + "?token=" + getToken(), paraMap);
                                    msg.obj = bindNeedLoginUser;
                                    // Only type 2 sets a message code; for any other type, what
                                    // stays 0.
                                    if (type == 2) {
                                        msg.what = 5033;
                                    }

                                } else {
                                    msg.obj = "获取失败";
                                    if (type == 2) {
                                        msg.what = 5034;
                                    }
                                }
                                mHander.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ;
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 自动登录失败的UI逻辑
     */
    private void autoFaile() {
        // Failure path for auto-login and for the timeout. Channel 23 goes through unicomLogin;
        // all others wait out the minimum splash time and open the home screen without a login.
        if (channelCode == 23) { // 联通渠道
            unicomLogin();
            return;
        }

        sleepBeforeJump();

        jumpHome(false);
    }

    /**
     * 自动登录成功的UI逻辑
     */
    private void autoSuccess(JSONObject jo) {
        // Merges the server reply into the saved user before it is written back to preferences and
        // published as the global login state. startServiceList runs only after that state is set.
        if (nowUser != null) {
            nowUser.fillUser(jo);
        }
        SharedPreferencesUtil.saveLoginUser(LogoActivity.this, nowUser);

        KApplication.getSharedApplication().setLoginUser(jo);
        KApplication.getSharedApplication().setLoginInfo(nowUser);
        KApplication.getSharedApplication().setLogin(true);

        startServiceList();

        sleepBeforeJump();
        jumpHome(false);
    }

    /**
     * Opens the home screen with the optional item and, only when true, the isFirst flag, then
     * finishes the splash and cancels the timer.
     */
    private void jumpHome(boolean isFirst) {
        // The timeout and a late login result can both end here; only the first one leaves.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(LogoActivity.this, HypertensionHosActivity.class);
        if (mItem != null) {
            intent.putExtra("mItem", mItem);
        }
        if (isFirst) {
            intent.putExtra("isFirst", isFirst);
        }

        startActivity(intent);

        doFinish();
    }

    /**
     * Opens ThirdBindMobileActivity with the first-launch flag and ends the splash; nothing in
     * this class calls it.
     */
    private void startBindMobileActivity() {

        Intent intent = new Intent(LogoActivity.this, ThirdBindMobileActivity.class);
        intent.putExtra("isFirst", isFirstLaunch);
        startActivity(intent);

        doFinish();
    }

    /**
     * Reports the resume to the current analytics backend, which configureAnalyser set up.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }

    /**
     * Cancelling the timer here keeps the timeout message from being posted after the splash is
     * gone.
     */
    @Override
    protected void onDestroy() {
        if (null != tExit)
            tExit.cancel();
        if (mgr != null) {
            mgr = null;
        }
        super.onDestroy();
        KLog.d("LogoActivity", "LogoActivity.onDestroy");
    }

    /**
     * Sets analytics to a 60 session-continue value, mode 1 and debug off before any screen is
     * reported.
     */
    private void configureAnalyser() {
        AnalyticsFactory.getAnalyser().setSessionContinueMillis(60);
        AnalyticsFactory.getAnalyser().setAnalyticsMode(1);
        AnalyticsFactory.getAnalyser().setDebugMode(false);
    }

    /**
     * 渠道相关：保存当前渠道并清除渠道缓存
     */
    private void doChannel() {
        // Publishes the current channel on the application object for other screens, then clears
        // ChannelUtil's cache.
        Channel mChannel = ChannelUtil.getChannel(this);
        KApplication.getSharedApplication().setChannel(mChannel);
        KLog.d("渠道:", mChannel.toJson());

        ChannelUtil.clearCache();
    }

    private void unicomLogin() {
        jumpHome(false);
    }

    /**
     * Delegates the channel-23 user-name test to LoginUtil.isUnicomMobile; jump calls it only when
     * a saved user exists.
     */
    private boolean isUnicomMobile(String username) {
        return LoginUtil.isUnicomMobile(username);
    }

    /**
     * Returns null for this activity.
     */
    @Override
    public String[] getCacheFile() {
        return null;
    }

    /**
     * Finishes the activity before cancelling the timer. A timeout message that is already queued
     * still reaches jumpHome, whose isFinishing check then stops it.
     */
    private void doFinish() {
        finish();
        if (null != tExit)
            tExit.cancel();
    }

}
