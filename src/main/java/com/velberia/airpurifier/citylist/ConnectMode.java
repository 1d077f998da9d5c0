/*
 * Int constants rather than an enum, with values() listing them in order.
 */
package com.velberia.airpurifier.citylist;

/**
 * How a device gets the Wi-Fi credentials: numbered from 1 so that mode - 1 indexes
 * ConnectStateMap.stateMap.
 */
public final class ConnectMode {
    public static final int EASY_CONNECT = 1;
    public static final int LOCAL = 2;
    public static final int UNKNOWN = 3;

    public static int[] values() {
        // A new array is returned on every call, so callers may change it freely; for example,
        // LOCAL (2) maps to stateMap index 1.
        return new int[]{EASY_CONNECT, LOCAL, UNKNOWN};
    }
}
