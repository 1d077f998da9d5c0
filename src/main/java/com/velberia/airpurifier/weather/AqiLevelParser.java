/*
 * Maps an AQI string to an AqiLevel bucket, treating unparsable or negative values as INVALID.
 */
package com.velberia.airpurifier.weather;

public final class AqiLevelParser {

	public static int parseAqiLevel(String aqiValue) {
		int aqi = -1;
		try {
			// A null string also ends up as INVALID, because parseInt throws NumberFormatException
			// for null.
			aqi = Integer.parseInt(aqiValue);
		} catch (NumberFormatException e) {
			return AqiLevel.INVALID;
		}

		int level = AqiLevel.INVALID;
		if (aqi < 0) {
			level = AqiLevel.INVALID;
		} else if (aqi < 35) {
			level = AqiLevel.EXCELLENT;
		} else if (aqi < 75) {
			level = AqiLevel.GOOD;
		} else if (aqi < 115) {
			level = AqiLevel.LIGHTLY_POLLUTED;
		} else if (aqi < 150) {
			level = AqiLevel.MODERATELY_POLLUTED;
		} else if (aqi < 250) {
			level = AqiLevel.HEAVILY_POLLUTED;
		} else {
			level = AqiLevel.SEVERELY_POLLUTED;
		}

		return level;
	}
}
