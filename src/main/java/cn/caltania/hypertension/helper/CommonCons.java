/*
 * Fixed download location for the update package, joined as /sdcard/download/gxygj.apk on a Unix
 * separator.
 */
package cn.caltania.hypertension.helper;

import java.io.File;

public class CommonCons {
    public final static String SAVE_APP_LOCATION = "/download";
    public final static String SAVE_APP_NAME = "gxygj.apk";
    public final static String APP_FILE_NAME = "/sdcard" + SAVE_APP_LOCATION +
            File.separator + SAVE_APP_NAME;
}
