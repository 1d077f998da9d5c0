/*
 * Second filter-change page. Next resets the current device's filter, clears its two alert points
 * and shows a progress prompt. Three seconds later ResetProgressRunnable, run from this page's
 * handler, shows success and finishes the activity one second after that. Return swaps Step 1 back
 * in and sets returnedToStart. Creating the page, and each Next or Return tap, reports to
 * StatsReporter.
 */
package com.velberia.airpurifier.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.core.device.ColatoriumState;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.FilterAlertStore;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.xxx.framework.widget.ToastHelper;

/**
 * 耗材更换第二页
 */
public final class ColatoriumChangeStep2Fragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Package-visible so that ResetProgressRunnable can find the progress views in it.
	 */
	View rootView;
	/**
	 * The only thing posted to this handler is the 3-second ResetProgressRunnable.
	 */
	private Handler handler = new Handler();

	@Override
	public final void onDestroyView() {
		// Drops a pending ResetProgressRunnable so it does not run after the view is torn down.
		// The 1-second finish step is posted on rootView, not on this handler.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_colatorium_change_step_2,
				container, false);
		TextView v = (TextView) rootView.findViewById(R.id.textViewNavigationTitle);
		v.setText(R.string.title_change_colatorium);

		rootView.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

		Button nextStepButton = (Button) rootView.findViewById(R.id.next_step);
		nextStepButton.setOnClickListener(this);

		View promptLayout = rootView.findViewById(R.id.prompt_layout);
		promptLayout.setVisibility(View.GONE);

		// Cleared each time this page is created; Return sets it back to true.
		ColatoriumChangeActivity.hasChangedFilter = false;
		GalbemexDevice currentDevice = (GalbemexDevice) DeviceManager
				.getCurrentDevice();
		StatsReporter.reportChangeFilter(2, 3, 1, ColatoriumChangeActivity.timestamp,
				currentDevice.getDeviceId(), String.valueOf(currentDevice.getVersion()),
				ColatoriumChangeActivity.changeFilterCount);

		return rootView;
	}

	@Override
	public final void onClick(View v) {
		GalbemexDevice currentDevice = (GalbemexDevice) DeviceManager
				.getCurrentDevice();
		SettingsStore.getInstance();
		switch (v.getId()) {
		case R.id.FrameLayoutReturn:
			// Not added to the back stack. Step 1 is built fresh, with the same arguments and the
			// tag "one".
			FragmentTransaction trans = getFragmentManager()
					.beginTransaction();
			ColatoriumChangeStep1Fragment colatoriumChangeFragmentStep1 = new ColatoriumChangeStep1Fragment();
			colatoriumChangeFragmentStep1.setArguments(getArguments());
			trans.replace(R.id.container, colatoriumChangeFragmentStep1,
					"one").commit();
			// Step 1 reads this in onCreateView, which runs after commit() has been processed, so
			// setting it after the commit still takes effect.
			ColatoriumChangeActivity.returnedToStart = true;
			ColatoriumChangeActivity.hasChangedFilter = true;
			StatsReporter.reportChangeFilter(2, 3, 3, ColatoriumChangeActivity.timestamp,
					currentDevice.getDeviceId(), String.valueOf(currentDevice.getVersion()),
					ColatoriumChangeActivity.changeFilterCount);
			break;
		case R.id.next_step:
			View promptLayout = getView().findViewById(R.id.prompt_layout);
			View progressBar = getView().findViewById(R.id.progress);
			TextView textView = (TextView) getView().findViewById(R.id.txt_state);

			GalbemexDevice device = (GalbemexDevice) DeviceManager.getCurrentDevice();
			// An online device that is not ready only shows a toast, and the prompt stays as it
			// was.
			if (device.isOnline() && device.isReady() == false) {
				ToastHelper.INSTANCE.makeText(getActivity(), getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
			} else if (device.isOnline() && device.isReady() && device.isAuthorized() == false) {
				DeviceManager.markUnauthorized(device);
				Intent intent = new Intent(getActivity(),
						ActivityAddDevice.class);
				intent.putExtra("AddDeviceUnAuth", true);
				intent.putExtra("setPasswd", true);
				startActivity(intent);
			} else {
				// Reached by an offline device, or by one that is online, ready and authorized;
				// resetFilter is called in both cases.
				progressBar.setVisibility(View.VISIBLE);
				textView.setText(R.string.colatorium_reseting);
				promptLayout.setVisibility(View.VISIBLE);
				ColatoriumState type = ColatoriumState.NORMAL;
				device.resetFilter();

				// clear the filter alert points of this device
				FilterAlertStore alert = FilterAlertStore.get(device.getDeviceId());
				alert.clear("filter_alert_point_0");
				alert.clear("filter_alert_point_5");

				// After 3000 ms ResetProgressRunnable shows success, then the activity finishes
				// 1000 ms later, about 4 seconds from the tap.
				handler.postDelayed(new ResetProgressRunnable(this), 3000);
			}
			// Sent on every Next tap, whichever branch ran.
			StatsReporter.reportChangeFilter(2, 3, 2, ColatoriumChangeActivity.timestamp,
					currentDevice.getDeviceId(), String.valueOf(currentDevice.getVersion()),
					ColatoriumChangeActivity.changeFilterCount);
			break;
		default:
			break;
		}
	}
}
