package com.ralsadex.device.manager.util;

/**
 * Device names travel as the hex text of their bytes; a name that is not hex text throws, and
 * the caller keeps it as it came.
 */
public final class NameDecoder {

	public static byte[] decodeName(String name) {
		if (name.length() % 2 != 0) {
			throw new IllegalArgumentException("not a hex name: " + name);
		}
		byte[] bytes = new byte[name.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((hexDigit(name.charAt(i * 2)) << 4) | hexDigit(name.charAt(i * 2 + 1)));
		}
		return bytes;
	}

	private static int hexDigit(char c) {
		int d = Character.digit(c, 16);
		if (d < 0) {
			throw new IllegalArgumentException("not a hex digit: " + c);
		}
		return d;
	}
}
