/*
 * Lookup table built once at class load, indexed by a ConnectMode value minus one. Each index gets
 * a small fixed number: 1 for EASY_CONNECT and 2 for LOCAL. Every other slot stays 0.
 */
package com.velberia.airpurifier.citylist;

public final class ConnectStateMap {

    public static final int[] stateMap = new int[ConnectMode.values().length];

    static {
        // The NoSuchFieldError catches mean that if a constant is not present at run time, its
        // slot is left at 0 and class loading still succeeds.
        try {
            stateMap[ConnectMode.EASY_CONNECT - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateMap[ConnectMode.LOCAL - 1] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
