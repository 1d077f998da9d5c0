package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

/**
 * Callback interface used for fragment results
 */
public interface ResultCallback {
	/**
	 * Called with a result
	 * @param result result bundle
	 */
	void onResult(Bundle result);
}
