/*
 * Hosts the auto-switch list fragment under a navigation bar with an add button, wiring up
 * listener objects that receive this activity. The fragment is created on the first start and
 * reused after recreation. onSignal counts the entries of a successful signal 10023.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchListFragment;
import com.xxx.framework.signal.Signal;

public class ActivitySetDeviceAutoSwitch extends AirpurifierBaseActivity implements
		View.OnClickListener {

	android.support.v4.app.FragmentManager fragmentManager;
	TextView titleText;
	ImageButton addButton;
	
	
	/**
	 * Set from the length of the data array in a successful 10023 signal; 0 until then.
	 */
	int selectedCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_set_device_auto_switch);
		fragmentManager = getSupportFragmentManager();
		
		findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		// 导航栏标题
		titleText = (TextView) findViewById(R.id.textViewNavigationTitle);
		addButton = (ImageButton) findViewById(R.id.btnAdd);
		addButton.setOnClickListener(new AutoSwitchAddClickListener(this));
		
		// After recreation the fragment manager restores the fragment, so only the listener is
		// attached again, because its plain field is not restored with the fragment.
		AutoSwitchListFragment f = (AutoSwitchListFragment) fragmentManager
				.findFragmentById(R.id.fragmentContents);
		if (f == null) {
			f = new AutoSwitchListFragment();
			f.listener = new AutoSwitchSetListener(this);
			android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.fragmentContents, f);
			transaction.commit();
		} else {
			f.listener = new AutoSwitchSetListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FrameLayoutReturn:
			super.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onSignal(Signal signal) {
		// The base handling runs before the code-specific case.
		super.onSignal(signal);
		switch (signal.code) {
			case 10023:
				Bundle data = signal.message;
				int ret = data.getInt("ret");
				// Only ret 0 updates the count; any other value leaves it as it was.
				if (ret == 0) {
					String[] times = data.getStringArray("data");
					selectedCount = times.length;
				}
				break;
				
			default:
				break;
		}
	}

}
