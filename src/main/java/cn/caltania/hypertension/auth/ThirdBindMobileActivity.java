/*
 * Lets a user who signed in through a third party bind a mobile number, or skip that step. Getting
 * a code and confirming each send a request on a worker thread and post the JSON result to
 * mHandler under a message code. Codes 5025 and 5026 report a code request, and 5023 and 5024
 * report the bind. After a code is sent, the send time goes into previousGetCode and into shared
 * preferences, and a chain of 9001 messages, one per second, runs the countdown on the button. A
 * successful bind writes the number into the cached login user, then leaves through onBackPressed.
 */
package cn.caltania.hypertension.auth;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.caltania.hypertension.HeaderViewTool;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ThirdBindMobileActivity extends CommonActivity implements View.OnClickListener {
    private Button k_third_bind_confirm;
    private HeaderViewTool tool;
    private EditText mobile;
    private EditText valueText;
    private Button get_yanzhengma;
    /**
     * Milliseconds of the last confirmed code send, or -1 once stopTimer has run; restored from
     * shared preferences in initView.
     */
    private long previousGetCode = -1;
    private boolean isFirstOpen;

    /**
     * Puts every map entry into the "regInfo" object of the cached login user JSON, then refills
     * the LoginUser from that JSON and writes it to login_user.json; if "regInfo" is absent the
     * JSONException is only printed and the unchanged JSON is still written.
     */
    private void updateUserInfo(HashMap<String, String> hashMap, boolean isRegister) {
        if (hashMap == null)
            return;
        JSONObject curUserInfo = KApplication.getSharedApplication().getLoginUser();
        System.out.println("curUserInfo:" + curUserInfo);
        if (curUserInfo != null) {
            try {
                // getJSONObject returns the nested object itself, so the puts below change
                // curUserInfo, which is what gets serialized.
                JSONObject regitInfo = curUserInfo.getJSONObject("regInfo");
                Iterator<String> keys = hashMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = hashMap.get(key);
                    regitInfo.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LoginUser user = KApplication.getSharedApplication().getLoginInfo();
        if (user != null) {
            user.fillUser(curUserInfo);
        }

        if (curUserInfo != null) {
            writeCache(curUserInfo.toString(), "login_user.json");
        }
        KLog.p("after update User:" + curUserInfo);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_auth_third_bind_mobile);
        isFirstOpen = getIntent().getBooleanExtra("isFirst", false);
        initView();
    }

    private void initView() {
        tool = HeaderViewTool.getInstance(this, "补全资料", 2, this);
        tool.setRightButtonText("跳过");
        // Restoring the saved send time lets getValue see a code requested before this screen was
        // last opened.
        previousGetCode = SharedPreferencesUtil.getVerifycodeTime(this);
        mobile = (EditText) this.findViewById(R.id.k_auth_et_mobile);
        get_yanzhengma = (Button) this.findViewById(R.id.get_yanzhengma);
        k_third_bind_confirm = (Button) this.findViewById(R.id.k_third_bind_confirm);
        valueText = (EditText) this.findViewById(R.id.yanzhengma);
        // Prefills the number only when LoginUtil has a non-empty one.
        if (getPhoneNum() != null && !getPhoneNum().isEmpty()) {
            mobile.setText(getPhoneNum());
        }
        get_yanzhengma.setOnClickListener(this);
        k_third_bind_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (tool.isClickLeft(viewID)) {
            // 按了返回按钮
            previousGetCode = System.currentTimeMillis() - 2 * 1000;
            SharedPreferencesUtil.saveVerifycodeTime(this, previousGetCode);
            stopTimer();
            valueText.setText("");
            jump();
        } else if (tool.isClickRight(viewID)) {
            stopTimer();
            jump();
            KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.REGISTER_OPENAPI_SKIP);
        } else {
            switch (viewID) {
                case R.id.get_yanzhengma:
                    getValue(1);
                    break;
                case R.id.k_third_bind_confirm:
                    // 检查手机号是否满足格式
                    final String telePhoneNumber = mobile.getText().toString();
                    final String valueNum = valueText.getText().toString();
                    // The phone format is checked before the code; either failure breaks out of
                    // the switch before any progress dialog or thread starts.
                    if (telePhoneNumber != null && LoginUtil.isTelePhoneNumber(telePhoneNumber)) {
                        if (valueNum == null || valueNum.isEmpty()) {
                            Toast.makeText(context, "验证码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } else {
                        Toast.makeText(context, "您输入的手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // 获取验证等后上传第三方
                    showProgress(getResources().getString(R.string.saving_msg));
                    // The request runs off the main thread, and mHandler carries the result back
                    // so the dialog and toasts are handled on the UI thread. A message is only
                    // posted when a token exists.
                    new Thread() {
                        @Override
                        public void run() {
                            String bindMobileUrl = NetUtils.getServiceUrl(context, R.string.third_bind_mobile);
                            String token = getToken();
                            if (token != null) {
                                // The token and query values are appended to the service URL; for
                                // token "abc", number 13912345678 and code 4321 this adds
                                // "abc&mobile=13912345678&validateCode=4321".
                                bindMobileUrl += token + "&mobile=" + telePhoneNumber + "&validateCode="
                                        + valueNum;
                                KLog.p("绑定手机号:" + telePhoneNumber);
                                JSONObject result = LoginUtil.uploadThirdBindMobile(bindMobileUrl);
                                Message msg = new Message();
                                // On success the handler needs only the number; on failure it gets
                                // the whole result so it can show "requestStatus".
                                if (NetUtils.isSuccessful(result)) {
                                    msg.obj = telePhoneNumber;
                                    msg.what = 5023;
                                } else {
                                    msg.obj = result;
                                    msg.what = 5024;
                                }
                                mHandler.sendMessage(msg);
                            }
                        }
                    }.start();
                    break;
            }
        }
    }

    /**
     * Returns silently without a network. Sends a code only when
     * AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondTips returns true; otherwise
     * it restarts the countdown from the existing send time.
     */
    private void getValue(int type) {
        if (!NetUtils.isConnect(this)) {
            return;
        }
        // Prefixing "" means the string is never null, so only the format check can reject it.
        String telePhoneNumber_t = "" + mobile.getText().toString();
        if (telePhoneNumber_t == null || !LoginUtil.isTelePhoneNumber(telePhoneNumber_t)) {
            Toast.makeText(context, "您输入的手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        if (AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondTips(previousGetCode, this)) {
            showProgress(getResources().getString(R.string.getting_verifycode_msg));
            sendVerifyCode(telePhoneNumber_t);
        } else {
            if (type == 1) {
                // stopTimer clears pending 9001 ticks and sets previousGetCode to -1, so the time
                // is saved and put back; startTimer then schedules one new tick instead of adding
                // a second chain.
                long lastGetCode = previousGetCode;
                stopTimer();
                previousGetCode = lastGetCode;
            }
            startTimer();
        }
    }

    private void jump() {
        // 以后再說，跳転処理だけで済みます
        onBackPressed();
    }

    /**
     * The resource is formatted with the server URL, then the token (empty if null) and "&type=4"
     * are appended; the "{mobile}" placeholder is left for the caller to fill.
     */
    public String obtainSMSUrl() {
        String token = getToken();
        String serviename = NetUtils.getServerUrl(this);
        String previousUrl = String.format(getResources().getString(R.string.sms_verifycode_url_v2), serviename);
        String thirdurl = previousUrl + (token == null ? "" : token) + "&type=4";
        return thirdurl;
    }

    // 发送验证码
    private void sendVerifyCode(final String verigynumber) {
        new Thread() {
            public void run() {
                try {
                    String smsUrl = obtainSMSUrl();
                    System.out.println("获取验证：" + verigynumber);
                    // Only the literal "{mobile}" text is replaced with the entered number.
                    JSONObject result = NetUtils.getContent(smsUrl.replace("{mobile}", verigynumber));
                    Message msg = new Message();
                    msg.obj = result;
                    if (NetUtils.isSuccessful(result)) {
                        msg.what = 5025;
                    } else {
                        msg.what = 5026;
                    }
                    mHandler.sendMessage(msg);
                } catch (Exception ec) {
                    ec.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Delay in milliseconds between countdown ticks.
     */
    private long TIME_INTERVAL = 1 * 1000;// 1s刷新一次

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 绑定手机号
            if (msg.what == 5023) {
                closeProgressDialog();
                String temp = (String) msg.obj;
                Toast.makeText(context, "绑定手机号成功！", Toast.LENGTH_SHORT).show();
                // The bound number is stored under both keys in "regInfo" before the user leaves
                // this screen.
                HashMap<String, String> map = new HashMap<>();
                map.put("mobile", temp);
                map.put("bindedMobile", temp);
                updateUserInfo(map, false);
                jump();

            } else if (msg.what == 5024) {
                JSONObject result = (JSONObject) msg.obj;
                closeProgressDialog();
                try {
                    // getString throws when "requestStatus" is missing, which falls back to the
                    // generic failure toast.
                    Toast.makeText(context, result.getString("requestStatus"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(context, "绑定手机号失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (msg.what == 5025) {
                // 发送验证码成功
                closeProgressDialog();
                final String success = getResources().getString(R.string.k_auth_act_register_btn_verify_sended);
                Toast.makeText(context, success, Toast.LENGTH_SHORT).show();
                // The send time is recorded only after the server reports success, and it is
                // persisted so reopening the screen can resume the countdown.
                previousGetCode = System.currentTimeMillis();
                SharedPreferencesUtil.saveVerifycodeTime(ThirdBindMobileActivity.this, previousGetCode);
                // 开始计时然后切换到重新获取验证码，更改背景颜色
                startTimer();
            } else if (msg.what == 5026) {
                // 发送验证码失败
                closeProgressDialog();
                JSONObject result = (JSONObject) msg.obj;
                final String failedMsg = getResources()
                        .getString(R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
                // A null result, or one whose "requestStatus" is missing or empty (optString gives
                // ""), shows the generic message.
                if (result == null) {
                    Toast.makeText(context, failedMsg, Toast.LENGTH_SHORT).show();
                } else {
                    String responseMsg = result.optString("requestStatus");
                    if (!TextUtils.isEmpty(responseMsg)) {
                        Toast.makeText(context, responseMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, failedMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == 9001) {

                // Each tick schedules exactly one more while the helper reports the period still
                // running, and stops the chain once it reports it over.
                if (!AuthValidCheckHelper.verificationSendPeriodCheck(previousGetCode, ThirdBindMobileActivity.this)) {
                    startTimer();
                } else {
                    stopTimer();
                }
            }
        };
    };

    /**
     * Schedules the next tick after TIME_INTERVAL, then shows the helper's message cut before the
     * first "秒" (a message "58秒" shows "58") and disables the button.
     */
    private void startTimer() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(9001); // 用于每隔1s刷新UI
            mHandler.sendMessageDelayed(msg, TIME_INTERVAL);
            String msgg = AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondMsg(previousGetCode, this);
            String mm = msgg.substring(0, msgg.indexOf("秒"));
            get_yanzhengma.setText(mm);
            get_yanzhengma.setBackgroundColor(getResources().getColor(R.color.skip_background));
            get_yanzhengma.setClickable(false);
        }
    }

    /**
     * Cancels every pending tick, restores the button's label, background and clickability, and
     * sets previousGetCode to -1 without persisting it, so callers that need the time must save it
     * first.
     */
    private void stopTimer() {
        if (mHandler != null) {
            mHandler.removeMessages(9001);
            get_yanzhengma.setText("重发");
            get_yanzhengma.setBackgroundResource(R.drawable.k_bg_button_selector);
            get_yanzhengma.setClickable(true);
            previousGetCode = -1;
        }
    }

    private String getPhoneNum() {
        return LoginUtil.getPhoneNum(getApplicationContext());
    }
}
