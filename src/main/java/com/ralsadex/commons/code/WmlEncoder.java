package com.ralsadex.commons.code;

public class WmlEncoder {

	public WmlEncoder() {
	}

	/**
	 * Chars up to 0xFF (hex of two digits or fewer) pass through unchanged; others become "&#x"
	 * plus lowercase hex plus ';'.
	 */
	public String encode(String s) {
		char[] ca = s.toCharArray();
		StringBuffer stringbuffer = new StringBuffer();

		for (char c : ca) {
			// A char at or above 0x1000 gives four hex digits; 0x100 to 0xFFF give three.
			String unicode = Integer.toHexString(c);

			if (unicode.length() <= 2) {
				stringbuffer.append(c);
			} else {
				stringbuffer.append("&#x").append(unicode).append(";");
			}
		}
		return stringbuffer.toString();
	}

	public static void main(String[] args) {
		WmlEncoder wmlEncoder = new WmlEncoder();
		String s = wmlEncoder.encode(args[0]);
		System.out.println(s);
	}

}
