/*
 * Registers a new account by phone number. A verification code is requested first, then the form
 * is checked and posted to the server, and after that the new account is logged in and the profile
 * editor opens. Network work runs on short-lived threads that report back by posting numbered
 * messages to mHandler, which updates the UI on the main thread and starts the next step. State
 * such as verify_code_received, previousGetCode, registerInfo, registerUser and user_head_path is
 * written on the main thread before a thread reads it or after a message arrives. onCreate must
 * call initViews before initResources and qRegister, because both of those need the views and URLs
 * ready.
 */
package cn.caltania.hypertension.auth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.BrowserActivity;
import cn.caltania.hypertension.activity.EditUserInfoActivity;
import cn.caltania.hypertension.activity.PhotoTakingDialog;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.channel.Channel;
import cn.caltania.hypertension.channel.ChannelUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends CommonActivity implements
        View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Built by buildData from the form, or rebuilt from the server reply after quick registration;
     * the 5003 branch fills it from the login response and saves it as the logged-in user.
     */
    private LoginUser registerUser = null;// 注册的新用户信息
    /**
     * Form fields for the registration request. buildData must run before a send method starts its
     * thread, because the thread reads this map.
     */
    private HashMap<String, String> registerInfo = null;// 注册的信息(需要发送到服务器)
    private HashMap<String, String> registerQuckInfo = null;// 快速注册信息
    /**
     * Time in milliseconds of the last successful code request, or -1 when none is running.
     * AuthValidCheckHelper uses it to decide whether a new code may be sent and to build the
     * countdown label.
     */
    private long previousGetCode = -1;
    private String registerUrl = null;// 注册用户url
    /**
     * Endpoint used by sendRegisterInfoV3, which also uploads the avatar file.
     */
    private String registerUrl_v3 = null;// 注册用户url
    /**
     * Holds a {mobile} placeholder that sendVerifyCode replaces with the typed number.
     */
    private String smsUrl = null;// 验证
    private String loginUrl = null;// 登陆用户url
    private String registerQuckUrl;// 快速注册接口地址;

    /**
     * Corner radius in dp for the avatar, converted to pixels with dipToPx.
     */
    private static final int HEAD_ICON_RADIUS = 2;

    private TextView tv_title;

    private EditText et_mobile;
    private EditText et_verify;
    private EditText et_passwd;
    private EditText et_confirm_passwd;
    private EditText k_auth_act_login_et_nickName;
    private CheckBox ckb_terms;// 选择协议的多选框
    private View iv_return;
    private View iv_confirm;
    private Button btn_verify_obtain;
    private View k_auth_act_register_btn;
    private TextView tv_terms;
    private View k_auth_act_login_review_password;// 显示密码
    private ImageView k_auth_act_login_review_password_img;// 显示密码

    /**
     * Code returned by the server, compared exactly with the typed code in checkNormal. It is null
     * before any request and "" while a request is in flight, so no typed code matches until a
     * reply arrives.
     */
    private String verify_code_received;

    private LinearLayout layout_cant_get_phone_num;// 无法获取本机号码的布局
    /**
     * Delay between countdown ticks (message 9001), one second.
     */
    private long TIME_INTERVAL = 1000L;

    private float btn_fontsize = 30F;

    private ImageView iv_user_head = null;
    /**
     * Cache file path of the chosen avatar, set by handlePhoto; null means no avatar is sent.
     */
    private String user_head_path = null;
    private boolean buildSuccess = false;

    /**
     * Device number from LoginUtil; null or empty when it could not be read.
     */
    private String phoneNum = "";
    /**
     * Chooses the quick registration path in checkQuick; qRegister sets it false in both branches.
     */
    private boolean quick_reg = false;
    /**
     * True while the password is masked; switchPasswordMode flips it.
     */
    private boolean hiddenPwd = true;
    /**
     * Cleared when message -1 arrives.
     */
    private boolean willExit = false;// 是否退出

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views first, then URLs, then the number prefill, which writes into
        // et_mobile.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_auth_register_2_4);
        initViews();
        initResources();
        getPhoneNum();
        qRegister();
    }


    /**
     * 获取手机号码
     */
    private void getPhoneNum() {
        phoneNum = LoginUtil.getPhoneNum(getApplicationContext());
    }

    /**
     * 判断是否是快速注册
     */
    private void qRegister() {
        // Prefills the mobile field when the device number is known and clears it otherwise.
        // quick_reg ends up false either way, so onClickRegister takes the normal path.
        if (phoneNum != null && phoneNum.length() > 0) {
            et_mobile.setText(phoneNum);
            quick_reg = false;
        } else {
            et_mobile.setText("");
            quick_reg = false;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        tv_title.setText("注册");
        tv_title.setVisibility(View.VISIBLE);

        tv_terms = (TextView) findViewById(R.id.k_auth_act_register_tv_terms);
        // The agreement text is an HTML string resource, turned into styled text for the TextView.
        tv_terms.setText(Html.fromHtml(getResources().getString(
                R.string.k_auth_act_register_agreement)));


        et_mobile = (EditText) findViewById(R.id.k_auth_act_register_et_mobile);// 手机号

        et_verify = (EditText) findViewById(R.id.k_auth_act_register_et_verify);// 验证码

        et_passwd = (EditText) findViewById(R.id.k_auth_act_password);// 密码

        et_confirm_passwd = (EditText) findViewById(R.id.k_auth_act_confirm_password);// 确认密码

        k_auth_act_login_et_nickName = (EditText) findViewById(R.id.k_auth_act_login_et_nickName);// 昵称


        ckb_terms = (CheckBox) findViewById(R.id.k_auth_act_register_ckb_terms);// 我已阅读并遵守

        // 返回
        iv_return = findViewById(R.id.k_header_iv_return);

        // 确定
        iv_confirm = findViewById(R.id.k_header_iv_confirm);


        // 获取验证码按钮
        btn_verify_obtain = (Button) findViewById(R.id.k_auth_act_register_btn_verify_obtain);

        // 注册按钮
        k_auth_act_register_btn = findViewById(R.id.k_auth_act_register_btn);



        // 未获取到本机号码
        layout_cant_get_phone_num = (LinearLayout) findViewById(R.id.layout_cant_get_phone_num);

        // 显示密码
        k_auth_act_login_review_password = findViewById(R.id.k_auth_act_login_review_password);


        // 用户头像
        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);

        // 显示密码图片
        k_auth_act_login_review_password_img = (ImageView) findViewById(R.id.k_auth_act_login_review_password_img);

        // Called only after every view lookup, so the array in setListeners holds the found views.
        setListeners();// 设置点击监听器
    }

    /**
     * 设置点击监听器
     */
    private void setListeners() {
        // Every view that shares onClick; the handler tells them apart by id.
        View[] clickViews = new View[]{iv_return, iv_confirm,
                btn_verify_obtain, k_auth_act_register_btn,
                iv_user_head, k_auth_act_login_review_password, tv_terms};

        for (View view : clickViews) {
            // Views missing from the layout come back null and get no listener.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

    }

    /**
     * 初始化资源
     */
    private void initResources() {
        // Each endpoint is a format string resource filled with the server base URL from NetUtils.
        String serverUrl = NetUtils.getServerUrl(this);
        registerUrl = String.format(getResources().getString(
                R.string.user_register_url_v2), serverUrl);

        registerUrl_v3 = String.format(getResources().getString(
                R.string.user_register_url_v3), serverUrl);

        smsUrl = String.format(
                getResources().getString(R.string.sms_verifycode_url),
                serverUrl);
        // 注册验证码类型
        smsUrl = smsUrl + "?type=1";

        loginUrl = String.format(getResources().getString(
                R.string.user_login_url_v2), serverUrl);

        registerQuckUrl = String.format(getResources().getString(
                R.string.user_qregister_url), serverUrl);

    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; the header confirm button and the register button both lead to
        // onClickRegister.
        int vid = v.getId();

        if (vid == R.id.k_auth_act_register_btn_verify_obtain) {// 获取验证码
            KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.REGISTER_GET_VCOD);

            String mobile = et_mobile.getText().toString();

            // Checked first, so an offline user sees only the network toast and not field errors.
            if (!checkNetWork()) {
                Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();

                return;
            }
            // Each helper returns true when its check fails, and an empty branch ends the chain.
            // The checks run in order: mobile empty, mobile invalid, terms unchecked. Only then is
            // the send period checked: true sends a new code, false restarts the countdown of the
            // code already sent.
            if (AuthValidCheckHelper.checkMobileEmpty(mobile, this)) {

            } else if (AuthValidCheckHelper.checkMobileNotValid(mobile, this)) {

            } else if (AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(), this)) {// 是否选择協議

            } else if (AuthValidCheckHelper.verificationSendPeriodCheckWithTips(previousGetCode, this)) {// 检查验证码发送周期
                sendVerifyCode(mobile);
            } else {// 继续上次验证码发送时间的计时
                startTimer();
            }
        } else if (vid == R.id.k_header_iv_confirm) {
            onClickRegister();
        } else if (vid == R.id.k_header_iv_return) {
            onBackPressed();
        } else if (vid == R.id.k_auth_act_register_btn) {
            KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.REGISTER_SAVE);
            onClickRegister();
        } else if (vid == R.id.iv_user_head) {
            Intent intent = new Intent(this, PhotoTakingDialog.class);
            intent.putExtra("needCrop", true);
            // 1579 is the request code that onActivityResult matches to hand the result to
            // handlePhoto.
            startActivityForResult(intent, 1579);
        } else if (vid == R.id.k_auth_act_login_review_password) {
            switchPasswordMode();
        } else if (vid == R.id.k_auth_act_register_tv_terms) {

            // Opens the agreement page in BrowserActivity, passing the page address and title as
            // extras.
            Intent i = new Intent(RegisterActivity.this, BrowserActivity.class);
            i.putExtra("brower_target_url",
                    "http://www.health-app.example/privacy_high.html");
            i.putExtra("brower_target_title", "用户协议");
            startActivity(i);

        }
    }

    private void switchPasswordMode() {
        // Flips between masked and plain text. The icon and the transformation method are swapped
        // together so they stay in step.
        hiddenPwd = !hiddenPwd;
        if (hiddenPwd) {
            k_auth_act_login_review_password_img
                    .setBackgroundResource(R.drawable.k_btn_hidden_password);
            et_passwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        } else {
            k_auth_act_login_review_password_img
                    .setBackgroundResource(R.drawable.k_btn_show_password);
            et_passwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        }
        // The cursor is put back at the end of the text after the change, so typing carries on
        // from the end.
        CharSequence text = et_passwd.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    // 圆角化用户头像
    private void setUserHeadIcon(Bitmap bitmapIn, String imageFilepath) {
        // A null bitmap leaves the current avatar as it is.
        if (bitmapIn == null)
            return;
        Bitmap bitmap = KUtil.getRoundedCornerBitmap(bitmapIn,
                dipToPx(HEAD_ICON_RADIUS));
        iv_user_head.setImageBitmap(bitmap);
        // The view's tag is set only when the image was saved to a file, so a failed save leaves
        // the old tag.
        if (imageFilepath != null && imageFilepath.length() > 0) {
            iv_user_head.setTag(imageFilepath);
        }
        iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Reads the picked bitmap from the "data" extra and saves it to a cache file. It shows a
     * compressed copy decoded from that file, or the original when decoding gives null. Then it
     * records the file path in user_head_path for upload.
     */
    private void handlePhoto(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            KLog.d("extras is null?", (extras == null) + "");
            if (extras != null) {
                Bitmap bitmapIn = (Bitmap) extras.getParcelable("data");
                String imageFilepath = KUtil.saveBitmapToCacheByStream(
                        bitmapIn, KUtil.getPhotoFileName());
                KLog.d("imageFilepath is null?",
                        imageFilepath == null ? "imageFilepath is null"
                                : "imageFilepath=" + imageFilepath);
                if (bitmapIn != null) {
                    Bitmap compressBitmap = KUtil.getCompressBitmap(
                            imageFilepath, 2);
                    if (compressBitmap != null) {
                        setUserHeadIcon(compressBitmap, imageFilepath);
                    } else {
                        setUserHeadIcon(bitmapIn, imageFilepath);
                    }
                    // Writes -1 under "qquser_first" whenever an avatar is accepted.
                    SharedPreferences.Editor editor = getSharedPreferences("qquser_first", 0).edit();
                    editor.putInt("qquser_first", -1);
                    editor.commit();
                    // Set only when a bitmap arrived; it can still be null if saving to the cache
                    // returned null.
                    user_head_path = imageFilepath;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("handleActivityResult", "requestCode=" + requestCode
                + ",resultCode=" + resultCode);
        // A result with no Intent, such as a cancelled pick, is ignored.
        if (data == null)
            return;
        switch (requestCode) {
            case 1579:
                KLog.d("handleActivityResult", "handlePhoto");
                handlePhoto(data);
                break;
            default:
                break;
        }
    }

    /**
     * 点击确定
     */
    private void onClickRegister() {

        // Offline returns without a message here, unlike the code request in onClick.
        if (!checkNetWork()) {
            return;
        }
        // The quick path needs checkQuick to pass. The normal path stops when checkNormal fails,
        // before any data is built or any thread starts.
        if (checkQuick()) {// 快速注册
            buildData();
            sendQuckRegisterInfo();
        } else {// 普通注册
            if (!checkNormal()) {
                return;
            }
            buildData();
            sendRegisterInfoV3();
        }
        // The dialog is shown after the thread starts. Even so, the thread's reply is handled on
        // this same main thread only after this method returns, so the close in mHandler always
        // comes after the show.
        showPostingDialog();
    }

    protected void showPostingDialog() {
        showProgress(getResources().getString(R.string.registing_msg));
    }

    /**
     * 判断是否可以进行快速注册
     *
     * @return
     */
    private boolean checkQuick() {

        // Returns true only when quick_reg is set and every check passes: mobile not empty,
        // nickname not empty, mobile valid, terms checked.
        String mobile = et_mobile.getText().toString();
        String nick = k_auth_act_login_et_nickName.getText().toString();
        if (quick_reg) {
            if (AuthValidCheckHelper.checkMobileEmpty(mobile, this)) {// 是否为空

                return false;
            } else if (AuthValidCheckHelper.checkNicknameEmpty(nick, this)) {
                return false;
            } else if (AuthValidCheckHelper.checkMobileNotValid(mobile, this)) {// 是否合法
                return false;
            } else if (AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(), this)) {// 是否选择協議
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 注册提交
     */
    private boolean checkNormal() {

        // Both passwords are lowercased before the check, so "AbC" and "abc" count as equal.
        // buildData lowercases the same way, so the value checked and the value sent match.
        String mobile = "" + et_mobile.getText();
        String passwd = ("" + et_passwd.getText()).toLowerCase();// 小写
        String confirm_passwd = ("" + et_confirm_passwd.getText()).toLowerCase();// 小写
        String verify = "" + et_verify.getText();
        String nickName = k_auth_act_login_et_nickName.getText().toString();

        // Runs before the field checks. If no code has been received yet, verify_code_received is
        // null or "", and an empty or typed code still fails here with the mismatch toast.
        if (!verify.equals(verify_code_received)) {
            showToast("验证码不匹配,请重新输入!");
            return false;
        }

        if (AuthValidCheckHelper.checkMobileEmpty(mobile, this)) {// 是否为空

            return false;
        } else if (AuthValidCheckHelper.checkMobileNotValid(mobile, this)) {// 是否合法
            return false;
        } else if (AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(), this)) {// 是否选择協議
            return false;
        } else if (AuthValidCheckHelper.checkVerificationEmpty(verify, this)) {// 验证码是否为空
            return false;
        } else if (AuthValidCheckHelper.checkPasswordNotValid(passwd, confirm_passwd, this)) {
            return false;
        }

        return true;
    }

    /**
     * Fills registerUser and registerInfo from the current form. clientId is added only when it is
     * not empty. otherVersion is "1" for product id 2, "0" for product id 4, and absent for any
     * other id.
     */
    private void buildData() {
        String mobile = "" + et_mobile.getText();
        String passwd = ("" + et_passwd.getText()).toLowerCase();// 小写
        String verify = "" + et_verify.getText();
        String nick = k_auth_act_login_et_nickName.getText().toString();

        // 生成新的user
        registerUser = new LoginUser(mobile, passwd, 1);
        registerInfo = new HashMap<String, String>();
        registerInfo.put("password", passwd);
        registerInfo.put("mobile", mobile);
        registerInfo.put("validatecode", verify);
        registerInfo.put("nickName", nick + "");
        Channel channel = KApplication.getSharedApplication().getChannel();
        // The channel code from the application's Channel identifies where the install came from.
        registerInfo.put("channel", channel.code + "");
        registerInfo.put("system", "0");
        String clientId = SharedPreferencesUtil.getPushClientId(this);
        if (clientId != null && !clientId.isEmpty())
            registerInfo.put("clientId", clientId);

        if (channel.productId == 2) {
            registerInfo.put("otherVersion", "1");
            KLog.d(TAG, "使用高血压管家客户端注册");
        }
        if (channel.productId == 4) {
            registerInfo.put("otherVersion", "0");
            KLog.d(TAG, "使用低血压管家客户端注册");
        }

        // The avatar is only logged here; sendRegisterInfoV3 attaches the file itself.
        if (user_head_path != null) {
            KLog.d(TAG, "修改头像,需要上传新头像:" + user_head_path);
        }
    }

    /**
     * 跳转
     */
    private void jumpToLoginUI() {
        // finish() removes this screen, so Back from the login screen does not come back here.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * 发送获取验证码请求
     *
     * @param phoneNum 手机
     */
    private void sendVerifyCode(final String phoneNum) {
        // Clears the stored code before the request, so a code from an earlier request can no
        // longer pass checkNormal.
        verify_code_received = "";
        new Thread() {
            @Override
            public void run() {
                JSONObject jobj = null;
                // The typed mobile replaces the {mobile} placeholder in the SMS URL.
                String dataUrl = smsUrl.replace("{mobile}", phoneNum);
                KLog.d("dataUrl", dataUrl);

                try {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2102;
                    msg.arg1 = R.string.k_auth_act_register_btn_verify_sending;
                    mHandler.sendMessage(msg);

                    // Any exception is only printed and leaves jobj null. NetUtils.isSuccessful
                    // then decides which message is posted.
                    jobj = NetUtils.getContent(dataUrl);
                    KLog.d("获取验证码", jobj + "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = mHandler.obtainMessage();
                msg.obj = jobj;
                // Success posts 2100 and failure posts 2101. In both cases the reply JSON goes in
                // obj and a status string id goes in arg1.
                if (NetUtils.isSuccessful(jobj)) {
                    msg.what = 2100;
                    msg.arg1 = R.string.k_auth_act_register_btn_verify_sended;
                } else {
                    msg.what = 2101;
                    msg.arg1 = R.string.k_auth_act_register_btn_verify_failed;
                }

                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 快速注册
     */
    private void sendQuckRegisterInfo() {
        new Thread() {
            @Override
            public void run() {
                KLog.d("registerUrl", registerQuckUrl);
                // Success posts 5011 with the raw reply, which the handler parses for the new
                // account's credentials; failure posts 5002.
                JSONObject jresult = LoginUtil.registUser(registerQuckUrl, registerInfo);

                Message msg = new Message();
                if (NetUtils.isSuccessful(jresult)) {
                    msg.what = 5011;
                    msg.obj = jresult;
                } else {
                    msg.what = 5002;
                    msg.obj = jresult;
                }
                mHandler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * 注册提交
     */
    private void sendRegisterInfo() {
        new Thread() {
            @Override
            public void run() {
                KLog.d("registerUrl", registerUrl);
                // On success it posts registerUser, not the reply, because the 5001 branch logs in
                // with those form credentials.
                JSONObject jresult = LoginUtil.registUser(registerUrl,
                        registerInfo);

                Message msg = new Message();
                if (NetUtils.isSuccessful(jresult)) {
                    msg.what = 5001;
                    msg.obj = registerUser;
                } else {
                    msg.what = 5002;
                    msg.obj = jresult;
                }
                mHandler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * 注册提交
     */
    private void sendRegisterInfoV3() {
        new Thread() {
            @Override
            public void run() {
                KLog.d("registerUrl", registerUrl_v3);
                // Sends the form and the avatar file as the "headimg" part; user_head_path is null
                // when no avatar was chosen.
                JSONObject jresult = LoginUtil.registUser(registerUrl_v3, registerInfo, user_head_path, "headimg");
                Message msg = new Message();
                if (NetUtils.isSuccessful(jresult)) {
                    msg.what = 5001;
                    msg.obj = registerUser;
                } else {
                    msg.what = 5002;
                    msg.obj = jresult;
                }
                mHandler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * 上传健康记录
     */
    private void startUploadHealthRecord() {
        // Only writes two log lines; nothing is uploaded.
        KLog.d(TAG, "start Upload HealthRecord...");
        KLog.d(TAG, "finish Upload HealthRecord...");
    }

    /**
     * 自动登录
     *
     * @param mCurUser
     */
    private void autoLogin(final LoginUser mCurUser) {
        // Shows the login dialog, then a thread posts the credentials with the device token and
        // push client id. It posts 5003 with the reply on success and 5004 otherwise.
        showProgress(getResources().getString(R.string.logining_msg));
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userName", mCurUser.user_name);
                map.put("password", mCurUser.user_password);
                map.put("deviceToken", getDevicetoken());
                String clientId = SharedPreferencesUtil
                        .getPushClientId(RegisterActivity.this);
                if (clientId != null && !clientId.isEmpty())
                    map.put("clientId", clientId);
                // Same otherVersion rule as buildData ("1" for product 2, "0" for product 4), but
                // the product id is read through ChannelUtil.
                if (ChannelUtil.getProductID(RegisterActivity.this) == 2) {
                    map.put("otherVersion", "1");
                    KLog.p("使用高血压管家客户端登录");
                }
                if (ChannelUtil.getProductID(RegisterActivity.this) == 4) {
                    map.put("otherVersion", "0");
                    KLog.p("使用低血压管家客户端登录");
                }

                JSONObject jresult = LoginUtil.login(loginUrl, map);
                Message msg = new Message();
                msg.obj = jresult;
                if (NetUtils.isSuccessful(jresult)) {
                    msg.what = 5003;
                } else {
                    msg.what = 5004;
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 检查网络
     *
     * @return
     */
    private boolean checkNetWork() {
        if (!NetUtils.getNetworkIsAvailable(this)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        // Runs one countdown step. It schedules the next 9001 tick one interval later, shows the
        // remaining time from previousGetCode, and disables the button. The 9001 branch calls this
        // again until the period has passed, then calls stopTimer.
        Message message = mHandler.obtainMessage(9001);
        mHandler.sendMessageDelayed(message, TIME_INTERVAL);
        btn_verify_obtain.setText(AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondMsg2(previousGetCode, this));
        btn_verify_obtain.setClickable(false);
        btn_verify_obtain.setEnabled(false);
    }

    /**
     * 停止计时
     */
    private void stopTimer() {
        // Removing queued ticks ensures no 9001 arrives to restart the countdown after the button
        // is reset. previousGetCode goes back to -1, its value before any send.
        mHandler.removeMessages(9001);
        btn_verify_obtain.setText(getResources().getString(
                R.string.k_auth_act_register_btn_verify_obtain));
        btn_verify_obtain.setClickable(true);
        btn_verify_obtain.setEnabled(true);
        previousGetCode = -1;
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 5001) { // 注册成功
                closeProgressDialog();
                Toast.makeText(RegisterActivity.this,
                        R.string.register_successful_msg, Toast.LENGTH_SHORT)
                        .show();
                // The form user built in buildData; logging in with it leads to 5003 or 5004.
                LoginUser mCurUser = (LoginUser) msg.obj;
                autoLogin(mCurUser);
            }
                        else if(msg.what == 5011){ // 快速注册成功

                            closeProgressDialog();
                            Toast.makeText(RegisterActivity.this,
                                    R.string.register_successful_msg, Toast.LENGTH_SHORT)
                                    .show();

                            // The new account's mobile and password come from the reply's regInfo
                            // object. A JSON error leaves them as "", and the login is still
                            // tried.
                            String mobile = "";
                            String passwd ="";
                            String uid = "";
                            try {
                            JSONObject json = (JSONObject) msg.obj;

                            KLog.print("asdasdasd" + json.toString());

                            mobile = json.getJSONObject("regInfo").getString("mobile");
                            passwd = json.getJSONObject("regInfo").getString("userPwd");
                                uid = json.getJSONObject("regInfo").getString("myId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            LoginUser loginUser1 = new LoginUser();
                            loginUser1.user_name = mobile;
                            loginUser1.user_password = passwd;

                            // Rebuilt from the server values so the 5003 branch has a user to fill
                            // and save.
                            registerUser = new LoginUser(mobile, passwd, 1);
                            autoLogin(loginUser1);
                        }


                        else if (msg.what == 5002) { // 注册失败
                closeProgressDialog();
                JSONObject jsonObject = (JSONObject) msg.obj;
                // Closes the dialog and passes the failed reply to handleError; the user stays on
                // the form and can try again.
                handleError(jsonObject, -1);
            } else if (msg.what == 5003) { // 自动登录成功
                closeProgressDialog();
                JSONObject jObj = (JSONObject) msg.obj;
                if (jObj != null) {
                    // Caches the full login reply as login_user.json before the user object is
                    // filled.
                    writeCache(jObj.toString(), "login_user.json");

                    try {
                        // getJSONObject throws when regInfo is missing; the catch skips the id and
                        // goes on. optInt gives 0 when myId is missing or not a number.
                        JSONObject jsonObject = jObj.getJSONObject("regInfo");
                        if (jsonObject != null) {
                          registerUser._id = jsonObject.optInt("myId");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                if (registerUser != null) {
                    registerUser.fillUser(jObj);
                }

                // Saves the user, then updates the shared application state and marks it logged in
                // before opening the profile editor with reg_page set.
                SharedPreferencesUtil.saveLoginUser(RegisterActivity.this,
                        registerUser);
                KApplication.getSharedApplication().setLoginUser(jObj);
                KApplication.getSharedApplication().setLoginInfo(
                        registerUser);
                KApplication.getSharedApplication().setLogin(true);

                startUploadHealthRecord();

                Intent intent = new Intent(RegisterActivity.this,
                        EditUserInfoActivity.class);
                intent.putExtra("reg_page", true);// 注冊界面
                startActivity(intent);
                // finish() removes registration from the back stack.
                finish();
            } else if (msg.what == 5004) { // 自动登录失败
                closeProgressDialog();
                JSONObject jsonError = (JSONObject) msg.obj;
                // Registration has already succeeded here, so the user is sent to the login screen
                // to sign in by hand.
                handleError(jsonError, R.string.login_error);
                jumpToLoginUI();

            }
            //获取验证码成功
            else if (msg.what == 2100) {
                closeProgressDialog();
                // The send time is stored both in the field and in preferences before the code is
                // read.
                previousGetCode = System.currentTimeMillis();
                SharedPreferencesUtil.saveVerifycodeTime(RegisterActivity.this, previousGetCode);
                JSONObject rejobj = (JSONObject) msg.obj;
                try {
                    // A missing "verifycode" throws; the method then shows the failure toast and
                    // returns without starting the countdown, so the button stays enabled.
                    verify_code_received = rejobj.getString("verifycode");

                } catch (Exception e1) {
                    e1.printStackTrace();
                    showToast(R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
                    return;
                }

                // An empty code is treated the same as a missing one: toast and return with no
                // countdown.
                if (verify_code_received != null
                        && KUtil.isEmpty(verify_code_received) == false) {
                } else {
                    showToast(R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
                    return;
                }

                showToast(R.string.k_auth_act_register_tip_verifycode_success_get_msg);


                // The countdown starts only after a usable code arrives.
                startTimer();

            }

            //获取验证码失败
            else if (msg.what == 2101) {
                closeProgressDialog();
                JSONObject rejobj = (JSONObject) msg.obj;
                // errorCode 111 shows the already-registered toast and resets the button.
                // handleError still runs after it for every failure.
                if (JsonUtil.getIntValueInJSON(rejobj, "errorCode") == 111) { // 用户已注册
                    JsonUtil.getStringValueInJSON(rejobj, "requestStatus");
                    showToast(R.string.k_auth_act_register_tip_password_hasregister);
                    stopTimer();
                }

                handleError(rejobj, R.string.k_auth_act_register_tip_verifycode_fail_get_msg);

            } else if (msg.what == -1) {
                willExit = false;
            } else if (msg.what == 9001) {
                // Keeps ticking while the send period has not passed and resets the button once it
                // has.
                if (AuthValidCheckHelper.verificationSendPeriodCheck(previousGetCode, RegisterActivity.this) == false) {
                    startTimer();
                } else {
                    stopTimer();
                }

            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        hiddenPwd = true;
        // Places the cursor at the end of the verification field when the screen returns.
        focusEditTextTail(et_verify);
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels the countdown and resets previousGetCode. The send time saved
        // in preferences in the 2100 branch is left in place.
        stopTimer();
    }

    @Override
    public String[] getCacheFile() {
        return null;
    }

}
