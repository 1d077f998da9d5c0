/*
 * Classifies a Wi-Fi ScanResult in two ways: by keywords in its capabilities string for the
 * security type, and by its frequency for a Band code.
 */
package com.velberia.airpurifier.util;

import android.net.wifi.ScanResult;

import com.xxx.framework.network.SecurityType;

public final class WifiSecurityUtils {

	public static int getSecurityType(ScanResult result) {
		int securityType = SecurityType.NONE;		
		String cap = result.capabilities;
        // The order of checks matters: WEP wins over PSK, and PSK wins over EAP. For example,
        // "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives WPA_WPA2_PSK. No matching keyword leaves NONE.
        if (cap.contains("WEP")) {
        	securityType = SecurityType.WEP;
        } else if (cap.contains("PSK")) {
            // fetch psk type
            boolean isWpa = cap.contains("WPA-PSK");
            boolean isWpa2 = cap.contains("WPA2-PSK");
            
            if (isWpa2 && isWpa) {
                securityType = SecurityType.WPA_WPA2_PSK;
            } else if (isWpa2) {
                securityType = SecurityType.WPA2_PSK;
            } else if (isWpa) {
                securityType = SecurityType.WPA_PSK;
            } else {
                securityType = SecurityType.PSK;
            }
        } else if (cap.contains("EAP")) {
        	securityType = SecurityType.EAP;
        }
		
		return securityType;
	}
	
	public static int getBand(ScanResult result) {
		int band = Band.BAND_2_4G;
		// Frequency is in MHz, so 2412 gives BAND_2_4G and 5180 gives BAND_5G.
		if (result.frequency > 5000) {
			band = Band.BAND_5G;
		}
		
		return band;
	}
}
