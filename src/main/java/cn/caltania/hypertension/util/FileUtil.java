package cn.caltania.hypertension.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 文件缓存工具，缓存目录与 KUtil 相同
 */
public class FileUtil {

    /**
     * 健康贴士缓存目录名（在缓存目录下）
     */
    private static final String TIPS_CACHE_DIR = "tips";

    /**
     * 外部存储是否可读写
     */
    public static boolean hasSDCard4ReadAndWrite() {
        return KUtil.hasSDCard4ReadAndWrite();
    }

    /**
     * 缓存目录
     */
    public static File getCacheDataDir() {
        return KUtil.getCacheDataDir();
    }

    /**
     * 健康贴士缓存目录
     */
    public static File getTipsCacheDataDir() {
        File dir = new File(getCacheDataDir(), TIPS_CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String readStringFromInputStream(InputStream is) {
        return KUtil.readStringFromInputStream(is);
    }

    /**
     * 读取缓存的 json，文件不存在或内容不是 json 时返回 null
     */
    public static JSONObject getCacheJSON(File cacheDir, String fileName) {
        File cacheFile = new File(cacheDir, fileName);
        if (!cacheFile.exists()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(cacheFile);
            return new JSONObject(readStringFromInputStream(is));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 写字符串到缓存文件，已有的文件被覆盖
     */
    public static void writeCache(String data, String fileName, File cacheDir) {
        if (data == null || fileName == null || cacheDir == null) {
            return;
        }
        try {
            FileOutputStream os = new FileOutputStream(new File(cacheDir, fileName));
            ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
            KUtil.copyStream(is, os);
            os.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
