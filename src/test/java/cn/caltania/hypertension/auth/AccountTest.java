/*
 * Drives the account flows against a local server: password login with a malformed number, a wrong
 * and then the right password; the channel login that yields user type 16; a QQ login that binds a
 * mobile by SMS code; registration with an avatar and an SMS code; a forgotten-password reset; and
 * the password change. Screens are reached through the main screen's side menu where the app
 * offers an entry, and AppDriver types, taps and follows the screen each step starts. Server
 * answers arrive asynchronously, so the wait helpers poll for a toast or for the login flag before
 * asserting. SMS codes are read back from the server with AppDriver.smsCode and a purpose code:
 * "1" for registering, "2" for a reset, "4" for binding.
 */
package cn.caltania.hypertension.auth;

import static cn.caltania.hypertension.AppDriver.tap;
import static cn.caltania.hypertension.AppDriver.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.EditUserInfoActivity;
import cn.caltania.hypertension.activity.PhotoTakingDialog;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

/** Log in (password, channel 16, QQ), register, reset and change the password. */
@RunWith(HypertensionTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // The app is made fresh and marked as launched before, so opening the main screen skips
        // first-run screens; the camera grant lets the avatar step in the register test reach the
        // camera.
        AppDriver.freshApp();
        AppDriver.launchedBefore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }



    /** The main screen's side menu entry, as a user taps it. */
    private static Activity fromMenu(int id) {
        // Opens the main screen, taps the menu entry and returns the screen that tap started.
        Activity home = AppDriver.open(HypertensionHosActivity.class, null);
        tap(home, id);
        return AppDriver.follow(home);
    }

    private static boolean loggedIn() {
        return KApplication.getSharedApplication().isLogin();
    }

    /**
     * Compares the latest toast's text exactly; while there is no toast yet, the latest text is
     * null and the condition stays false.
     */
    private static void waitForToast(final String text) {
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitForLogin() {
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return loggedIn();
            }
        });
    }

    @Test
    public void logInFromTheSideMenuWithAWrongThenTheRightPassword() throws Exception {
        AppDriver.registerUser("13800000011", "secret1", "老李");
        Activity login = fromMenu(R.id.k_left_btn_login);
        assertEquals(LoginActivity.class, login.getClass());
        // A ten-digit number is rejected before any request, so the toast is asserted at once
        // without waiting.
        type(login, R.id.k_auth_act_login_et_mobile, "1380000001");
        type(login, R.id.k_auth_act_login_et_password, "secret1");
        tap(login, R.id.k_auth_act_login_btn_login);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(login, R.id.k_auth_act_login_et_mobile, "13800000011");
        type(login, R.id.k_auth_act_login_et_password, "wrong");
        tap(login, R.id.k_auth_act_login_btn_login);
        // A wrong password is the server's answer, so the toast is awaited and the login flag must
        // stay false.
        waitForToast("用户名和密码不匹配");
        assertFalse(loggedIn());

        type(login, R.id.k_auth_act_login_et_password, "SECRET1"); // the code lower-cases it
        tap(login, R.id.k_auth_act_login_btn_login);
        // After login, 300 ms more lets the screen start the main screen before it is followed.
        waitForLogin();
        AppDriver.run(300);
        assertEquals(HypertensionHosActivity.class, AppDriver.follow(login).getClass());
        assertEquals("老李", KApplication.getSharedApplication().getLoginInfo().nickName);
        // The saved password is the lower-cased text, not what was typed.
        assertEquals("secret1", SharedPreferencesUtil.getLoginUser(login).user_password);
    }

    @Test
    public void aChannelUserLogsInThroughTheChannelLoginScreen() throws Exception {
        AppDriver.registerUser("13800000012", "secret2", "渠道");
        Activity login = fromMenu(R.id.k_left_btn_login);
        // The channel login entry must be visible on the login screen for the flow to start.
        assertTrue(login.findViewById(R.id.k_auth_act_login_btn_looyu_login).isShown());
        tap(login, R.id.k_auth_act_login_btn_looyu_login);
        Activity looyu = AppDriver.follow(login);
        assertEquals(LooyuLoginActivity.class, looyu.getClass());
        type(looyu, R.id.k_auth_act_login_et_mobile, "13800000012");
        type(looyu, R.id.k_auth_act_login_et_password, "secret2");
        tap(looyu, R.id.k_auth_act_login_btn_login);
        waitForLogin();
        AppDriver.run(300);
        // User type 16 marks an account logged in through the channel screen.
        assertEquals("16", KApplication.getSharedApplication().getLoginInfo().userType);
        assertEquals(HypertensionHosActivity.class, AppDriver.follow(looyu).getClass());
    }

    @Test
    public void qqLoginOfANewAccountAsksForAMobileAndBindsIt() throws Exception {
        Activity login = fromMenu(R.id.k_left_btn_login);
        tap(login, R.id.k_auth_act_login_btn_qq_login);
        // The QQ login result arrives asynchronously, so the test waits until some screen has been
        // started before following it.
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        Activity bind = AppDriver.follow(login);
        assertEquals(ThirdBindMobileActivity.class, bind.getClass());
        LoginUser user = KApplication.getSharedApplication().getLoginInfo();
        // A new QQ account gets user type 40 and a generated QQ nickname before any mobile is
        // bound.
        assertEquals("40", user.userType);
        assertTrue(KApplication.getSharedApplication().getLoginUser().getJSONObject("regInfo")
                .getString("bindedQQ").startsWith("QQ用户"));

        type(bind, R.id.k_auth_et_mobile, "13800000013");
        tap(bind, R.id.get_yanzhengma);
        waitForToast(bind.getString(R.string.k_auth_act_register_btn_verify_sended));
        // A made-up code must be refused by the bind step.
        type(bind, R.id.yanzhengma, "000000");
        tap(bind, R.id.k_third_bind_confirm);
        waitForToast("验证码不匹配");
        type(bind, R.id.yanzhengma, AppDriver.smsCode("4", "13800000013"));
        tap(bind, R.id.k_third_bind_confirm);
        waitForToast("绑定手机号成功！");
        assertEquals("13800000013", KApplication.getSharedApplication().getLoginInfo().bindedMobile);
        // Logs in with the same openid straight against the server, showing the binding was stored
        // there and not only in the app.
        JSONObject again = new JSONObject(AppDriver.http("POST", "/service/user/qq-login",
                "openid=" + user.openId + "&userType=40"));
        assertEquals("13800000013", again.getJSONObject("regInfo").getString("bindedMobile"));
    }

    /** Takes a picture through PhotoTakingDialog's camera button and hands its result back. */
    static void takePhoto(Activity from, int requestCode) {
        // Registers a camera for ACTION_IMAGE_CAPTURE so the dialog's camera intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Peeks at the start-for-result without consuming it, so its request code and intent can
        // be checked and replayed once the dialog finishes.
        ShadowActivity.IntentForResult toDialog = shadowOf(from).peekNextStartedActivityForResult();
        PhotoTakingDialog dialog = AppDriver.follow(from);
        dialog.findViewById(R.id.btn_photo_camera).performClick();
        Intent shot = new Intent();
        // A blank 120 by 90 bitmap under the "data" extra stands for the camera's thumbnail
        // result.
        shot.putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
        shadowOf(dialog).receiveResult(shadowOf(dialog).getNextStartedActivity(), Activity.RESULT_OK, shot);
        assertTrue(dialog.isFinishing());
        assertEquals(requestCode, toDialog.requestCode);
        // Hands the dialog's result code and intent back to the opener under the original request
        // intent, as the system would when the dialog finishes.
        shadowOf(from).receiveResult(toDialog.intent, shadowOf(dialog).getResultCode(),
                shadowOf(dialog).getResultIntent());
    }

    @Test
    public void registerWithAWrongThenTheRightSmsCodeAndAnAvatar() throws Exception {
        Activity register = fromMenu(R.id.k_left_btn_register);
        assertEquals(RegisterActivity.class, register.getClass());
        type(register, R.id.k_auth_act_register_et_mobile, "13800000014");
        ((CheckBox) register.findViewById(R.id.k_auth_act_register_ckb_terms)).setChecked(true);
        // The time taken here lets the stored send time be checked against it below.
        long before = System.currentTimeMillis();
        tap(register, R.id.k_auth_act_register_btn_verify_obtain);
        waitForToast(register.getString(R.string.k_auth_act_register_tip_verifycode_success_get_msg));
        // the resend wait runs from this send (it ran from the time before it)
        assertTrue(SharedPreferencesUtil.getVerifycodeTime(register) >= before);

        tap(register, R.id.iv_user_head);
        // The avatar tap opens PhotoTakingDialog with request code 1579.
        takePhoto(register, 1579);
        type(register, R.id.k_auth_act_password, "pass12");
        type(register, R.id.k_auth_act_confirm_password, "pass12");
        type(register, R.id.k_auth_act_login_et_nickName, "小张");
        type(register, R.id.k_auth_act_register_et_verify, "000000");
        tap(register, R.id.k_auth_act_register_btn);
        // This toast is asserted with no wait, so the screen rejects the code before any request
        // finishes.
        assertEquals("验证码不匹配,请重新输入!", ShadowToast.getTextOfLatestToast());

        type(register, R.id.k_auth_act_register_et_verify, AppDriver.smsCode("1", "13800000014"));
        tap(register, R.id.k_auth_act_register_btn);
        waitForLogin();
        AppDriver.run(300);
        Activity edit = AppDriver.follow(register);
        assertEquals(EditUserInfoActivity.class, edit.getClass());
        assertTrue(AppDriver.texts(edit).contains("补全资料"));
        JSONObject regInfo = KApplication.getSharedApplication().getLoginUser().getJSONObject("regInfo");
        assertEquals("小张", regInfo.getString("real_name"));
        // A headimg path containing /files/ shows the photo was uploaded to the server during
        // registration.
        assertTrue(regInfo.getString("headimg").contains("/files/"));
    }

    @Test
    public void resetAForgottenPasswordFromTheLoginScreen() throws Exception {
        AppDriver.registerUser("13800000015", "oldpw1", "老赵");
        Activity login = fromMenu(R.id.k_left_btn_login);
        tap(login, R.id.k_auth_act_login_btn_find_password);
        Activity finder = AppDriver.follow(login);
        assertEquals(PasswordFinderActivity.class, finder.getClass());
        type(finder, R.id.k_auth_act_pwd_find_et_mobile, "13800000015");
        tap(finder, R.id.k_auth_act_pwd_find_btn_verify_obtain);
        // Waits until the server has issued a reset code, then lets the screen settle for 300 ms
        // before typing it.
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return AppDriver.smsCode("2", "13800000015") != null;
            }
        });
        AppDriver.run(300);
        type(finder, R.id.k_auth_act_pwd_find_et_verify, AppDriver.smsCode("2", "13800000015"));
        type(finder, R.id.k_auth_act_pwd_find_et_passwd, "newpw1");
        type(finder, R.id.k_auth_act_pwd_find_et_confirm_passwd, "newpw2");
        // Mismatched new passwords are rejected on the screen before any request.
        tap(finder, R.id.k_auth_act_login_btn);
        assertEquals(finder.getString(R.string.k_auth_act_register_tip_password_isnotequal),
                ShadowToast.getTextOfLatestToast());

        type(finder, R.id.k_auth_act_pwd_find_et_confirm_passwd, "newpw1");
        tap(finder, R.id.k_auth_act_login_btn);
        waitForLogin();
        AppDriver.run(300);
        assertEquals(HypertensionHosActivity.class, AppDriver.follow(finder).getClass());
        // The server must now accept the new password, answering with errorCode 0.
        assertEquals(0, new JSONObject(AppDriver.http("POST", "/service/user/login",
                "userName=13800000015&password=newpw1")).getInt("errorCode"));
        LoginUser user = KApplication.getSharedApplication().getLoginInfo(); // the session is the account's
        assertEquals("老赵", user.nickName);
        assertFalse(user.token.isEmpty());
        // The session token is non-empty and the same one is stored in the saved login user.
        assertEquals(user.token, SharedPreferencesUtil.getLoginUser(finder).token);
    }

    /** Nothing in the app opens PasswordModifyActivity; it is started directly here. */
    @Test
    public void changeThePasswordOnTheScreenStartedDirectly() throws Exception {
        AppDriver.registerUser("13800000016", "oldpw1", "老钱");
        // Logs in through AppDriver rather than the login screen, since only the password change
        // is under test.
        AppDriver.logIn("13800000016", "oldpw1");
        Activity modify = AppDriver.open(PasswordModifyActivity.class, null);
        type(modify, R.id.k_auth_act_modify_password_et_original, "nottheold");
        type(modify, R.id.k_auth_act_modify_password_et_password, "newpw1");
        type(modify, R.id.k_auth_act_modify_password_et_confirm_password, "newpw1");
        tap(modify, R.id.k_header_iv_confirm);
        // A wrong original password is refused by the server, so the toast is awaited.
        waitForToast("原始密码不匹配");

        type(modify, R.id.k_auth_act_modify_password_et_original, "oldpw1");
        tap(modify, R.id.k_header_iv_confirm);
        waitForToast(modify.getString(R.string.modify_successful_msg));
        // After a successful change the screen sends the user to the login screen.
        assertEquals(LoginActivity.class, AppDriver.follow(modify).getClass());
        assertEquals("newpw1", SharedPreferencesUtil.getLoginUser(modify).user_password);
        // The old password must no longer log in, so errorCode is anything but 0.
        assertNotEquals(0, new JSONObject(AppDriver.http("POST", "/service/user/login",
                "userName=13800000016&password=oldpw1")).getInt("errorCode"));
    }
}
