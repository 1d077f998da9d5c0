/*
 * Runs when the show animation ends: it makes the window clickable and schedules a slide-out 5
 * seconds later.
 */
package com.velberia.airpurifier.citylist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.cm.base.log.CmLogger;

/**
 * ShowAnimatorListener
 * <p>
 * 显示动画监听器
 */
final class ShowAnimatorListener extends AnimatorListenerAdapter {
    final FloatWindow owner;

    ShowAnimatorListener(FloatWindow floatWindow) {
        owner = floatWindow;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        CmLogger.debug("FloatWindow", "show onAnimationEnd");
        // Cancels any earlier hide first, so at most one auto-hide is pending.
        FloatWindow.cancelAutoHide(owner);
        // The window becomes clickable only after the show animation ends.
        owner.setClickable(true);
        owner.hideTask = new AutoHideRunnable(this);
        //5秒自动消失
        owner.postDelayed(owner.hideTask, 5000L);
    }
}
