/*
 * Finish callback for the hide animation: it forwards the stored view to the window's click
 * listener, if one is set.
 */
package com.velberia.airpurifier.citylist;

import android.view.View;

/**
 * ViewClickCallback
 */

final class ViewClickCallback implements FinishCallback {
    final FloatWindow owner;
    final View view;

    /**
     * constructor
     *
     * @param floatWindow 浮窗
     * @param view        view
     */
    ViewClickCallback(FloatWindow floatWindow, View view) {
        owner = floatWindow;
        this.view = view;
    }

    @Override
    public void onFinished() {
        if (owner.clickListener != null)
            owner.clickListener.onClick(view);
    }
}
