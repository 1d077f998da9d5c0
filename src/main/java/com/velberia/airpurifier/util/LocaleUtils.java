package com.velberia.airpurifier.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

public final class LocaleUtils {

	/**
	 * Nothing in this class reads this list.
	 */
	private static final Collection SUPPORTED_LANGUAGES = Arrays.asList("en");
	
	/**
	 * Gets the language code of the default locale. Default to en if there is no default locale.
	 */
	public static String getLanguageCode() {
		Locale locale = Locale.getDefault();
		// Returns "en" only when there is no default locale; any other language is returned as is.
		if (locale == null) {
			return "en";
		}
		
		return locale.getLanguage();	
	}
}
