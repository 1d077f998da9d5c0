/*
 * Screen that inflates layout_activity_test and attaches a TestClickListener to test_button;
 * super.onCreate runs first, before the layout is set.
 */
package com.xxx.framework.activity;

import android.os.Bundle;

import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.AirpurifierBaseActivity;

public class TestActivity extends AirpurifierBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_test);
		findViewById(R.id.test_button).setOnClickListener(
				new TestClickListener(this));
	}
}
