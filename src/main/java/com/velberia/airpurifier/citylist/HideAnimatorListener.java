/*
 * Listens for the end of the hide animation: it cancels the pending auto-hide, runs the optional
 * finish callback, then removes the window.
 */
package com.velberia.airpurifier.citylist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.cm.base.log.CmLogger;

/**
 * 隐藏动画监听器
 */

final class HideAnimatorListener extends AnimatorListenerAdapter {
    final FloatWindow owner;
    final boolean vertical;
    final FinishCallback callback;

    /**
     * constructor
     *
     * @param floatWindow    浮窗
     * @param flag           判断水平还是垂直
     * @param finishCallback 回调
     */
    HideAnimatorListener(FloatWindow floatWindow, boolean flag, FinishCallback finishCallback) {
        owner = floatWindow;
        vertical = flag;
        callback = finishCallback;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        CmLogger.debug("FloatWindow", (new StringBuilder()).append("hide onAnimationEnd with vertical: ").append(vertical).toString());
        FloatWindow.cancelAutoHide(owner);
        if (callback != null)
            callback.onFinished();
        owner.windowManager.removeView(owner);
    }
}
