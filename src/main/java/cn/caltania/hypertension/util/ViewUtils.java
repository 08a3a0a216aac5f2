package cn.caltania.hypertension.util;

import android.content.Context;

/**
 * 界面尺寸工具
 */
public class ViewUtils {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }
}
