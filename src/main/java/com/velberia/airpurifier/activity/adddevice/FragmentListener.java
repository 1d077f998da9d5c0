package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

/**
 * Listener interface for fragment results
 */
public interface FragmentListener {
	/**
	 * Called by a fragment when a step has completed successfully
	 *
	 * @param b optional bundle of information specific to the fragment
	 */
	void onSuccess(Bundle b);

	/**
	 * Called when the operation is cancelled
	 *
	 * @param b optional bundle of information specific to the fragment
	 */
	void onCancel(Bundle b);

	/**
	 * Called when the operation fails
	 *
	 * @param b optional bundle of information specific to the fragment
	 */
	void onFailure(Bundle b);
}
