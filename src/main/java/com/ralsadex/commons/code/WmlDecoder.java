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
			// Every escape is taken to be exactly four hex digits plus ';', e.g. "&#x4e2d;" spans
			// 8 chars and reads "4e2d".
			offset = start_index + 8;
			e_index = start_index + 3;

			unicode = s1.substring(e_index, offset - 1);
			// A shorter or longer escape makes parseInt throw NumberFormatException.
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
