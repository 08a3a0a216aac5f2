// Stand-in for the PushService base class of the Getui (个推) push SDK, which no registry serves.
// The app's own cn.caltania.hypertension.igexin.PushService extends it and is declared in the
// manifest. Written from the app's callers, not from the SDK's source.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the push SDK runs in. Without a push server there is no connection to keep, so the
 * service stops again right after {@link PushManager#initialize} starts it.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
