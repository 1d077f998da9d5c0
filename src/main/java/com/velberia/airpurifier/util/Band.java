/*
 * Holds integer codes for the two Wi-Fi bands that WifiSecurityUtils.getBand returns.
 */
package com.velberia.airpurifier.util;

public final class Band {

	public static final int BAND_2_4G = 1;
	
	public static final int BAND_5G = 2;

	private static final int[] VALUES = {BAND_2_4G, BAND_5G};
	
	protected Band() {
		
	}
}
