// Stand-in for the runtime() option of the AndPermission library (repackaged by the app as
// com.permission). Written from the app's callers.
package com.permission;

import android.content.Context;

public class RuntimeOption {

    private final Context context;

    RuntimeOption(Context context) {
        this.context = context;
    }

    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(context, permissions);
    }

    public Setting setting() {
        return new Setting(context);
    }
}
