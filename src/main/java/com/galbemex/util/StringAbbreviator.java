/*
 * Shortens a string to a maximum width by keeping its start and ending it with three dots, so the
 * result never exceeds that width.
 */
package com.galbemex.util;

public final class StringAbbreviator {
	/**
	 * <p>Abbreviates a String using ellipses. This will turn
	 * "Now is the time for all good men" into "Now is the time for..."</p>
	 * 
	 * <p>Specifically:</p>
	 * <ul>
	 *   <li>If <code>str</code> is less than <code>maxWidth</code> characters
	 *       long, return it.</li>
	 *   <li>Else abbreviate it to <code>(substring(str, 0, max-3) + "...")</code>.</li>
	 *   <li>If <code>maxWidth</code> is less than <code>4</code>, throw an
	 *       <code>IllegalArgumentException</code>.</li>
	 *   <li>In no case will it return a String of length greater than
	 *       <code>maxWidth</code>.</li>
	 * </ul>
	 * 
	 * <pre>
	 * StringAbbreviator.abbreviate(null, *)      = null
	 * StringAbbreviator.abbreviate("", 4)        = ""
	 * StringAbbreviator.abbreviate("abcdefg", 6) = "abc..."
	 * StringAbbreviator.abbreviate("abcdefg", 7) = "abcdefg"
	 * StringAbbreviator.abbreviate("abcdefg", 8) = "abcdefg"
	 * StringAbbreviator.abbreviate("abcdefg", 4) = "a..."
	 * StringAbbreviator.abbreviate("abcdefg", 3) = IllegalArgumentException
	 * </pre>
	 * 
	 * @param str  the String to check, may be null
	 * @param maxWidth  maximum length of result String, must be at least 4
	 * @return abbreviated String, <code>null</code> if null String input
	 * @throws IllegalArgumentException if the width is too small
	 */
	public static String abbreviate(String str, int maxWidth) {
		if (str == null) {
			return null;
		}
		// A null string returns before this check, so abbreviate(null, 0) yields null instead of
		// throwing.
		if (maxWidth < 4) {
			throw new IllegalArgumentException("Minimum abbreviation width is 4");
		}
		// A string exactly maxWidth long is returned whole; only longer ones are cut.
		if (str.length() > maxWidth) {
			
			// Because the string is longer than maxWidth, neither adjustment below moves offset
			// from 0.
			int offset = 0;

			if (str.length() < offset) {
				offset = str.length();
			}
			if (str.length() - offset < maxWidth - 3) {
				offset = str.length() - (maxWidth - 3);
			}
			if (offset <= 4) {
				// Keeps maxWidth - 3 leading characters so the result is exactly maxWidth long:
				// "Now is the time" at width 10 gives "Now is ...".
				return str.substring(0, maxWidth - 3) + "...";
			}
			if (maxWidth < 7) {
				throw new IllegalArgumentException(
						"Minimum abbreviation width with offset is 7");
			}
			if ((offset + maxWidth - 3) < str.length()) {
				return "..." + abbreviate(str.substring(offset), maxWidth - 3);
			}
			return "..." + str.substring(str.length() - (maxWidth - 3));
		}
		return str;
	}

}
