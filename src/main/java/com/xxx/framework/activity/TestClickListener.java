/*
 * Click handler for the test button that keeps its TestActivity; onClick does nothing.
 */
package com.xxx.framework.activity;

import android.view.View;

final class TestClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	TestClickListener(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
	}
}
