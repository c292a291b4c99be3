/*
 * Shows a view and slides it up into place from one view-height below.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 视图的出现动画
 */
public class AnimationUtil {

    public static AnimationUtil with() {
        // Returns a new instance on each call; the class holds no state.
        return new AnimationUtil();
    }

    /**
     * 显示视图, 并让它从自身下方一个高度的位置移到原位
     */
    public void bottomMoveToViewLocation(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        // The Y delta goes from 1.0 of the view's own height to 0, while X stays fixed.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        view.clearAnimation();
        view.startAnimation(animation);
    }
}
