package com.ralsadex.commons.code;

public class XmlCoder {
	/**
	 * Non-Latin-1 chars are turned into "&#x...;" first, so the '&' of those escapes is then
	 * escaped again as "&amp;#x...;".
	 */
	public static String xmlEncoder(String s) {
		String tmp = new WmlEncoder().encode(s);
		// '&' must be replaced first, or the '&' of entities produced below would be escaped
		// twice.
		tmp = tmp.replaceAll("&", "&amp;").replaceAll("'", "&apos;")
				.replaceAll("\"", "&quot;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;");
		return tmp;
	}

	/**
	 * Entities are undone before numeric escapes, so "&amp;#x" from the encoder becomes "&#x"
	 * again before it is read.
	 */
	public static String xmlDecoder(String s) {
		return new WmlDecoder().decode(s);
	}

	public static void main(String[] args) {
		String str = "<msg msgid=\"SetMessage\" type=\"Control\" seq=\"16\">\n\t<statusUpdateMsg>\n\t\t<TurnOn>on</TurnOn>\n\t</statusUpdateMsg>\n</msg>";
		String result = XmlCoder.xmlEncoder(str);
		String source = XmlCoder.xmlDecoder(result);
		System.out.println(str.equalsIgnoreCase(source));
		System.out.println("OK");
	}
}
