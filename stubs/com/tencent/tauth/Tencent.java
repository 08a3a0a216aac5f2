// Stand-in for Tencent, the entry class of the Tencent QQ open SDK (com.tencent.tauth), which no
// registry serves. Written from the app's callers (auth/LoginActivity, activity/
// EditUserInfoActivity), not from the SDK's source.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * QQ sign-in without QQ: {@link #login} authorises at once and completes, on the main thread, with
 * the JSONObject the app reads: ret 0, openid, access_token, expires_in (seconds). The openid and
 * the access token are made once for this install (random hex, 32 characters each) and kept in
 * SharedPreferences, so the same "QQ user" signs in every time.
 * The session lasts expires_in seconds from the login, or until {@link #logout}.
 */
public class Tencent {

    /** Lifetime of an access token, in seconds (90 days, as QQ grants). */
    private static final long EXPIRES_IN = 7776000L;

    private static final String PREFS = "tencent_qq";
    private static final String KEY_OPENID = "openid";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private final Context context;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(Context context) {
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    /** Whether QQ itself could do the sign-in; this stand-in always signs in by itself. */
    public boolean isSupportSSOLogin(Activity activity) {
        return false;
    }

    /**
     * Signs in with the given scope and answers the listener on the main thread.
     *
     * @return 0 (the request was started)
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String savedOpenId = sp.getString(KEY_OPENID, null);
        String savedToken = sp.getString(KEY_ACCESS_TOKEN, null);
        if (savedOpenId == null || savedToken == null) {
            savedOpenId = randomHex();
            savedToken = randomHex();
            sp.edit().putString(KEY_OPENID, savedOpenId).putString(KEY_ACCESS_TOKEN, savedToken).commit();
        }
        final JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("openid", savedOpenId);
            values.put("access_token", savedToken);
            values.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            // put with these keys and values never fails
        }
        openId = savedOpenId;
        accessToken = savedToken;
        expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    /**
     * Hands an activity result of the QQ sign-in screen to the listener. This stand-in never
     * starts such a screen (login answers by itself), so there is nothing to hand on.
     *
     * @return whether the result belonged to the sign-in
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static String randomHex() {
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        StringBuilder text = new StringBuilder();
        for (byte b : random) {
            text.append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }
}
