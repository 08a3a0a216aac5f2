package cn.caltania.hypertension.util;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

    /**
     * dp 转为 px
     */
    public static int dp2px(Context context, int dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
