/*
 * Runs 3 seconds after ResetConfirmListener starts a reset. It hides the progress bar, shows the
 * success text in ChangeCompleteFragment's contentView and posts CompleteFinishRunnable to close
 * the activity.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.TextView;

import com.galbemex.universal.R;

final class CompleteProgressRunnable implements Runnable {
	final ChangeCompleteFragment fragment;

	CompleteProgressRunnable(ChangeCompleteFragment changeCompleteFragment) {
		this.fragment = changeCompleteFragment;
	}

	@Override
	public final void run() {
		// When contentView is null nothing happens, so CompleteFinishRunnable is never posted and
		// the activity is not finished from here.
		if (fragment.contentView != null) {
			View progressBar = fragment.contentView.findViewById(R.id.progress);
			TextView textView = (TextView) fragment.contentView.findViewById(R.id.txt_state);
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.colatorium_change_success);
			// leave the prompt message for 1 sec
			fragment.contentView.postDelayed(new CompleteFinishRunnable(this), 1000);
		}
	}
}
