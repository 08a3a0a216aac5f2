// Stand-in for the Setting option of the AndPermission library (repackaged by the app as
// com.permission): opens the app's page in the system settings and calls back on return.
// Written from the app's callers.
package com.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

public class Setting {

    /** Called when the user comes back from the settings page. */
    public interface Action {
        void onAction();
    }

    private final Context context;
    private Action comeback;

    Setting(Context context) {
        this.context = context;
    }

    public Setting onComeback(Action comeback) {
        this.comeback = comeback;
        return this;
    }

    /**
     * Opens the app-details settings page. The calling activity is resumed when the user comes
     * back, and that resume calls the comeback action once. A non-Activity context waits for the
     * next resume of any activity of the app.
     */
    public void start() {
        final Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == context || !(context instanceof Activity)) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    if (comeback != null) {
                        comeback.onAction();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == context) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
