/*
 * Robolectric tests that drive a signed-in user's profile screens through AppDriver and check both
 * what the views show and what the server holds for the account. Before each test, setUp resets
 * the app, grants permissions and marks the guide as seen. It then starts the server, registers
 * and logs in one user, and empties the queue of started activities. The helpers open a screen
 * from the main screen's side menu, wait for a toast or a newly started screen, and read the
 * account back by logging in over HTTP. tearDown stops the server after every test.
 */
package cn.caltania.hypertension.activity;

import static cn.caltania.hypertension.AppDriver.tap;
import static cn.caltania.hypertension.AppDriver.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.auth.LoginActivity;
import cn.caltania.hypertension.auth.MyProfileActivity;
import cn.caltania.hypertension.auth.RecommendAppsActivity;
import cn.caltania.hypertension.auth.ThirdBindActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

/** My profile, its editing, the third-party binding page, the "Me" page, recommended apps, logout. */
@RunWith(HypertensionTestRunner.class)
public class ProfileTest {

    /**
     * The account's mobile number. setUp registers it, and serverUser and several asserts compare
     * against it, so a change here applies to every test at once.
     */
    private static final String MOBILE = "13800000021";

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        // Granted before any screen opens. The avatar test uses the camera and external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // False marks the launch guide as already seen.
        SharedPreferencesUtil.saveLaunchState(RuntimeEnvironment.getApplication(), false);
        AppDriver.startServer();
        AppDriver.registerUser(MOBILE, "secret1", "老周");
        AppDriver.logIn(MOBILE, "secret1");
        // Gives the login's asynchronous work time to finish before the queue is drained below.
        AppDriver.run(500);
        // The empty loop pops each queued started activity until none is left. Without it, the
        // first follow in a test would pick up the main screen that the login opened, not the
        // screen the test tapped.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main screen that the login opened
        }
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }



    /**
     * The cast also fits EditText fields such as et_name, since EditText is a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens a fresh main screen, taps one of its side-menu entries and returns the screen that tap
     * started.
     */
    private static Activity fromMenu(int id) {
        Activity home = AppDriver.open(HypertensionHosActivity.class, null);
        tap(home, id);
        return AppDriver.follow(home);
    }

    /**
     * Compares only the latest toast, so a later toast with other text hides an earlier match.
     */
    private static void waitForToast(final String text) {
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Uses peek rather than get, so the started activity stays queued for the AppDriver.follow
     * call that comes after.
     */
    private static void waitForScreen(final Activity from) {
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
    }

    /**
     * Reads the account by logging in again with the fixed password and returns the regInfo object
     * of the reply.
     */
    private static JSONObject serverUser() throws Exception {
        return new JSONObject(AppDriver.http("POST", "/service/user/login", "userName=" + MOBILE + "&password=secret1"))
                .getJSONObject("regInfo");
    }

    @Test
    public void viewMyProfileAndEditItWithACameraAvatar() throws Exception {
        // Tapping the head image in the side menu opens the user info screen.
        Activity info = fromMenu(R.id.k_host_left_menu_head_img);
        assertEquals(UserInfoActivity.class, info.getClass());
        assertEquals("老周", text(info, R.id.et_name));
        assertEquals(MOBILE, text(info, R.id.tv_mobile));
        tap(info, R.id.k_header_btn_confirm); // 修改
        Activity edit = AppDriver.follow(info);
        assertEquals(EditUserInfoActivity.class, edit.getClass());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its storage
        // A 200×200 JPEG at head_image.jpg in external storage. The OK result below comes with an
        // empty Intent, so this file is the only picture the screen can pick up.
        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "head_image.jpg"));
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close(); // an earlier photo at the camera's path
        tap(edit, R.id.iv_user_head);
        shadowOf((AlertDialog) AppDriver.dialog()).clickOnItem(0); // 拍照, then back without a photo
        // A cancelled capture must leave the head view without a tag, which the next line checks.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(edit.findViewById(R.id.iv_user_head).getTag());
        tap(edit, R.id.iv_user_head);
        shadowOf((AlertDialog) AppDriver.dialog()).clickOnItem(0); // 拍照
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        // Checks that the second tap really launched an image-capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, new Intent()); // the camera wrote the picture above

        type(edit, R.id.et_name, "周先生");
        // A height of 300 gets refused on save with a toast, and the test then corrects it to 175.
        type(edit, R.id.et_height, "300");
        type(edit, R.id.et_weight, "70");
        tap(edit, R.id.btn_save);
        assertEquals("主人，姚明也没这么高呢！", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_height, "175");
        tap(edit, R.id.et_data_birthday_user_info);
        DatePickerDialog birthday = (DatePickerDialog) AppDriver.dialog();
        // DatePicker months count from zero, so 10 here is November 1955.
        birthday.updateDate(1955, 10, 20);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted tasks so the chosen date reaches the form before save is tapped.
        AppDriver.run(0);
        tap(edit, R.id.btn_save);
        // The save is asynchronous, so the test waits for it to start the next screen.
        waitForScreen(edit);
        Activity shown = AppDriver.follow(edit);
        assertEquals(UserInfoActivity.class, shown.getClass());
        assertEquals("周先生", text(shown, R.id.et_name));
        // startsWith leaves room for text after the number.
        assertTrue(text(shown, R.id.tv_height).startsWith("175"));
        JSONObject user = serverUser();
        assertEquals("周先生", user.getString("real_name"));
        assertEquals(175, user.getInt("height"));
        // A 1955 birth date gives an age above 70, but the exact value depends on today's date.
        // The test therefore compares the shown age with the server's value rather than with a
        // fixed number.
        assertTrue(user.getInt("age") > 70);
        assertEquals(user.getInt("age") + "", text(shown, R.id.tv_age));
        // The uploaded head picture is expected under the server's /files/ path.
        assertTrue(user.getString("headimg").contains("/files/"));
    }

    @Test
    public void logOutFromMyProfile() throws Exception {
        // Logging out must clear the in-memory login flag and the stored login user, close the
        // profile, and leave a new main screen showing 未登录.
        Activity info = fromMenu(R.id.k_host_left_menu_head_img);
        tap(info, R.id.k_btn_user_logout);
        assertFalse(KApplication.getSharedApplication().isLogin());
        assertNull(SharedPreferencesUtil.getLoginUser(info));
        assertTrue(info.isFinishing());
        Activity home = AppDriver.open(HypertensionHosActivity.class, null);
        assertTrue(AppDriver.texts(home).contains("未登录"));
    }

    @Test
    public void aQQBindThatFindsNoServerClosesItsProgressAndCanBeTappedAgain() throws Exception {
        Activity info = fromMenu(R.id.k_host_left_menu_head_img);
        tap(info, R.id.k_profile_third_bind);
        Activity bind = AppDriver.follow(info);
        // The server stops only after the binding page has opened, so only the QQ bind request
        // fails.
        AppDriver.stopServer();
        tap(bind, R.id.k_third_qq);
        // After a second, the progress dialog must be closed and the QQ row must take taps again.
        AppDriver.run(1000);
        assertFalse(AppDriver.dialog().isShowing());
        assertTrue(bind.findViewById(R.id.tv_qq_bind).isClickable());
    }

    @Test
    public void theBindingPageChangesTheMobileAndBindsQQ() throws Exception {
        Activity info = fromMenu(R.id.k_host_left_menu_head_img);
        tap(info, R.id.k_profile_third_bind);
        Activity bind = AppDriver.follow(info);
        assertEquals(ThirdBindActivity.class, bind.getClass());
        assertEquals(MOBILE, text(bind, R.id.tv_mobile));

        tap(bind, R.id.k_third_mobile);
        Dialog dialog = AppDriver.dialog();
        ((EditText) dialog.findViewById(R.id.et_bind_mobile_new)).setText("13800000022");
        // Requests a code for the new number, then waits for the sent toast from the string
        // resource.
        dialog.findViewById(R.id.btn_bind_mobile_get_code).performClick();
        waitForToast(bind.getString(R.string.k_auth_act_register_btn_verify_sended));
        ((EditText) dialog.findViewById(R.id.et_bind_mobile_code)).setText(AppDriver.smsCode("4", "13800000022"));
        dialog.findViewById(R.id.btn_bind_mobile_ok).performClick();
        waitForToast("更换手机号成功!");
        assertEquals("13800000022", text(bind, R.id.tv_mobile));
        assertEquals("13800000022", SharedPreferencesUtil.getLoginUser(bind).user_name); // the next start signs in with it
        // Logging in with the new number and the old password must show it as the bound mobile.
        assertEquals("13800000022", new JSONObject(AppDriver.http("POST", "/service/user/login",
                "userName=13800000022&password=secret1")).getJSONObject("regInfo").getString("bindedMobile"));

        // Binding QQ must show a nickname starting with QQ用户 and store it on the account.
        tap(bind, R.id.k_third_qq);
        waitForToast("绑定成功!");
        String nick = text(bind, R.id.tv_qq_bind);
        assertTrue(nick.startsWith("QQ用户"));
        JSONObject user = new JSONObject(AppDriver.http("POST", "/service/user/login",
                "userName=13800000022&password=secret1")).getJSONObject("regInfo");
        assertEquals(nick, user.getString("bindedQQ"));
        // The open id the app keeps in its login info must match the one the server bound.
        String openId = KApplication.getSharedApplication().getLoginInfo().bindedQQOpenId;
        assertEquals(openId, user.getString("bindedOpenId"));
        // the page signed in with QQ before binding; a QQ sign-in now reaches this account
        assertEquals("13800000022", new JSONObject(AppDriver.http("POST", "/service/user/qq-login",
                "openid=" + openId + "&userType=40")).getJSONObject("regInfo").getString("mobile"));
    }

    @Test
    public void theMePageShowsPointsSavesTheVoiceToggleSyncsAndLogsOut() throws Exception {
        Activity me = fromMenu(R.id.ll_left_menu_system_setting);
        assertEquals(MyProfileActivity.class, me.getClass());
        final TextView points = (TextView) me.findViewById(R.id.my_app_score_total);
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                // Waits until the points text ends in 分 and is not 0分, that is, until a non-zero
                // score has arrived.
                return points.getText().toString().endsWith("分") && !"0分".equals(points.getText().toString());
            }
        });
        assertTrue(AppDriver.texts(me).contains("老周"));

        ToggleButton voice = (ToggleButton) me.findViewById(R.id.k_profile_voice_setting);
        // Reads the toggle's state first, so the assertion holds whichever way it starts.
        boolean was = voice.isChecked();
        voice.performClick();
        assertEquals(!was, SharedPreferencesUtil.getVoiceBroadcast(me));

        tap(me, R.id.k_profile_synchronize_data);
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("同步数据完成");
        // A second sync on the same day gets refused at once with a toast.
        tap(me, R.id.k_profile_synchronize_data);
        assertEquals("您今日已同步过数据", ShadowToast.getTextOfLatestToast());

        tap(me, R.id.k_profile_btn_logout);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(KApplication.getSharedApplication().isLogin());
        // Once logged out, the login button must open the login screen.
        tap(me, R.id.k_profile_btn_login);
        assertEquals(LoginActivity.class, AppDriver.follow(me).getClass());
    }

    @Test
    public void theMePageEntriesOpenAboutFeedbackSettingsAndMyPoints() {
        int[] entries = {R.id.k_profile_about, R.id.k_profile_feedback, R.id.k_profile_setting,
                R.id.k_profile_my_app_score};
        Class<?>[] screens = {ProductMsgActivity.class, ReqFeedBackActivity.class, SettingActivity.class,
                cn.caltania.hypertension.appscore.MyAppScoreActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Each entry gets its own new Me screen, so follow only sees the screen that entry's
            // tap started.
            Activity me = AppDriver.open(MyProfileActivity.class, null);
            tap(me, entries[i]);
            assertEquals(screens[i], AppDriver.follow(me).getClass());
        }
    }

    @Test
    public void recommendedAppsShowInstalledOrDownload() throws Exception {
        // Only the pedometer package is installed, so its row must show 已安装 and the other row 下载.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "cn.caltania.pedometer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Activity me = fromMenu(R.id.ll_left_menu_system_setting);
        tap(me, R.id.k_profile_recommend);
        Activity apps = AppDriver.follow(me);
        assertEquals(RecommendAppsActivity.class, apps.getClass());
        final ListView list = (ListView) apps.findViewById(R.id.lv_apps);
        AppDriver.waitFor(new AppDriver.Condition() {
            @Override
            public boolean holds() {
                // Waits until the adapter exists and holds both recommended apps.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        // Makes the ListView build its child rows, so texts and getChildAt have views to read.
        shadowOf(list).populateItems();
        String texts = AppDriver.texts(list);
        // Row texts come joined by newlines in the order name, size, description, button.
        assertTrue(texts, texts.contains("血糖助手\n6.2M\n记录血糖，管理糖尿病\n下载"));
        assertTrue(texts, texts.contains("计步助手\n3.8M\n每天走一走，健康常相伴\n已安装"));
        // Child 0 is the row whose button reads 下载. Tapping it must start an ACTION_VIEW intent
        // for the apk file on the server.
        list.getChildAt(0).findViewById(R.id.btn_download).performClick();
        Intent view = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/files/diabetes.apk"));
    }
}
