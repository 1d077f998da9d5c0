package com.velberia.airpurifier.citylist;

import android.app.Activity;
import android.view.View;

import java.text.SimpleDateFormat;

public final class ViewUtils {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat();

    public static View findView(View view, int i) {
        return view.findViewById(i);
    }

    public static View findView(Activity activity, int i) {
        return activity.findViewById(i);
    }
}
