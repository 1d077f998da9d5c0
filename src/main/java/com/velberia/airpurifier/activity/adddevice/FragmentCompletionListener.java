package com.velberia.airpurifier.activity.adddevice;

/**
 * Fragment listener with an additional finish callback
 */
public interface FragmentCompletionListener extends FragmentListener {
	/**
	 * Called when the fragment has finished
	 */
	void onFinished();
}
