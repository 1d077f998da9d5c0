/*
 * A static block fills a four-entry array sized by SecurityType.EAP, so typeMap[type - 1] gives
 * the case for NONE to EAP.
 */
package com.xxx.framework.network;

/**
 * Maps NetWorkHelper.getSecurityType results (at value - 1) to the Wi-Fi configuration cases:
 * 1 open, 2 WEP, 3 PSK, 4 EAP.
 */
public final class SecurityTypeMap {
    /**
     * Indices 0 to 3 only, as the length is EAP's value, 4.
     */
    public static final int[] typeMap = new int[SecurityType.EAP];

    static {
        typeMap[SecurityType.NONE - 1] = 1;
        typeMap[SecurityType.WEP - 1] = 2;
        typeMap[SecurityType.PSK - 1] = 3;
        typeMap[SecurityType.EAP - 1] = 4;
    }
}
