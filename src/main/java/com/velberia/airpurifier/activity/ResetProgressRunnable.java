/*
 * ColatoriumChangeStep2Fragment posts this 3 seconds after a reset starts. It replaces the
 * progress bar with the success text, then posts ResetFinishRunnable on rootView to finish the
 * activity one second later.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.TextView;

import com.galbemex.universal.R;

final class ResetProgressRunnable implements Runnable {
	final ColatoriumChangeStep2Fragment fragment;

	ResetProgressRunnable(ColatoriumChangeStep2Fragment colatoriumChangeStep2Fragment) {
		this.fragment = colatoriumChangeStep2Fragment;
	}

	@Override
	public final void run() {
		if (fragment.rootView != null) {
			View progressBar = fragment.rootView.findViewById(R.id.progress);
			TextView textView = (TextView) fragment.rootView.findViewById(R.id.txt_state);
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.colatorium_change_success);
			fragment.rootView.postDelayed(new ResetFinishRunnable(this), 1000);
		}
	}
}
