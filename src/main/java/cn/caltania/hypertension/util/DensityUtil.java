/*
 * Converts dp values to pixels and reads a view's natural height and the screen's width and height
 * in pixels. For non-Activity contexts, screen size comes from the default display of the window
 * service; otherwise it comes from the resources' DisplayMetrics. On older APIs, an extra path
 * falls back to the display's own width or height.
 */
package cn.caltania.hypertension.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

public class DensityUtil {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // Density is pixels per dp, e.g. 1.5 on a 240 dpi screen.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
        // 0.5 = 8.0, so the result is 8.
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * 根据尺寸单位转换参数
     * @param context
     * @param dp
     * @return
     */
    public static int dp2px(Context context, int dp) {
        // The int cast truncates instead: 5 dp at density 1.5 gives 7.5 and returns 7, one less
        // than dip2px gives for the same input.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 获取界面的高度
     * @param view
     * @return
     */
    public static int getViewMeasuredHeight(View view) {
        // UNSPECIFIED with size 0 sets no limit, so the view reports the height its content wants,
        // not the height it has inside a laid-out parent.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measuring here replaces the view's current measured size until its next layout pass.
        view.measure(width,height);
        // 获取测量后的宽高
        int measuredHeight = view.getMeasuredHeight();
        return measuredHeight;
    }

    /***
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static int getScreenWidth(Context context) {
        WindowManager wm = null;
        if(context instanceof Activity){
            Activity mActivity = (Activity) context;
            // Activity 时不使用其 WindowManager，按 DisplayMetrics 计算
            mActivity.getWindowManager();
        }else {
            wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }
        int width;
        // With no window manager, the resources' DisplayMetrics supply the size.
        if (wm == null) {
            width = context.getResources().getDisplayMetrics().widthPixels;
            return width;
        }
        // Display.getSize exists from API 13; older systems use getMetrics instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            int screenWidth = point.x;
            return screenWidth;
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // If the metrics report zero or less, the deprecated Display.getWidth is used instead.
            if (outMetrics.widthPixels > 0) {
                return outMetrics.widthPixels;
            } else {
                return (wm.getDefaultDisplay().getWidth());
            }
        }
    }

    /***
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static int getScreenHeight(Context context) {
        WindowManager wm = null;
        if(context instanceof Activity){
            Activity mActivity = (Activity) context;
            // Activity 时不使用其 WindowManager，按 DisplayMetrics 计算
            mActivity.getWindowManager();
        }else {
            wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }
        int height;
        if (wm == null) {
            height = context.getResources().getDisplayMetrics().heightPixels;
            return height;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            int screenHeight = point.y;
            return screenHeight;
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // If the metrics report zero or less, the deprecated Display.getHeight is used
            // instead.
            if (outMetrics.heightPixels > 0) {
                return outMetrics.heightPixels;
            } else {
                return (wm.getDefaultDisplay().getHeight());
            }
        }
    }

}
