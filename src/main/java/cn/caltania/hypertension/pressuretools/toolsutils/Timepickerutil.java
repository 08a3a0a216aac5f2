/*
 * Narrows the NumberPicker wheels inside a picker layout. resizePikcer collects the pickers from
 * the given FrameLayout and gives each one the same fixed width and margins, chosen by num.
 */
package cn.caltania.hypertension.pressuretools.toolsutils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: Timepickerutil
 * @Package cn.caltania.hypertension.pressuretools.toolsutils
 * @Description:timepick滚轮工具类
 */
public class Timepickerutil {
    public static void resizePikcer(FrameLayout tp, int num) {

        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np, num);
        }
    }

    /**
     * 得到viewGroup里面的numberpicker组件
     */
    private static List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        View child = null;
        // A null group yields an empty list, and resizePikcer then changes nothing.
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    // Only LinearLayout children are searched, depth first. The first nested level
                    // that yields any pickers is returned at once, so pickers already collected at
                    // this level and later siblings are left out.
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    /*
     * 调整numberpicker大小
     */
    private static void resizeNumberPicker(NumberPicker np, int num) {
        // 根据num调整左右边距
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The width of 50 is in pixels. num 3 gives 10 px side margins, num 4 gives 3 px, and any
        // other value leaves the margins at 0.
        if (num == 3) {
            params.setMargins(10, 0, 10, 0);
        } else if (num == 4) {
            params.setMargins(3, 0, 3, 0);
        }
        np.setLayoutParams(params);
    }
}
