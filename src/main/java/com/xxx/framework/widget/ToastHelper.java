/*
 * Singleton builder that keeps the last created Toast: makeText replaces it, centerGravity adjusts
 * it, and show displays it unless AppStatus reports the app in the background, in which case it is
 * cancelled. Every builder step returns INSTANCE so calls chain, and all callers share that one
 * toast field.
 */
package com.xxx.framework.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.cm.base.app.BaseApp;
import com.xxx.framework.AppStatus;

public final class ToastHelper {

    public static ToastHelper INSTANCE = new ToastHelper();
    private Toast toast;

    private ToastHelper() {

    }

    public final ToastHelper makeText(Context context, CharSequence text, int duration) {
        // A null context falls back to BaseApp.getContext(), so callers without an activity can
        // still build a toast.
        toast = Toast.makeText(context == null ? BaseApp.getContext() : context, text, duration);
        return INSTANCE;
    }

    public final ToastHelper makeText(Context context, int resId) {
        toast = Toast.makeText(context == null ? BaseApp.getContext() : context, resId, Toast.LENGTH_SHORT);
        return INSTANCE;
    }

    public final ToastHelper centerGravity() {
        if (toast != null) {
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        }
        return INSTANCE;
    }

    public final void show() {
        // show must come after a makeText call, because toast stays null until then.
        if (AppStatus.isInBackground()) {
            toast.cancel();
        } else
            toast.show();
    }
}
