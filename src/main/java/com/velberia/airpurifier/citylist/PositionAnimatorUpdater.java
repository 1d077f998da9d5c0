/*
 * Animator listener that moves the floating window vertically to each animated y value.
 */
package com.velberia.airpurifier.citylist;

import android.animation.ValueAnimator;

/**
 * 设置屏幕位置
 */

final class PositionAnimatorUpdater implements android.animation.ValueAnimator.AnimatorUpdateListener {
    final FloatWindow owner;

    /**
     * constructor
     *
     * @param floatWindow 浮窗View
     */
    PositionAnimatorUpdater(FloatWindow floatWindow) {
        owner = floatWindow;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueanimator) {
        int i = ((Integer) valueanimator.getAnimatedValue()).intValue();
        // Calls updateViewLayout only when y changes, so frames with the same value cause no
        // relayout.
        if (owner.layoutParams.y != i) {
            owner.layoutParams.y = i;
            owner.windowManager.updateViewLayout(owner, owner.layoutParams);
        }

    }
}
