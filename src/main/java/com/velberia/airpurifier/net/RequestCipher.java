/*
 * Encrypts a request string with DES under a hex-decoded key and returns the bytes as single-line
 * Base64.
 */
package com.velberia.airpurifier.net;

import android.util.Base64;

import com.galbemex.util.DesCipher;

import org.bouncycastle.util.encoders.Hex;

public final class RequestCipher {
	
	private static final String DES_KEY = "YOUR_DES_KEY_HEX";

	public static String encrypt(String text) {
		String result = null;
		try {
			byte[] data = DesCipher.encrypt(text.getBytes(), Hex.decode(DES_KEY));
			result = new String(Base64.encodeToString(data, Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
