// Stand-in for the Permission class of the AndPermission library (repackaged by the app as
// com.permission): readable names of permissions for the "go to settings" dialogs.
// Written from the app's callers.
package com.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    /**
     * Turns permission names into the readable names of their groups (相机, 存储, 电话 ...), each
     * group once, in the order given. A permission outside these groups keeps its own name.
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        // The names here are fixed Chinese strings and the context goes unused, unlike the
        // library, which reads them from its string resources in the device's language.
        List<String> textList = new ArrayList<String>();
        for (String permission : permissions) {
            String text;
            if (Manifest.permission.READ_CALENDAR.equals(permission)
                    || Manifest.permission.WRITE_CALENDAR.equals(permission)) {
                text = "日历";
            } else if (Manifest.permission.CAMERA.equals(permission)) {
                text = "相机";
            } else if (Manifest.permission.READ_CONTACTS.equals(permission)
                    || Manifest.permission.WRITE_CONTACTS.equals(permission)
                    || Manifest.permission.GET_ACCOUNTS.equals(permission)) {
                text = "通讯录";
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                text = "位置信息";
            } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                text = "麦克风";
            } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)
                    || Manifest.permission.CALL_PHONE.equals(permission)
                    || Manifest.permission.READ_CALL_LOG.equals(permission)
                    || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
                text = "电话";
            } else if (Manifest.permission.BODY_SENSORS.equals(permission)) {
                text = "身体传感器";
            } else if (Manifest.permission.SEND_SMS.equals(permission)
                    || Manifest.permission.RECEIVE_SMS.equals(permission)
                    || Manifest.permission.READ_SMS.equals(permission)) {
                text = "短信";
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                text = "存储";
            } else {
                text = permission;
            }
            if (!textList.contains(text)) {
                textList.add(text);
            }
        }
        return textList;
    }
}
