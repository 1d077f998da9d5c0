package com.velberia.airpurifier.citylist;

public final class ConnectStateMap {

    public static final int[] stateMap = new int[ConnectState.values().length];

    static {
        try {
            stateMap[ConnectState.CONNECTED - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateMap[ConnectState.CONNECTING - 1] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
