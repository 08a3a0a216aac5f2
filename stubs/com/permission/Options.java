// Stand-in for the options object of AndPermission.with(context) in the AndPermission library
// (repackaged by the app as com.permission). Written from the app's callers.
package com.permission;

import android.content.Context;

public class Options {

    private final Context context;

    Options(Context context) {
        this.context = context;
    }

    public RuntimeOption runtime() {
        return new RuntimeOption(context);
    }
}
