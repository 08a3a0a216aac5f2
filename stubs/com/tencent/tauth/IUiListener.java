// Stand-in for IUiListener of the Tencent QQ open SDK (com.tencent.tauth), which no registry serves.
// Written from the app's callers (auth/LoginActivity, activity/EditUserInfoActivity), not from the
// SDK's source.
package com.tencent.tauth;

/**
 * Result of a QQ authorisation: onComplete gets a JSONObject.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
