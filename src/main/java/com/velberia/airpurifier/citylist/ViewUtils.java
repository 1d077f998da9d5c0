/*
 * Typed wrappers over findViewById for a View or an Activity, so callers can skip the cast.
 */
package com.velberia.airpurifier.citylist;

import android.app.Activity;
import android.view.View;

import java.text.SimpleDateFormat;

public final class ViewUtils {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat();

    /**
     * The cast is unchecked: a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int i) {
        return (T) view.findViewById(i);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int i) {
        return (T) activity.findViewById(i);
    }
}
