/*
 * Blends two ARGB colours channel by channel. splitArgb unpacks each colour into alpha, red, green
 * and blue, and interpolateChannel moves each channel from the first colour toward the second by
 * the given ratio.
 */
package com.velberia.airpurifier.util;

import android.graphics.Color;

public final class ColorUtils {

	public static int blendColors(int color1, int color2, float ratio) {
		int[] rgb1 = splitArgb(color1);
		int[] rgb2 = splitArgb(color2);

		int rgb0 = Color.argb(interpolateChannel(rgb1[0], rgb2[0], ratio),
				interpolateChannel(rgb1[1], rgb2[1], ratio),
				interpolateChannel(rgb1[2], rgb2[2], ratio),
				interpolateChannel(rgb1[3], rgb2[3], ratio));

		return rgb0;
	}

	private static int interpolateChannel(int start, int end, float ratio) {
		// Ratio 0 gives start and 1 gives end. Example: start 10, end 20, ratio 0.25 gives 10 +
		// 2.5 = 12.5, and the cast truncates it to 12.
		return start < end ? (int) (Math.min(start, end) + Math.abs(start - end)
				* ratio) : (int) (Math.max(start, end) - Math.abs(start - end)
				* ratio);
	}

	private static int[] splitArgb(int color) {
		int[] rgb = new int[4];

		// The unsigned shift keeps alpha in 0..255, even for opaque colours whose top bit is set.
		rgb[0] = (color & 0xff000000) >>> 24;
		rgb[1] = (color & 0x00ff0000) >> 16;
		rgb[2] = (color & 0x0000ff00) >> 8;
		rgb[3] = (color & 0x000000ff);

		return rgb;
	}

}
