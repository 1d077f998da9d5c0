/*
 * Reads screen size from display metrics fetched once from the application singleton when the
 * class loads. The diagonal is the pixel hypotenuse divided by densityDpi: 1080 by 1920 at 480 dpi
 * gives about 2203 / 480, or roughly 4.59 inches.
 */
package com.cm.infoc;

import android.util.DisplayMetrics;

import com.velberia.airpurifier.AirPurifierApp;

public final class ScreenUtils {
    private static DisplayMetrics displayMetrics = AirPurifierApp.getInstance().getResources().getDisplayMetrics();

    public static double getScreenDiagonalInches() {
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        int dpi = displayMetrics.densityDpi;
        double siz = Math.sqrt(Math.pow(widthPixels, 2) + Math.pow(heightPixels, 2));
        return siz / dpi;
    }

    public static int getWidthPixels(){
        return displayMetrics.widthPixels;
    }

    public static int getHeightPixels(){
        return displayMetrics.heightPixels;
    }
}
