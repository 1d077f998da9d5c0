/*
 * Shows the auto switches of the current device in a list backed by an AutoSwitchAdapter that
 * starts empty. Each resume hides the empty view, shows a progress dialog and runs a
 * GetScheduleRequest for the stored user and the current device. onSignal receives the outcome as
 * code 10023, with a "ret" value and a "data" array of JSON strings. On success the entries are
 * parsed, sorted, given to the adapter and stored through AirPurifierApp under
 * "currentAutoSwitchSetup". Code 10026 shows the dialog, and code 10025 with ret 0 runs the
 * schedule request again so the list reloads.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.galbemex.device.core.DeviceManager;
import com.galbemex.universal.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.adapter.AutoSwitchAdapter;
import com.velberia.airpurifier.adapter.AutoSwitchItem;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.GetScheduleRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.AppStatus;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalReceiver;
import com.xxx.framework.widget.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists auto switch items of the current device
 *
 */
public final class AutoSwitchListFragment extends BaseLoggingFragment implements
		SignalReceiver {
	private ListView listView;
	private ProgressDialog progressDialog;
	/**
	 * Package-visible so AutoSwitchItemClickListener can read the item at a tapped position.
	 */
	AutoSwitchAdapter adapter;
	/**
	 * Shown when a load fails or returns no items.
	 */
	private View emptyView;
	public AutoSwitchListListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auto_switch_list,
				container, false);

		listView = (ListView) view.findViewById(R.id.listAutoSwtichSetup);

		emptyView = view.findViewById(R.id.no_auto_switch);
		// The list starts empty. Rows appear only after a successful 10023 signal replaces the
		// adapter's items.
		List<AutoSwitchItem> autoSwtichSetups = new ArrayList<AutoSwitchItem>();

		adapter = new AutoSwitchAdapter(getActivity(), autoSwtichSetups);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AutoSwitchItemClickListener(this));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (listener != null) {
			listener.onListResumed();
		}

		// The empty view is hidden while loading, so an earlier empty state is not shown during
		// the new request.
		emptyView.setVisibility(View.GONE);
		showProgressDialog();
		// DeviceManager.getCurrentDevice() has to return a device here, because its id is read to
		// key the request together with the stored user id.
		AirPurifierService.runTask(new GetScheduleRequest(getActivity(),
				UserSettingsHolder.DEFAULT.getUserId(), DeviceManager
						.getCurrentDevice().getDeviceId()));
	}

	@Override
	public void onPause() {
		super.onPause();

		if (listener != null) {
			listener.onListPaused();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AppStatus.application.addListener(this);
	}

	@Override
	public void onDetach() {
		AppStatus.application.removeListener(this);
		super.onDetach();
	}

	@Override
	public void onSignal(Signal signal) {
		if (signal.code == 10023) {
			Bundle bundle = signal.message;
			int ret = bundle.getInt("ret");
			// On failure the empty view is shown and the adapter keeps whatever items it held
			// before.
			if (ret != 0) {
				emptyView.setVisibility(View.VISIBLE);
				dismissProgressDialog();
				ToastHelper.INSTANCE.makeText(getActivity(),
						"获取服务器定时开关信息失败", Toast.LENGTH_LONG).show();
			} else {
				// JSON data
				String[] data = bundle.getStringArray("data");
				List<AutoSwitchItem> autoSwitchList = new ArrayList<AutoSwitchItem>();
				// Each entry is parsed on its own. An entry with bad JSON or a missing id, did,
				// status, hour or weekday field is logged and dropped, while the other entries are
				// kept.
				for (int i = 0; i < data.length; i++) {
					try {
						JSONObject jsonObject = new JSONObject(data[i]);
						AutoSwitchItem item = new AutoSwitchItem(jsonObject
								.getInt("id"), jsonObject.getString("did"),
								jsonObject.getString("status"), jsonObject
										.getString("hour"), jsonObject
										.getString("weekday"));
						autoSwitchList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sorting uses AutoSwitchItem's natural order.
				Collections.sort(autoSwitchList);
				// The adapter's list is replaced rather than merged, so entries no longer returned
				// by the server disappear after a reload.
				adapter.items = autoSwitchList;
				adapter.notifyDataSetChanged();
				AirPurifierApp.put("currentAutoSwitchSetup", autoSwitchList);
				if (autoSwitchList.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				dismissProgressDialog();
			}
		}
		// This code only shows the dialog. The dialog stays up until a later 10023 signal, or a
		// failed 10025, dismisses it.
		if (signal.code == 10026) {
			showProgressDialog();
		}
		// 删除定时开关
		if (signal.code == 10025) {
			// A successful delete result does not edit the list locally. It reloads the list, and
			// the 10023 signal that follows closes the dialog.
			if (signal.message.getInt("ret") == 0) {
				AirPurifierService
						.runTask(new GetScheduleRequest(getActivity(),
								UserSettingsHolder.DEFAULT.getUserId(),
								DeviceManager.getCurrentDevice().getDeviceId()));
			} else {
				dismissProgressDialog();
				ToastHelper.INSTANCE.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Dismisses only while the dialog is showing and the activity is alive. If dismiss throws, the
	 * reference is cleared and the next showProgressDialog builds a new dialog.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()
				&& getActivity() != null && !getActivity().isFinishing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				progressDialog = null;
			}
		}
	}

	/**
	 * Creates the dialog once with the progress message, cancelable but not by touching outside
	 * it, and shows the same instance on later calls.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), "",
					getActivity().getResources().getString(
							R.string.msg_progress_dialog), true,
					true);
			progressDialog.setCanceledOnTouchOutside(false);
		} else {
			progressDialog.show();
		}
	}
}
