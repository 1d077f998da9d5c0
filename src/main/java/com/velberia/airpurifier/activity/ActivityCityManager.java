/*
 * Shows a city-selection screen in either add or modify mode. onCreate sets the title from the
 * "isAddCity" extra, then adds a CitySelectFragment into the fragmentCitys container and attaches
 * a CityManagerListener to it. The fragment's arguments are the launching intent's extras with
 * "city_level" set to 0. The return button closes the screen.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.adddevice.CitySelectFragment;

/**
 * The Class ActivityCityManager.
 */
public class ActivityCityManager extends AirpurifierBaseActivity implements View.OnClickListener{
	
	FragmentManager fragmentManager;
	
	/** The navigation title. */
	private TextView navigationTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_city_manager);
		fragmentManager = getSupportFragmentManager();
		findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		navigationTitle = (TextView)findViewById(R.id.textViewNavigationTitle);
		// A launch without this extra counts as add mode; callers pass false to get the "modify
		// city" title.
		boolean isAddCity = getIntent().getBooleanExtra("isAddCity", true);
		int res = isAddCity ? R.string.txt_add_city : R.string.txt_modify_city;
		navigationTitle.setText(res);

		CitySelectFragment cityFragment = new CitySelectFragment();
		Bundle bundle = this.getIntent().getExtras();
		// getExtras() returns null when the intent carries no extras, so an empty bundle is used
		// in that case.
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putInt("city_level", 0);
		cityFragment.setArguments(bundle);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragmentCitys, cityFragment);
		transaction.commit();
		// commit() only schedules the transaction, so the listener is set before the fragment's
		// lifecycle callbacks run.
		cityFragment.listener = new CityManagerListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FrameLayoutReturn:
			finish();
			break;
		default:
			break;
		}
	}
}
