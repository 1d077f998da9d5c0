package com.velberia.airpurifier.activity.adddevice;

/**
 * Display states for the wifi check: default, connected to 5G, or connected to 2.4G.
 */
final class WifiState {

    public static final int STATE_DEFAULT = 1;
    public static final int STATE_5G = 2;
    public static final int STATE_24G = 3;

    private static final int[] STATES = {STATE_DEFAULT, STATE_5G, STATE_24G};

    protected WifiState() {
    }
}
