/*
 * Hosts a filter-change flow made of fragments tagged "one" and "two" in a single container. A
 * fresh start records the entrance type, the start time and the stored change count in static
 * fields, and sends an entry report. Back from step "two" returns to a new step one; back from
 * elsewhere leaves the screen, and both send a report built from those statics. While resumed, the
 * screen listens for system-dialog closing through HomeKeyReceiver. Device signals are filtered by
 * device id, and a code-2 error sends the user to set a password.
 */
package com.velberia.airpurifier.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.widget.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ColatoriumChangeActivity extends AirpurifierBaseActivity {
	
	/**
	 * Holds the intent extras from a fresh start and passes them to each step-one fragment; it is
	 * only set when savedInstanceState is null.
	 */
	private Bundle arguments;
	
	private SettingsStore settings;
	
	/**
	 * Static so the entry values stay readable for the later reports; they are reset only by a
	 * fresh onCreate.
	 */
	static int changeFilterCount;
	
	/**
	 * Entry time in whole seconds since the epoch, cast to int.
	 */
	static int timestamp;

	GalbemexDevice device;
	
	/**
	 * Set when the user backs from step "two" to step "one"; it turns the first value of later
	 * back reports into 3.
	 */
	static boolean returnedToStart;

    private BroadcastReceiver closeDialogReceiver=new HomeKeyReceiver(this);
    
    static int entranceType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_colatorium_change);

		device = (GalbemexDevice) DeviceManager.getCurrentDevice();
		// With no current device the screen closes at once, before any fragment is added or report
		// sent.
		if (device == null) {
			finish();
			return;
		}
		// Only a fresh start adds the fragment and records entry state; after re-creation the
		// restored fragments and the existing static values carry on.
		if (savedInstanceState == null) {
			arguments = getIntent().getExtras();
			Fragment fragment = new ColatoriumChangeStep1Fragment();
			fragment.setArguments(arguments);
			getFragmentManager().beginTransaction()
					.add(R.id.container, fragment, "one").commit();
			
			int entrance_type = getIntent().getIntExtra("entrance_type", -1);
			
			settings = SettingsStore.getInstance();
			changeFilterCount = settings.getInt("change_filter_count");
			
			timestamp = (int)(System.currentTimeMillis()/1000);
			
			returnedToStart = false;
			
			// Entrance types 1, 2, 3 and 9 map to first report values 1, 4, 5 and 9. Any other
			// type, including the default -1, sends no report and saves nothing.
			if (entrance_type == 1) {
				StatsReporter.reportChangeFilter(1,
						2,
						1, timestamp, device.getDid(), 
						String.valueOf(device.getModelCode()), changeFilterCount);
				// Writes the count just read back through saveChangeFilterCount.
				settings.saveChangeFilterCount(settings.getInt("change_filter_count"));
			} else if (entrance_type == 2) {
				StatsReporter.reportChangeFilter(4,
						2,
						1, timestamp, device.getDid(), 
						String.valueOf(device.getModelCode()), changeFilterCount);
				settings.saveChangeFilterCount(settings.getInt("change_filter_count"));
			} else if (entrance_type == 3) {
				StatsReporter.reportChangeFilter(5,
						2,
						1, timestamp, device.getDid(), 
						String.valueOf(device.getModelCode()), changeFilterCount);
				settings.saveChangeFilterCount(settings.getInt("change_filter_count"));
			}
			else if (entrance_type == 9) {
				StatsReporter.reportChangeFilter(9,
						2,
						1, timestamp, device.getDid(), 
						String.valueOf(device.getModelCode()), changeFilterCount);
				settings.saveChangeFilterCount(settings.getInt("change_filter_count"));
			}
			
			ColatoriumChangeActivity.entranceType = entrance_type;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false leaves this screen without an options menu.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Chooses the third report value: 3 when true, 4 when false. Nothing in this class assigns it.
	 */
	static boolean hasChangedFilter;
	
	@Override
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		// Back from step "two" swaps in a new step-one fragment instead of leaving, and reports
		// first value 3 with second value 3.
		if (fm.findFragmentByTag("two") != null) {
			returnedToStart = true;
			Fragment fragment = new ColatoriumChangeStep1Fragment();
			fragment.setArguments(arguments);
			fm.beginTransaction().replace(R.id.container, fragment, "one")
					.commit();
			
			StatsReporter.reportChangeFilter(3, 
					3,
					hasChangedFilter ? 3 : 4,
					ColatoriumChangeActivity.timestamp, device.getDid(), String.valueOf(device.getModelCode()), ColatoriumChangeActivity.changeFilterCount);
		} else {
			// Back from any other state leaves via super and reports second value 2. The first
			// value is 3 after a return to start, or else the entry value: entrance 2 without a
			// return gives 4.
			super.onBackPressed();
			if (entranceType == 1) {
				StatsReporter.reportChangeFilter(returnedToStart ? 3 : 1,
						2, hasChangedFilter ? 3 : 4,
						ColatoriumChangeActivity.timestamp, device.getDid(), String.valueOf(device.getModelCode()), ColatoriumChangeActivity.changeFilterCount);
			} else if (entranceType == 2) {
				StatsReporter.reportChangeFilter(returnedToStart ? 3 : 4,
						2, hasChangedFilter ? 3 : 4,
						ColatoriumChangeActivity.timestamp, device.getDid(), String.valueOf(device.getModelCode()), ColatoriumChangeActivity.changeFilterCount);
			} else if (entranceType == 3) {
				StatsReporter.reportChangeFilter(returnedToStart ? 3 : 5,
						2, hasChangedFilter ? 3 : 4,
						ColatoriumChangeActivity.timestamp, device.getDid(), String.valueOf(device.getModelCode()), ColatoriumChangeActivity.changeFilterCount);
			} else if (entranceType == 9) {
				StatsReporter.reportChangeFilter(returnedToStart ? 3 : 9,
						2, hasChangedFilter ? 3 : 4,
						ColatoriumChangeActivity.timestamp, device.getDid(), String.valueOf(device.getModelCode()), ColatoriumChangeActivity.changeFilterCount);
			}
		}
	}

	@Override
	protected void onResume() {
		// Registered on each resume and removed on each pause, so the receiver is active only
		// while the screen is in front and the calls stay paired.
		registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(closeDialogReceiver);
		super.onPause();
	}

	@Override
	public final void onSignal(Signal signal) {
		super.onSignal(signal);
		if (3 == signal.code) {
			String did = signal.message.getString("did");
			if (TextUtils.isEmpty(did)) {
				return;
			}
			if (!did.equals(device.getDid())) {
				return;
			}
		}
		
		// Only responses for this screen's device are handled. The response field is JSON, and a
		// nonzero ret carries msg.error and msg.code. Code 2 marks the device unauthorized, flags
		// it as needing a password, and opens ActivityAddDevice to set one; any other code toasts
		// the error. Unparseable JSON is only printed.
		if (10017 == signal.code) {
			String did = signal.message.getString("did");
			if (TextUtils.isEmpty(did)) {
				return;
			}
			if (!did.equals(device.getDid())) {
				return;
			}
			String error_response = signal.message.getString("response");
			try {
				JSONObject object = new JSONObject(error_response);
				int ret = object.getInt("ret");
				if (ret != 0) {
					JSONObject result = object.getJSONObject("msg");
					String error = result.getString("error");
					int code=result.getInt("code");
					if(code==2){
						DeviceManager.markUnauthorized(device);
						device.setNeedPassword(true);
						Intent intent = new Intent(ColatoriumChangeActivity.this,
								ActivityAddDevice.class);
						intent.putExtra("AddDeviceUnAuth", true);
						intent.putExtra("setPasswd", true);
						startActivity(intent);
					}else{
						ToastHelper.INSTANCE.makeText(this, error, Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
     }



	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
