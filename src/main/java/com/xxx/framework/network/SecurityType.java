/*
 * Seven int codes from 1 to 7. Only the first four, NONE to EAP, have entries in SecurityTypeMap,
 * whose array is EAP long.
 */
package com.xxx.framework.network;

/**
 * Wi-Fi security of a scan result, from its capabilities string. Values start at 1 because
 * SecurityTypeMap indexes by value - 1.
 */
public final class SecurityType {
    public static final int NONE = 1;
    public static final int WEP = 2;
    public static final int PSK = 3;
    public static final int EAP = 4;
    public static final int WPA_PSK = 5;
    public static final int WPA2_PSK = 6;
    public static final int WPA_WPA2_PSK = 7;
}
