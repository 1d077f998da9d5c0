/*
 * Converts dp to whole pixels using display metrics that are read once, when the class loads.
 */
package com.galbemex.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.galbemex.app.AppHolder;

public final class DisplayUtil {

	public static DisplayMetrics metrics = AppHolder.getInstance().app
			.getResources().getDisplayMetrics();

	/** transform dp to pixel value */
	public static int dpToPx(float dp) {
		// The result is truncated: at density 1.5, 3 dp gives 4.5, returned as 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, metrics);
	}

}
