/*
 * Builds dialogs for callers to show: two plain AlertDialogs, an exit dialog that logs out and
 * opens the login screen, and a custom dialog for binding or changing the mobile number. The
 * mobile dialog runs its countdown on a main-looper Handler and makes both server requests on new
 * threads. It reports results only as messages to the caller's Handler, with codes 5025 to 5028. A
 * successful code request saves its send time through SharedPreferencesUtil, and
 * AuthValidCheckHelper reads that time to decide whether the get-code button is enabled.
 */
package cn.caltania.hypertension.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.auth.AuthValidCheckHelper;
import cn.caltania.hypertension.auth.LoginActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;

import org.json.JSONObject;

/**
 * 统一创建各类对话框
 */
public class DialogController {

    /** 获取验证码成功，obj为服务器返回的JSONObject */
    private static final int MSG_SMS_SUCCESS = 5025;
    /** 获取验证码失败，obj为服务器返回的JSONObject（不为null） */
    private static final int MSG_SMS_FAILED = 5026;
    /** 更换手机号成功，obj为新手机号String */
    private static final int MSG_CHANGE_MOBILE_SUCCESS = 5027;
    /** 更换手机号失败，obj为服务器返回的JSONObject（不为null） */
    private static final int MSG_CHANGE_MOBILE_FAILED = 5028;

    /**
     * The delay between countdown repaints; the timer reposts itself with this delay for as long
     * as the send period has not elapsed.
     */
    private static final long TIME_INTERVAL = 1000;// 1s刷新一次倒计时

    /**
     * 只有一个"确定"按钮的提示对话框
     *
     * @param context 上下文
     * @param msg     提示内容
     */
    public static Dialog createOKDialog(Context context, String msg) {
        // The dialog is built here but not shown; the caller decides when to call show().
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * 带提示信息的退出对话框：退出则注销当前账号并跳转到登录页面，取消则关闭对话框
     *
     * @param context   上下文
     * @param loginName 对话框显示的内容
     */
    public static Dialog createExitDialog(final Context context, String loginName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(loginName);
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The logout through the application object runs before LoginActivity is started
                // with the same context that built the dialog.
                KApplication.getSharedApplication().logout();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * 评分对话框：去评分时打开应用市场中本应用的页面
     */
    public static Dialog createMarketDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("给我们评分");
        builder.setMessage("如果您喜欢我们的应用，请到应用市场给我们评分吧！");
        builder.setPositiveButton("去评分", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // KUtil.startMarket receives the captured context, which is why the parameter is
                // final.
                KUtil.startMarket(context);
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * 绑定新手机号/更换手机号对话框。
     * 获取验证码：GET smsUrl（"{mobile}"替换为新手机号），结果向handler发送5025/5026；
     * 确定：GET postUrl + "&mobile=" + 新手机号 + "&validateCode=" + 验证码，
     * 成功发送5027（obj为新手机号），失败发送5028（obj为服务器返回的JSONObject）。
     * 对话框在5027时由调用方关闭。
     *
     * @param context   上下文
     * @param oldMobile 当前绑定的手机号，空字符串表示还未绑定
     * @param smsUrl    获取验证码的地址，包含"{mobile}"
     * @param postUrl   提交更换/绑定手机号的地址（已带token）
     * @param handler   接收结果的Handler
     */
    public static Dialog BindNewMobileDialog(final Context context, final String oldMobile,
                                             final String smsUrl, final String postUrl, final Handler handler) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.k_dialog_bind_new_mobile, null);
        dialog.setContentView(view);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_bind_mobile_title);
        TextView tv_old = (TextView) view.findViewById(R.id.tv_bind_mobile_old);
        final EditText et_mobile = (EditText) view.findViewById(R.id.et_bind_mobile_new);
        final EditText et_code = (EditText) view.findViewById(R.id.et_bind_mobile_code);
        final Button btn_get_code = (Button) view.findViewById(R.id.btn_bind_mobile_get_code);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_bind_mobile_cancel);
        Button btn_ok = (Button) view.findViewById(R.id.btn_bind_mobile_ok);

        // TextUtils.isEmpty is true for both null and "", and either selects bind mode. In bind
        // mode the old-number line is hidden and the same-number check in the get-code handler is
        // skipped.
        final boolean isBind = TextUtils.isEmpty(oldMobile);
        if (isBind) {
            tv_title.setText("绑定手机号");
            tv_old.setVisibility(View.GONE);
        } else {
            tv_title.setText("更换手机号");
            tv_old.setText("当前手机号：" + oldMobile);
            tv_old.setVisibility(View.VISIBLE);
        }

        // 倒计时在主线程刷新按钮文字，直到距离上次获取验证码满60秒
        final Handler timerHandler = new Handler(Looper.getMainLooper());
        // The countdown reposts itself. While the period check fails, it shows the remaining-time
        // text, disables the button and reposts after TIME_INTERVAL; once the check passes, it
        // restores the label, re-enables the button and stops. Each start point calls
        // removeCallbacks first so only one loop runs; two loops would repaint twice per second.
        final Runnable timer = new Runnable() {
            @Override
            public void run() {
                if (AuthValidCheckHelper.verificationSendPeriodCheckWithTotalDialogSecondTips(-1, context)) {
                    btn_get_code.setText(context.getResources().getString(
                            R.string.k_auth_act_register_btn_verify_obtain));
                    btn_get_code.setEnabled(true);
                } else {
                    btn_get_code.setText(AuthValidCheckHelper
                            .verificationSendPeriodCheckWithDialogTotalSecondMsg(-1, context));
                    btn_get_code.setEnabled(false);
                    timerHandler.postDelayed(this, TIME_INTERVAL);
                }
            }
        };

        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = et_mobile.getText().toString().trim();
                // Either helper returning true stops the click before any request is made.
                if (AuthValidCheckHelper.checkMobileEmpty(mobile, context)
                        || AuthValidCheckHelper.checkMobileNotValid(mobile, context)) {
                    return;
                }
                if (!isBind && mobile.equals(oldMobile)) {
                    Toast.makeText(context, "新手机号与当前手机号相同", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 距离上次获取验证码不足60秒时只刷新倒计时
                if (!AuthValidCheckHelper.verificationSendPeriodCheckWithTotalDialogSecondTips(-1, context)) {
                    // Instead of sending, this restarts the single countdown loop so the button
                    // shows the remaining time.
                    timerHandler.removeCallbacks(timer);
                    timerHandler.post(timer);
                    return;
                }
                if (!NetUtils.getNetworkIsAvailable(context)) {
                    Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled before the thread starts so repeated taps cannot send a
                // second request; the timer re-enables it later.
                btn_get_code.setEnabled(false);
                new Thread() {
                    @Override
                    public void run() {
                        // String.replace substitutes the new number for every "{mobile}"
                        // occurrence in smsUrl.
                        JSONObject result = NetUtils.getContent(smsUrl.replace("{mobile}", mobile));
                        KLog.p("获取验证码:" + result);
                        Message msg = new Message();
                        if (NetUtils.isSuccessful(result)) {
                            // The send time is saved before the timer is posted, so the timer's
                            // check sees it and starts counting down. On failure nothing is saved,
                            // so the check still reflects the previous send.
                            SharedPreferencesUtil.saveDialogVerifycodeTime(context, System.currentTimeMillis());
                            msg.what = MSG_SMS_SUCCESS;
                            msg.obj = result;
                        } else {
                            msg.what = MSG_SMS_FAILED;
                            // A null result is replaced with an empty JSONObject, so the caller
                            // never receives a null obj with 5026.
                            msg.obj = result == null ? new JSONObject() : result;
                        }
                        // The message is sent from this worker thread and delivered on the caller
                        // Handler's looper. The following timer post moves the button updates back
                        // onto the main thread.
                        handler.sendMessage(msg);
                        // 成功时开始倒计时，失败时恢复按钮
                        timerHandler.post(timer);
                    }
                }.start();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = et_mobile.getText().toString().trim();
                final String code = et_code.getText().toString().trim();
                if (AuthValidCheckHelper.checkMobileEmpty(mobile, context)
                        || AuthValidCheckHelper.checkMobileNotValid(mobile, context)
                        || AuthValidCheckHelper.checkVerificationEmpty(code, context)) {
                    return;
                }
                if (!NetUtils.getNetworkIsAvailable(context)) {
                    Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        // Mobile and code are appended unchanged. postUrl must already contain a
                        // query string because both parameters start with "&".
                        JSONObject result = NetUtils.getContent(postUrl + "&mobile=" + mobile
                                + "&validateCode=" + code);
                        KLog.p("更换手机号:" + result);
                        Message msg = new Message();
                        if (NetUtils.isSuccessful(result)) {
                            msg.what = MSG_CHANGE_MOBILE_SUCCESS;
                            // On success, obj is the number that was entered rather than the
                            // server JSON.
                            msg.obj = mobile;
                        } else {
                            msg.what = MSG_CHANGE_MOBILE_FAILED;
                            msg.obj = result == null ? new JSONObject() : result;
                        }
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Showing the dialog restarts the countdown, so a send period started in an earlier dialog
        // carries on here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // 上次获取验证码的倒计时还没结束时继续显示
                timerHandler.removeCallbacks(timer);
                timerHandler.post(timer);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Without this removal, the runnable would keep reposting every second after
                // dismissal until the period ends.
                timerHandler.removeCallbacks(timer);
            }
        });
        return dialog;
    }
}
