/*
 * Animator listener that moves the floating window along one axis to the animated value, used to
 * snap it to a screen edge.
 */
package com.velberia.airpurifier.citylist;

import android.animation.ValueAnimator;

/**
 * 设置屏幕贴边位置
 */

final class EdgeAnimatorUpdater implements android.animation.ValueAnimator.AnimatorUpdateListener {
    final FloatWindow owner;
    final boolean vertical;

    /**
     * constructor
     *
     * @param floatWindow 浮窗View
     * @param flag        判断水平还是垂直
     */
    EdgeAnimatorUpdater(FloatWindow floatWindow, boolean flag) {
        owner = floatWindow;
        vertical = flag;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueanimator) {
        int i = ((Integer) valueanimator.getAnimatedValue()).intValue();
        // Reads y when vertical is true, otherwise x.
        int j = vertical ? owner.layoutParams.y : owner.layoutParams.x;
        // Skips updateViewLayout when the position already matches, which avoids a layout pass on
        // repeated frames.
        if (j != i) {
            if (vertical)
                owner.layoutParams.y = i;
            else
                owner.layoutParams.x = i;
            owner.windowManager.updateViewLayout(owner, owner.layoutParams);
        }
    }
}
