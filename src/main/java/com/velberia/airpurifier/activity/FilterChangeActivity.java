/*
 * Runs the filter-change flow for the device named by the did extra. The first step depends on the
 * filter state: a washable filter starts at a wash notice, and any other state starts at the type
 * chooser. Entrance type, start time and stored change count are kept in statics, which feed both
 * the back-press report and the home-key report of the nested receiver. Device signals are
 * filtered by did, and a code-2 error sends the user to set a password.
 */
package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.core.device.ColatoriumState;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.widget.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterChangeActivity extends AirpurifierBaseActivity{

	/**
	 * Static so the nested receiver and the back-press report can read the entry state; it is set
	 * only on a fresh onCreate.
	 */
	private static int changeFilterCount;

	private static int timestamp;
	
	private static boolean returnedToStart;
	
	private static int entranceType;

	/**
	 * Chooses the third back-press report value: 3 when true, 4 when false.
	 */
	static boolean filterChanged;
	
	Fragment defaultFragment;
	Fragment stepTwoFragment;
    Fragment stepThreeFragment;
    Fragment stepFourFragment;
    Fragment stepFiveFragment;
    Fragment stepSixFragment;
    private Fragment washableFragment;
    private Fragment washableSixteenFragment;
    Fragment washableFinalFragment;
	
	GalbemexDevice device;
    private SettingsStore settings;
	private Bundle arguments;
	
	private BroadcastReceiver closeDialogReceiver=new FilterCloseDialogReceiver(this);
	
	/**
	 * Every step fragment is built up front, and field names do not follow class names:
	 * stepTwoFragment holds FilterStepOneFragment, and stepFourFragment holds
	 * FilterStepTwoFragment.
	 */
	public FilterChangeActivity(){
		defaultFragment=new FilterTypeChooseFragment();
		stepTwoFragment=new FilterStepOneFragment();
		stepFourFragment=new FilterStepTwoFragment();
		stepThreeFragment=new FilterStepThreeFragment();
		stepFiveFragment=new FilterStepFourFragment();
		stepSixFragment=new ChangeCompleteFragment();
		
		washableFragment=new WashFilterNoticeFragment();
		washableSixteenFragment=new WashFilterStaticNoticeFragment();  //对sixteen的说明
		washableFinalFragment=new WashFilterStepThreeFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_colatorium_change);
		String did=getIntent().getStringExtra("did");
        // The device comes from the "did" extra, also when the activity is re-created; a missing
        // or unknown id leaves it null, and reading filterState would then throw.
        device = (GalbemexDevice) DeviceManager.getDevice(did);
		if (savedInstanceState == null) {
			arguments = getIntent().getExtras();
			// filterType starts at 0 and did is copied in; this same bundle is handed to every
			// fragment shown through showFragment.
			arguments.putInt("filterType", 0);
			arguments.putString("did", did);
			ColatoriumState status=device.filterState;
			// For a washable filter, model 16 gets the static notice variant and other models get
			// the regular wash notice.
			if(ColatoriumState.WASHABLE.equals(status)){
                if(device.filterModel==16){
                    showFragment(washableSixteenFragment);
                }else{
                    showFragment(washableFragment);
                }
			}else{
				showFragment(defaultFragment);
			}

			// Kept for the back-press reports of this session.
			entranceType = getIntent().getIntExtra("entrance_type", 1);
			
			settings = SettingsStore.getInstance();
			changeFilterCount = settings.getInt("change_filter_count");
			
			timestamp = (int)(System.currentTimeMillis()/1000);
			
			returnedToStart = false;
		}
	}


	private void showFragment(Fragment fragment) {
		fragment.setArguments(arguments);
        // Adds rather than replaces, through the support fragment manager, tagging each fragment
        // with its class name.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, fragment.getClass().getName()).commit();
	}


	
	@Override
	public void onBackPressed() {
		// super runs before the report. Entrance types 1, 2 and 3 give first values 1, 4 and 5, or
		// 3 when returnedToStart is set; any other type reports nothing.
		super.onBackPressed();
		
		if (entranceType == 1) {
			StatsReporter.reportChangeFilter(returnedToStart ? 3 : 1,
					2, !filterChanged ? 4 : 3,
                    timestamp, device.getDid(), String.valueOf(device.getModelCode()), changeFilterCount);
		} else if (entranceType == 2) {
			StatsReporter.reportChangeFilter(returnedToStart ? 3 : 4,
					2, !filterChanged ? 4 : 3,
                    timestamp, device.getDid(), String.valueOf(device.getModelCode()), changeFilterCount);
		} else if (entranceType == 3) {
			StatsReporter.reportChangeFilter(returnedToStart ? 3 : 5,
					2, !filterChanged ? 4 : 3,
                    timestamp, device.getDid(), String.valueOf(device.getModelCode()), changeFilterCount);
		}
	}
	
	@Override
	protected void onResume() {
		// Registered on each resume and removed on each pause, so registration stays paired with
		// the visible period.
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
		
		// Handled only for this screen's device. A nonzero ret with msg.code 2 marks the device
		// unauthorized and opens ActivityAddDevice to set a password; other codes toast msg.error.
		// Unparseable JSON is only printed.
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
						Intent intent = new Intent(FilterChangeActivity.this,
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

	/**
	 * Reports leaving the flow with the Home key, as HomeKeyReceiver does for
	 * ColatoriumChangeActivity.
	 */
	static final class FilterCloseDialogReceiver extends BroadcastReceiver {
		final FilterChangeActivity activity;

		FilterCloseDialogReceiver(FilterChangeActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only the home-key reason counts. The third value is always 4, and an entrance type
			// outside 1 to 3 maps to 0, which sends no report.
			if (!"homekey".equals(intent.getStringExtra("reason"))) {
				return;
			}
			int first = entranceType == 1 ? 1 : entranceType == 2 ? 4 : entranceType == 3 ? 5 : 0;
			if (first != 0) {
				StatsReporter.reportChangeFilter(returnedToStart ? 3 : first, 2, 4, timestamp,
						activity.device.getDid(), String.valueOf(activity.device.getModelCode()),
						changeFilterCount);
			}
		}
	}
}
