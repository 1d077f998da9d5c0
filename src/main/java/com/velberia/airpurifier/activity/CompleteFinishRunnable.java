/*
 * Last step after a reset confirmed on ChangeCompleteFragment. CompleteProgressRunnable posts it
 * one second after the success text appears, and it finishes the fragment's activity.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;

final class CompleteFinishRunnable implements Runnable {
	final CompleteProgressRunnable task;

	CompleteFinishRunnable(
			CompleteProgressRunnable completeProgressRunnable) {
		this.task = completeProgressRunnable;
	}

	@Override
	public final void run() {
		// Finishing is skipped when getActivity() is null.
		Activity activity = task.fragment.getActivity();
		if (activity != null) {
			activity.finish();
		}
	}
}
