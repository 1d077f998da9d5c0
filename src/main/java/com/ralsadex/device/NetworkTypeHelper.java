/*
 * Reports the active connection as "wifi" for Wi-Fi, as the lowercased extra info for other
 * available networks, or as "" when no network is available or the extra info is missing. Each
 * call overwrites the static cache with its result.
 */
package com.ralsadex.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkTypeHelper {
    /** 当前的网络类型 */
    private static String cachedNetworkType = "";

    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            // Only the exact type name "WIFI" counts as Wi-Fi; any other name goes to the
            // extra-info branches.
            if (activeNetInfo.getTypeName().equals("WIFI")) {
                cachedNetworkType = activeNetInfo.getTypeName().toLowerCase();// WIFI
            } else if (activeNetInfo.getExtraInfo() == null) {
                cachedNetworkType = "";
            } else {
                cachedNetworkType = activeNetInfo.getExtraInfo().toLowerCase(); // Mobile网络类型
            }
        } else {
            cachedNetworkType = "";
        }

        return cachedNetworkType;
    }
}
