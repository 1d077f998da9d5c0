/*
 * Plain int codes that can be compared with == or used in a switch. NONE and DISCONNECTED are one
 * case, and the connected kinds run from 1 to 4.
 */
package com.xxx.framework.network;

/**
 * Values of NetWorkHelper.networkState. DISCONNECTED is 0, the state before the first update;
 * NONE is the same state.
 */
public final class NetworkStatus {
    public static final int DISCONNECTED = 0;
    public static final int NONE = DISCONNECTED;
    public static final int MOBILE = 1;
    public static final int WIFI = 2;
    public static final int ETHERNET = 3;
    public static final int OTHER = 4;
}
