/*
 * Last step of the Step 2 reset. ResetProgressRunnable posts it one second after the success text
 * appears, and it finishes the activity if the fragment still has one.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;

final class ResetFinishRunnable implements Runnable {
	final ResetProgressRunnable task;

	ResetFinishRunnable(ResetProgressRunnable resetProgressRunnable) {
		this.task = resetProgressRunnable;
	}
	@Override
	public final void run() {
		Activity activity = task.fragment.getActivity();
		if (activity != null) {
			activity.finish();
		}
	}
}
