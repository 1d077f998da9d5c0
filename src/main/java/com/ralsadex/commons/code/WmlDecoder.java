package com.ralsadex.commons.code;

public class WmlDecoder {
	public WmlDecoder() {
	}

	/**
	 * Entities are undone before "&#x" escapes are read, and "&amp;" is replaced last so
	 * "&amp;lt;" yields "&lt;" rather than "<".
	 */
	public String decode(String s) {
		String s1 = s.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
				.replaceAll("&quot;", "\"").replaceAll("&apos;", "'")
				.replaceAll("&amp;", "&");

		String target = "&#x", unicode = "";
		int offset = 0, start_index = 0, e_index = 0;
		StringBuffer stringbuffer = new StringBuffer();

		while (true) {
			start_index = s1.indexOf(target, offset);
			if (start_index == -1) {
				break;
			}

			stringbuffer.append(s1.substring(offset, start_index));
			// An escape runs to its ';', e.g. "&#x4e2d;" reads "4e2d" and "&#x3a9;" reads "3a9".
			offset = s1.indexOf(";", start_index) + 1;
			e_index = start_index + 3;

			unicode = s1.substring(e_index, offset - 1);
			stringbuffer.append(Character.toString((char) Integer.parseInt(
					unicode, 16)));
		}

		stringbuffer.append(s1.substring(offset, s1.length()));

		return stringbuffer.toString();
	}

	public static void main(String[] args) {
		WmlDecoder wmlDecoder = new WmlDecoder();
		String s = wmlDecoder.decode(args[0]);
		System.out.println(s);
	}
}
