// Stand-in for the Action callback of the AndPermission runtime-permission library (repackaged by
// the app as com.permission). Written from the app's callers, not from the library's source.
package com.permission;

/**
 * Callback of a permission request: onGranted and onDenied get the list of permissions.
 */
public interface Action<T> {

    void onAction(T data);
}
