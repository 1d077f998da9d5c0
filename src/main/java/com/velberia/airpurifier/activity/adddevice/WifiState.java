package com.velberia.airpurifier.activity.adddevice;

/**
 * Display states for the wifi check: default, or connected to 5G.
 */
final class WifiState {

    public static final int STATE_DEFAULT = 1;
    public static final int STATE_5G = 2;

    private static final int[] STATES = {STATE_DEFAULT, STATE_5G};

    protected WifiState() {
    }
}
