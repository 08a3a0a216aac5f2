// Stand-in for PushManager of the Getui (个推) push SDK, which no registry serves. Written from the
// app's callers (HypertensionHosActivity, igexin/PushDemoReceiver), not from the SDK's source.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

/**
 * There is no push server behind this stand-in, so no message ever arrives; what it does is give
 * the app its client id. {@link #initialize} starts the app's push service and sends the client id
 * to the app's receiver in the Getui broadcast form: action {@code com.igexin.sdk.action.<PUSH_APPID>}
 * (PUSH_APPID from the application's manifest meta-data), sent to the app's own package, with the
 * extras int "action" = {@link #ACTION_GET_CLIENTID} and String "clientid". The client id is made
 * once per install and kept in SharedPreferences.
 */
public class PushManager {

    /** Value of the "action" extra of the broadcast that carries the client id. */
    static final int ACTION_GET_CLIENTID = 10002;

    private static final String PREFS = "getui_push";
    private static final String KEY_CLIENT_ID = "clientid";

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        context.startService(new Intent(context, userServiceClass));

        Intent intent = new Intent("com.igexin.sdk.action." + getAppId(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", ACTION_GET_CLIENTID);
        intent.putExtra("clientid", getClientId(context));
        context.sendBroadcast(intent);
    }

    private static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : String.valueOf(metaData.get("PUSH_APPID"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String getClientId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = sp.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            // The client id is a random id made on the device, unlike the Getui SDK, whose client
            // id comes from its push server after registration.
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
        return clientId;
    }
}
