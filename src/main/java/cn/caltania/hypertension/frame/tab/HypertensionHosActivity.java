/*
 * Hosts the app's tab screen. onCreate starts the push SDK's PushManager with the application
 * context and PushService, and onResume/onPause report the activity to the analytics analyser. A
 * runtime-permission loop also lives here: requestPermission asks for permissions, and a denial
 * that the library marks as permanent leads to showSettingDialog. The dialog's Setting button
 * calls setPermission, and on return from the system settings page phone-state and
 * external-storage access are requested again on API 23 and above. Cancelling the dialog finishes
 * the activity.
 */
package cn.caltania.hypertension.frame.tab;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.igexin.PushService;

import com.igexin.sdk.PushManager;
import com.permission.Action;
import com.permission.AndPermission;
import com.permission.Permission;
import com.permission.Setting;

import java.util.List;

public class HypertensionHosActivity extends TabHostActivity {
    private static final int REQUEST_PERMISSION = 0x00;
    /**
     * Set to this activity in onCreate so the anonymous permission callbacks can pass a Context
     * without qualifying the outer class.
     */
    private Context mContext;
    /**
     * Service class handed to the push SDK at initialization; changing it changes which service
     * the SDK is pointed at.
     */
    private Class userPushService = PushService.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 注册个推服务
        PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
    }

    private void requestPermission(String... permissions) {

        AndPermission.with(this).runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        // Only permissions the library reports as permanently denied bring up the
                        // dialog; an ordinary denial ends the flow with no further action.
                        if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions))
                            showSettingDialog(mContext, permissions);
                    }
                }).start();
    }

    private void showSettingDialog(Context context, List<String> permissions) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        // Joins the localized permission names one per line and inserts them as the format
        // argument of the message string resource.
        String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", permissionNames));

        // Built non-cancelable, so the user must choose Setting or Cancel, and Cancel closes the
        // activity rather than continuing without the permissions.
        new AlertDialog.Builder(context)
                .setCancelable(false)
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
     * 动态设置权限
     */
    private void setPermission() {

        AndPermission.with(this).runtime().setting().onComeback(new Setting.Action() {

            @Override
            public void onAction() {
                // Runtime permissions exist only from API 23, so below that, coming back from
                // settings does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        }).start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }
}
