/*
 * Lets the user rename the current device. The text field starts with the device's name selected,
 * and the confirm button validates the input, shows a progress dialog and sends the new name to
 * the server. An empty name only shows a toast, and an unchanged name reports success at once. Any
 * other name goes out as a RenameDeviceRequest or an AddDeviceRequest, chosen by the device's pid;
 * both carry a RenameCallback that finishes the work. The return button reports onCancel to the
 * listener.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.universal.R;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.AddDeviceRequest;
import com.velberia.airpurifier.net.device.RenameDeviceRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.widget.ToastHelper;
import com.xxx.framework.util.KeyboardUtil;

/**
 * Fragment for renaming devices
 *
 */
public final class DeviceRenameFragment extends BaseLoggingFragment implements
		View.OnClickListener {
	private TextView titleView;
	private EditText nameInput;
	/**
	 * Shared with RenameCallback and RenameFailedTask, which dismiss it when the request finishes.
	 */
	protected ProgressDialog progressDialog;
	/**
	 * RenameCallback posts its failure handling through this button's post(), which runs it on the
	 * UI thread.
	 */
	Button confirmButton;
	public FragmentListener listener;
	/**
	 * The device captured when the view is created. RenameCallback later renames this same object.
	 */
	GalbemexDevice device;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_change_name,
				container, false);

		// The current device must be a GalbemexDevice, or this cast throws.
		device = (GalbemexDevice) DeviceManager.getCurrentDevice();

		titleView = (TextView) view.findViewById(R.id.textViewNavigationTitle);
		titleView.setText(R.string.title_device_change_name);

		confirmButton = (Button) view.findViewById(R.id.btnAddUnauth);
		nameInput = (EditText) view.findViewById(R.id.txtDevName);
		nameInput.setText(device.info.name);
		// Selecting all of the text lets typing replace the old name in one step.
		nameInput.selectAll();

		view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnAddUnauth) {
			// 隐藏键盘
			KeyboardUtil.hideKeyboard(getActivity(), nameInput);
			final String newName = nameInput.getText().toString();
			// Only an empty string is rejected here. A name made of spaces passes this check.
			if (TextUtils.isEmpty(newName)) {
				ToastHelper.INSTANCE.makeText(getActivity(), "请输入设备名称！",
						Toast.LENGTH_LONG).show();
			} else {
				// The dialog is created once and reused. Later taps call show() on the same
				// instance.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(getActivity(), "",
	                        getActivity().getResources().getString(R.string.msg_progress_dialog), true,
	                        true);
					progressDialog.setCanceledOnTouchOutside(false);
                } 
				progressDialog.show();
				
				
				// An unchanged name counts as success without a request; the dialog just shown
				// closes again.
				if (newName.equals(device.info.name)) {
					progressDialog.dismiss();
					if (listener != null) {
						listener.onSuccess(null);
					}
				} else {
					RenameCallback callback = new RenameCallback(this, newName);
					// Devices with these two pid values use the rename request. Every other pid
					// sends an add-device request that carries the new name.
					if (device.getPid() == 2000000001
							|| device.getPid() == 2000000002) {
						AirPurifierService
								.runTask(new RenameDeviceRequest(
										callback,
										getActivity(),
										UserSettingsHolder.DEFAULT.getUserId(),
										device.getDeviceId(),
										UserSettingsHolder.DEFAULT
												.getSessionToken(),
										device.info.password, newName, "",
										String.valueOf(device.getPid())));
					} else {
						AirPurifierService.runTask(new AddDeviceRequest(callback,
								getActivity(), UserSettingsHolder.DEFAULT
										.getUserId(), device.getDeviceId(),
								UserSettingsHolder.DEFAULT.getSessionToken(),
								device.info.password, newName, "",
								String.valueOf(device.getPid())));
					}
				}
			}
		} else if (view.getId() == R.id.FrameLayoutReturn) {
			if (listener != null) {
				// Return reports a cancel with no bundle, even if a request is still running.
				listener.onCancel(null);
			}
		}
	}
}
