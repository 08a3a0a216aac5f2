// Stand-in for UMConfigure, the set-up class of the Umeng common SDK (not served by any registry).
// Written from the app's caller (KApplication.onCreate), not from the SDK's source. The analytics
// themselves are the served Umeng analytics jar (MobclickAgent), which reads its app key and
// channel from the manifest meta-data (UMENG_APPKEY, UMENG_CHANNEL) by itself.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    /** Device type of a phone (the other type is a box). */
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Set-up of the Umeng SDKs for this app. The stand-in has nothing to set up: there is no
     * common SDK and no Umeng push (pushSecret) here.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
