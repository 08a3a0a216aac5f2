// Stand-in for AndPermission, the runtime-permission library that the app carries repackaged as
// com.permission. Written from the app's callers (LogoActivity, HypertensionHosActivity,
// PostOneMsgActivity, EditUserInfoActivity, MyProfileActivity), not from the library's source.
package com.permission;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * Entry point: {@code AndPermission.with(context).runtime().permission(...)} for a check of the
 * runtime permissions, {@code AndPermission.with(context).runtime().setting()} for the app's system
 * settings page.
 */
public class AndPermission {

    public static Options with(Context context) {
        return new Options(context);
    }

    /**
     * True when one of the denied permissions can only be granted from the system settings page:
     * the system would not explain it again (no rationale to show). Without an Activity there is
     * no rationale to ask for, so the settings page is the only way.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        if (!(context instanceof Activity)) {
            return !deniedPermissions.isEmpty();
        }
        for (String permission : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }
}
