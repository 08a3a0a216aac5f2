/*
 * Validates registration, login and password-change input and throttles verification-code
 * requests, showing a long toast for each failed check. Every check method returns true when the
 * input fails, so a caller can chain them with || and stop at the first message shown. The
 * verification-code methods go through getVerificationDuration or getDialogVerificationDuration.
 * These turn a send time into the milliseconds left in a 60-second window; a negative send time
 * means one is read from SharedPreferencesUtil instead. With one second or more left, the request
 * is still blocked, and each method either shows a toast, returns a countdown label or returns a
 * boolean.
 */
package cn.caltania.hypertension.auth;

import android.content.Context;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

public class AuthValidCheckHelper {

    /**
     * Length of the resend window in milliseconds (60 000); getMinute also uses it as the divisor
     * that turns milliseconds into minutes.
     */
    private static final long DURATION = 60 * 1000;

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 检查输入内容是否为null或者空
     * @param content 输入内容
     * @param resId 提示内容
     * @param context Activity上下文
     * @return 检测结果(true 为null或者空, false 不为null或者空)
     */
    public static boolean checkEmpty(String content, int resId, Context context) {
        // Only null and the exact empty string count as empty here, so whitespace-only input
        // passes, unlike checkVerificationEmpty and the password checks, which trim first.
        if (content == null || "".equals(content)) {
            /** 输入内容为空时提示 */
            showToast(context, resId);
            return true;
        }
        return false;
    }

    /**
     * 检查多个输入内容是否为null或者空
     * @param contents 为输入内容的数组
     * @param resIds 输入内容对应的提示ID的数组
     * @param context Activity上下文
     * @return 检测结果(true contents的数组有为null或者空, false contents数组都不为null或者空)
     */
    public static boolean checkEmptyAll(String[] contents, int[] resIds, Context context) {
        // Starts true when the arrays are missing or differ in length. The loop checks every
        // element instead of stopping at the first empty one, so it shows one toast per empty
        // field and the result becomes true if any is empty.
        boolean result = (contents == null || resIds == null || contents.length != resIds.length);
        for (int i = 0; i < contents.length; i++) {
            boolean res = checkEmpty(contents[i], resIds[i], context);
            if (res) {
                result = res;
            }
        }
        return result;
    }

    /**
     * 检查手机号是否为null或者空
     * @param mobile 手机号
     * @param context Activity上下文
     * @return 检测结果(true 为null或者空, false 不为null或者空)
     */
    public static boolean checkMobileEmpty(String mobile, Context context) {
        return checkEmpty(mobile, R.string.k_auth_act_register_tip_mobile_isnotnull, context);
    }

    /**
     * 检查昵称是否为null或者空
     * @param nickname 昵称
     * @param context Activity上下文
     * @return 检测结果(true 为null或者空, false 不为null或者空)
     */
    public static boolean checkNicknameEmpty(String nickname, Context context) {
        return checkEmpty(nickname, R.string.k_auth_act_register_tip_nickname_isnotnull, context);
    }

    /**
     * 判断手机号是非合法手机号格式
     * @param mobile 手机号
     * @param context Activity上下文
     * @return 检测结果(true 为不合法手机号, false 合法手机号)
     */
    public static boolean checkMobileNotValid(String mobile, Context context) {
        // The format rules live in LoginUtil.isMobile; this method only adds the toast and inverts
        // the result, so true means invalid.
        if (!LoginUtil.isMobile(mobile)){
            showToast(context, R.string.k_auth_act_register_tip_mobile_isnotvalid);
            return true;
        }
        return false;
    }

    /**
     * 检查是否选择条款(true 没有选择条款, false 选择条款)
     * @param checked 选择条款check box
     * @param context Activity上下文
     * @return 检测结果(true 没有选择条款, false 选择条款)
     */
    public static boolean notCheckedTerms(Boolean checked, Context context) {
        // Auto-unboxes the Boolean, so the caller must pass a non-null value.
        if (!checked) {
            showToast(context, R.string.k_auth_act_register_tip_terms_isnotchecked);
            return true;
        }
        return false;
    }

    /**
     * 检查验证码是否为null或者为空
     * @param verificationCode 验证码
     * @param context Activity上下文
     * @return 检测结果(true 为null或者空, false 不为null或者空)
     */
    public static boolean checkVerificationEmpty(String verificationCode, Context context) {
        if (verificationCode == null || verificationCode.trim().equals("")) {
            showToast(context, R.string.k_auth_act_register_tip_verifycode_isnotnull);
            return true;
        }
        return false;

    }

    /**
     * 检查密码是否合法
     * @param password 密码
     * @param confirmPassword 确认密码
     * @param context Activity上下文
     * @return 检查结果(true 不合法, false 合法)
     */
    public static boolean checkPasswordNotValid(String password, String confirmPassword, Context context) {
        int pwdLength = password.length();
        // Checks run in a fixed order and stop at the first failure: password empty, confirmation
        // empty, then length, then match, so each call shows at most one toast.
        if (password == null || password.trim().equals("")) {
            showToast(context, R.string.k_auth_act_register_tip_password_isnotnull);
            return true;
        }
        if (confirmPassword == null || confirmPassword.trim().equals("")) {
            showToast(context, R.string.k_auth_act_register_tip_confirm_password_isnotnull);
            return true;
        }
        // The length bound applies to the untrimmed password, 6 to 16 characters inclusive: 5 or
        // 17 characters fail with the length message even when both entries match.
        if (pwdLength < 6 || pwdLength > 16) {
            showToast(context, R.string.k_auth_act_register_tip_invalid_pwd_msg);
        } else if (!password.equals(confirmPassword)) {
            showToast(context, R.string.k_auth_act_register_tip_password_isnotequal);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Same sequence as checkPasswordNotValid, with the old password checked first; the 6 to 16
     * length rule applies to the new password and reuses the registration length message.
     */
    public static boolean checkModifyPasswordNotValid(String oldPassword, String newPassword , String confirmPassword, Context context) {
        int pwdLength = newPassword.length();
        if (oldPassword == null || oldPassword.trim().equals("")) {
            showToast(context, R.string.k_auth_act_modify_password_tip_oldpassword_isnotnull);
            return true;
        }
        if (newPassword == null || newPassword.trim().equals("")) {
            showToast(context, R.string.k_auth_act_modify_password_tip_newpassword_isnotnull);
            return true;
        }
        if (confirmPassword == null || confirmPassword.trim().equals("")) {
            showToast(context, R.string.k_auth_act_modify_password_tip_confirm_password_isnotnull);
            return true;
        }
        if (pwdLength < 6 || pwdLength > 16) {
            showToast(context, R.string.k_auth_act_register_tip_invalid_pwd_msg);
        } else if (!newPassword.equals(confirmPassword)) {
            showToast(context, R.string.k_auth_act_modify_password_tip_newpassword_isnotequal);
        } else {
            return false;
        }
        return true;
    }


    /**
     * 验证码发送间隔检查, 间隔太短时提示剩余时间(true 可以发送验证码, false 验证码发送间隔太短)
     * @param lastVerificationTime 上一次验证码获取时间
     * @param context Activity上下文
     * @return 检查结果
     */
    public static boolean verificationSendPeriodCheckWithTips(long lastVerificationTime, Context context) {
        long duration = getVerificationDuration(lastVerificationTime, context);
        String formatString = context.getResources().getString(R.string.k_auth_act_register_tip_terms_resendverify);
        String minuteUnit = context.getResources().getString(R.string.k_auth_act_register_tip_terms_minute);
        long minute = getMinute(duration);
        long second = getSecond(duration);
        // The minute prefix appears only when more than DURATION remains. For example, 75 000 ms
        // left gives minute 1 and second 15, while 15 000 ms gives an empty prefix and second 15;
        // the format receives the prefix, then the seconds.
        String from = duration > DURATION ? (minute + minuteUnit) : "";
        String result = String.format(formatString, from, second);
        // Less than one full second left counts as elapsed, so the countdown never shows 0; the
        // method returns false (do not send) while blocked.
        if (duration >= 1000) {
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static String verificationSendPeriodCheckWithMsg(long lastVerificationTime, Context context) {
        long duration = getVerificationDuration(lastVerificationTime, context);
        String formatString = context.getResources()
                .getString(R.string.k_auth_act_register_tip_terms_resendverify);
        String minuteUnit = context.getResources()
                .getString(R.string.k_auth_act_register_tip_terms_minute);
        long minute = getMinute(duration);
        long second = getSecond(duration);
        String from = duration > DURATION ? (minute + minuteUnit) : "";
        String result = String.format(formatString, from, second);
        // Returns the countdown text while blocked and otherwise the plain obtain-code label, so
        // the result can be set as button text on each tick.
        if (duration >= 1000) {
            return result;
        }
        return context.getResources().getString(R.string.k_auth_act_register_btn_verify_obtain);
    }

    public static String verificationSendPeriodCheckWithoutMsg(long lastVerificationTime, Context context) {
        long duration = getVerificationDuration(lastVerificationTime, context);
        if (duration >= 1000) {
            // Whole seconds left, truncated: 15 999 ms left shows 15.
            return "重新获取(" + (duration/1000) + ")";
        }
        return context.getResources().getString(R.string.k_auth_act_register_btn_verify_obtain);
    }

    public static boolean verificationSendPeriodCheckWithTotalSecondTips(long lastVerificationTime, Context context) {
        long duration = getVerificationDuration(lastVerificationTime, context);
        String formatString = context.getResources().getString(R.string.k_auth_act_register_tip_verificationcode);
        String result = String.format(formatString, getTotalSecond(duration));
        if (duration >= 1000) {
            return false;
        }
        return true;
    }

    public static boolean verificationSendPeriodCheckWithTotalDialogSecondTips(long lastVerificationTime, Context context) {
        // Same window, but seeded from the dialog's own stored send time, so the dialog and the
        // main screen are throttled separately.
        long duration = getDialogVerificationDuration(lastVerificationTime, context);
        return duration < 1000;
    }

    public static String verificationSendPeriodCheckWithTotalSecondMsg(long lastVerificationTime, Context context) {
        long duration = getVerificationDuration(lastVerificationTime, context);
        String formatString = context.getResources()
                .getString(R.string.k_auth_act_register_tip_verificationcode);
        // Uses the total seconds left (75 000 ms gives 75) instead of separate minute and second
        // parts; once unblocked it returns the resend label.
        String result = String.format(formatString, getTotalSecond(duration));
        if (duration >= 1000) {
            return result;
        }
        return context.getResources().getString(R.string.k_auth_act_register_tip_resend);
    }

    public static String verificationSendPeriodCheckWithTotalSecondMsg2(long lastVerificationTime, Context context) {
        long duration = getVerificationDuration(lastVerificationTime, context);
        // Same as the method above, but uses the second format string resource.
        String formatString = context.getResources().getString(R.string.k_auth_act_register_tip_verificationcode2);
        String result = String.format(formatString, getTotalSecond(duration));
        if (duration >= 1000) {
            return result;
        }
        return context.getResources().getString(R.string.k_auth_act_register_tip_resend);
    }

    public static String verificationSendPeriodCheckWithDialogTotalSecondMsg(long lastVerificationTime, Context context) {
        long duration = getDialogVerificationDuration(lastVerificationTime, context);
        String formatString = context.getResources()
                .getString(R.string.k_auth_act_register_tip_verificationcode);
        String result = String.format(formatString, getTotalSecond(duration));
        if (duration >= 1000) {
            return result;
        }
        return context.getResources().getString(R.string.k_auth_act_register_tip_resend);
    }

    /**
     * 验证码发送间隔检查(true 验证码发送, false 验证码发送间隔太短)
     * @param lastVerificationTime 上一次验证码获取时间
     * @param context Activity上下午
     * @return 检查结果
     */
    public static boolean verificationSendPeriodCheck(long lastVerificationTime, Context context) {
        long duration = getVerificationDuration(lastVerificationTime, context);
        // True when fewer than 1000 ms remain, meaning a new code may be requested.
        return duration < 1000;
    }

    private static long getMinute(long duration) {
        return (duration / (DURATION)) % 60;
    }

    private static long getSecond(long duration) {
        // Seconds within the current minute: 75 000 ms gives 15.
        return (duration / 1000) % 60;
    }

    private static long getTotalSecond(long duration) {
        return duration / 1000;
    }

    /**
     * Returns DURATION minus the time since lastVerificationTime, which is the number of
     * milliseconds still to wait. A negative argument makes it read the stored time instead. Once
     * the window has passed the result is zero or negative, which callers treat as allowed: a code
     * sent 45 s ago gives 15 000, and one sent 90 s ago gives -30 000. If the stored time is also
     * negative the result is 0.
     */
    private static long getVerificationDuration(long lastVerificationTime, Context context) {
        long now = System.currentTimeMillis();
        long result = 0;
        if (lastVerificationTime < 0) {
            lastVerificationTime = SharedPreferencesUtil.getVerifycodeTime(context);
        }
        if (lastVerificationTime >= 0) {
            long duration = now - lastVerificationTime;
            result = DURATION - duration;
            if (duration < DURATION) {
                return result;
            }
        }
        return result;
    }


    /**
     * Same computation as getVerificationDuration, but it falls back to the dialog's stored send
     * time.
     */
    private static long getDialogVerificationDuration(long lastVerificationTime, Context context) {
        long now = System.currentTimeMillis();
        long result = 0;
        if (lastVerificationTime < 0) {
            lastVerificationTime = SharedPreferencesUtil.getDialogVerifycodeTime(context);
        }
        if (lastVerificationTime >= 0) {
            long duration = now - lastVerificationTime;
            result = DURATION - duration;
            if (duration < DURATION) {
                return result;
            }
        }
        return result;
    }
}
