/*
 * Builds 300 ms horizontal slide animations whose distance is the screen width stored in
 * KApplication.screen_width. Each call returns a new animation that has not been started.
 */
package cn.caltania.hypertension.pcalculate.putil;

import android.view.animation.TranslateAnimation;

import cn.caltania.hypertension.base.KApplication;

public class AnimationUtils {
    public static TranslateAnimation transLeftInAnim() {
        // Moves from the view's own x position to one screen width to the right, with no vertical
        // change.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, KApplication.screen_width, 0, 0);
        translateAnimation.setDuration(300);
        return translateAnimation;
    }

    public static TranslateAnimation transRightOutAnim() {
        // Starts one screen width to the right and ends at the view's own position.
        TranslateAnimation translateAnimation = new TranslateAnimation(KApplication.screen_width, 0, 0, 0);
        translateAnimation.setDuration(300);
        return translateAnimation;
    }
}
