/*
 * Confirm handler for the FilterCompleteDialog that ChangeCompleteFragment opens. It loads the
 * device named by the fragment's "did" argument. An online device that is not ready only gets a
 * toast, and an online, unauthorized one opens the add-device screen. Otherwise it shows the
 * progress prompt, applies the "filterType" argument, resets the filter, clears the two alert
 * points and posts CompleteProgressRunnable for 3 seconds later.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.core.device.ColatoriumState;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.FilterAlertStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.view.dialog.DialogActionListener;
import com.xxx.framework.widget.ToastHelper;

final class ResetConfirmListener implements DialogActionListener {

	final ChangeCompleteFragment fragment;
	ResetConfirmListener(ChangeCompleteFragment changeCompleteFragment) {
		this.fragment = changeCompleteFragment;
	}

	@Override
	public final void onConfirm() {

		View promptLayout = fragment.contentView.findViewById(R.id.prompt_layout);
		View progressBar = fragment.contentView.findViewById(R.id.progress);
		TextView textView = (TextView) fragment.contentView.findViewById(R.id.txt_state);
		GalbemexDevice device = (GalbemexDevice) DeviceManager.getDevice(fragment.getArguments().getString("did"));
		if (device.isOnline() && device.isReady() == false) {
			ToastHelper.INSTANCE.makeText(fragment.getActivity(), fragment.getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
		} else if (device.isOnline() && device.isAuthorized() == false) {
			Intent intent = new Intent(fragment.getActivity(), ActivityAddDevice.class);
			intent.putExtra("AddDeviceUnAuth", true);
			intent.putExtra("setPasswd", true);
			fragment.startActivity(intent);
		} else {
			// the progress shows only for a reset that happens
			progressBar.setVisibility(View.VISIBLE);
			textView.setText(R.string.colatorium_reseting);
			promptLayout.setVisibility(View.VISIBLE);
			// getInt returns 0 when the key is absent, which takes the first branch.
			int i = fragment.getArguments().getInt("filterType");
			// Each branch ends in resetFilter; a chosen type becomes the device's filter type.
			if(i == 0) {//除雾阻菌滤网 完成时不手动设置
				if (ColatoriumState.WASHABLE.equals(device.filterType)) {
					ColatoriumState current = device.filterType;
					device.resetFilter();
				} else {
					ColatoriumState current = device.filterType;
					device.resetFilter();
				}
			} else if(ColatoriumState.WASHABLE.value == i) {
				// Chained assignment: filterType, filterState and state all receive the same
				// ColatoriumState from fromValue(i).
				device.filterType = device.filterState = device.state = ColatoriumState.fromValue(i);
				device.resetFilter();
			} else {
				device.filterType = device.filterState = device.state = ColatoriumState.fromValue(i);
				device.resetFilter();
			}
			// clear the filter alert points of this device
			FilterAlertStore alert = FilterAlertStore.get(device.getDeviceId());
			alert.clear("filter_alert_point_0");
			alert.clear("filter_alert_point_5");

			// Posted on contentView rather than on a handler; CompleteProgressRunnable checks
			// contentView before using it.
			fragment.contentView.postDelayed(new CompleteProgressRunnable(fragment), 3000);
		}
	}
}
