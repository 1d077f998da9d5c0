/*
 * Forwards the build's DEBUG constant, so the answer is fixed for the whole build.
 */
package com.galbemex.common.util;

import com.cm.config.BuildFlags;

public final class DebugConfig {
	public static boolean isDebug() {
		return BuildFlags.DEBUG;
	}
}
