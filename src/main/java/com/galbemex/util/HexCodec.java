/*
 * Converts between hex text and bytes in both directions.
 */
package com.galbemex.util;

public final class HexCodec {

	public static byte[] hexToBytes(String hexStr) {
		final byte[] bytes = new byte[hexStr.length() / 2];
		final char[] chars = hexStr.toCharArray();
		for (int i = 0; i < bytes.length; i++) {
			// Combines the high digit, then the low one: "1f" gives 1 << 4 | 15 = 31. An odd
			// trailing character is ignored.
			bytes[i] = (byte) (hexCharValue(chars[i * 2]) << 4 | hexCharValue(chars[i * 2 + 1]));
		}
		return bytes;
	}

	private static byte hexCharValue(char c) {
		if (c >= 'a' && c <= 'f') {
			return (byte) ("0123456789abcdef".indexOf(c));
		}
		return (byte) ("0123456789ABCDEF".indexOf(c));
	}

	public static final String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			String s = Integer.toHexString(bytes[i] & 0xff);
			// Pads single digits, so 0x0A becomes "0A" rather than "A".
			if (s.length() < 2) {
				md5str.append(0);
			}
			md5str.append(s.toUpperCase());
		}
		return md5str.toString();
	}

}
