/*
 * First page of the filter-change flow, built on the android.app Fragment. It shows a swipeable
 * ViewFlow of four pictures with a circle indicator, a buy button and a Next button. Every action
 * reports to StatsReporter, using static state held on ColatoriumChangeActivity (entranceType,
 * returnedToStart, timestamp, changeFilterCount) plus the current device's id and version. Next
 * replaces this page with ColatoriumChangeStep2Fragment under the tag "two", which HomeKeyReceiver
 * later looks up. Return sets hasChangedFilter and goes back through the activity.
 */
package com.velberia.airpurifier.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.util.TaobaoLauncher;
import com.velberia.airpurifier.view.viewflow.CircleFlowIndicator;
import com.velberia.airpurifier.view.viewflow.OnPageChangedListener;
import com.velberia.airpurifier.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * 耗材更换的第一页
 */
public final class ColatoriumChangeStep1Fragment extends Fragment implements
		View.OnClickListener, OnPageChangedListener {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_colatorium_change_step_1,
				container, false);

		TextView titleView = (TextView) root.findViewById(R.id.textViewNavigationTitle);
		titleView.setText(R.string.title_change_colatorium);

		root.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		root.findViewById(R.id.buy_colatorium)
				.setOnClickListener(this);
		Button nextStep = (Button) root.findViewById(R.id.next_step);
		nextStep.setOnClickListener(this);

		ViewFlow viewFlow = (ViewFlow) root.findViewById(R.id.viewflow);
		// Drawable ids in display order. FilterTypeAdapter picks each caption by position, so
		// positions 0 to 3 here line up with its four change_filter_content strings.
		final List pics = new ArrayList();
		pics.add(R.drawable.air_pic_1);
		pics.add(R.drawable.air_pic_3);
		pics.add(R.drawable.air_pic_2);
		pics.add(R.drawable.air_pic_4);
		// This page's onPageScrollStarted and onPageChanged have empty bodies.
		viewFlow.setOnPageChangedListenr(this);
		viewFlow.setAdapter(new FilterTypeAdapter(pics, getActivity()));

		CircleFlowIndicator indic = (CircleFlowIndicator) root
				.findViewById(R.id.cfi_devices);
		viewFlow.setFlowIndicator(indic);

		// Cleared each time this page is created; the Return handlers set it to true.
		ColatoriumChangeActivity.hasChangedFilter = false;
		GalbemexDevice currentDevice = (GalbemexDevice) DeviceManager.getCurrentDevice();
		// Step 2's Return button sets returnedToStart to true. When that has happened, this page
		// sends a report as it is recreated.
		if (ColatoriumChangeActivity.returnedToStart) {
			StatsReporter.reportChangeFilter(3, 2, 1, ColatoriumChangeActivity.timestamp, currentDevice.getDeviceId(), String.valueOf(currentDevice.getVersion()), ColatoriumChangeActivity.changeFilterCount);
		}

		return root;
	}

	@Override
	public final void onClick(View v) {
		// Looked up on every click, because the stats calls below read its id and version.
		GalbemexDevice currentDevice = (GalbemexDevice) DeviceManager
				.getCurrentDevice();
		SettingsStore.getInstance();
		switch (v.getId()) {
		case R.id.FrameLayoutReturn:
			// Set to true before going back. Creating a step page or pressing the Home key sets it
			// back to false.
			ColatoriumChangeActivity.hasChangedFilter = true;
			getActivity().onBackPressed();
			break;
		case R.id.buy_colatorium:
			TaobaoLauncher.openMfreshShop(getActivity());
			// The first argument maps entranceType 1, 2, 3 and 9 to 1, 4, 5 and 9, or to 3 once
			// returnedToStart is set. Any other entranceType sends no report. Example:
			// entranceType 2 with no return gives reportChangeFilter(4, 2, 5, ...).
			if (ColatoriumChangeActivity.entranceType == 1) {
				StatsReporter.reportChangeFilter((ColatoriumChangeActivity.returnedToStart ? 3 : 1),
						2, 5, ColatoriumChangeActivity.timestamp, currentDevice.getDeviceId(),
						String.valueOf(currentDevice.getVersion()), ColatoriumChangeActivity.changeFilterCount);
			} else if (ColatoriumChangeActivity.entranceType == 2) {
				StatsReporter.reportChangeFilter((ColatoriumChangeActivity.returnedToStart ? 3 : 4),
						2, 5, ColatoriumChangeActivity.timestamp, currentDevice.getDeviceId(),
						String.valueOf(currentDevice.getVersion()), ColatoriumChangeActivity.changeFilterCount);
			} else if (ColatoriumChangeActivity.entranceType == 3) {
				StatsReporter.reportChangeFilter((ColatoriumChangeActivity.returnedToStart ? 3 : 5),
						2, 5, ColatoriumChangeActivity.timestamp, currentDevice.getDeviceId(),
						String.valueOf(currentDevice.getVersion()), ColatoriumChangeActivity.changeFilterCount);
			} else if (ColatoriumChangeActivity.entranceType == 9) {
				StatsReporter.reportChangeFilter((ColatoriumChangeActivity.returnedToStart ? 3 : 9),
						2, 5, ColatoriumChangeActivity.timestamp, currentDevice.getDeviceId(),
						String.valueOf(currentDevice.getVersion()), ColatoriumChangeActivity.changeFilterCount);
			}
			break;
		case R.id.next_step:
			// This replace is not added to the back stack.
			FragmentTransaction trans = getFragmentManager()
					.beginTransaction();
			ColatoriumChangeStep2Fragment colatoriumChangeFragmentStep2 = new ColatoriumChangeStep2Fragment();
			// Step 2 receives the same arguments Bundle.
			colatoriumChangeFragmentStep2.setArguments(getArguments());
			// HomeKeyReceiver checks for the tag "two" to tell that Step 2 is showing.
			trans.replace(R.id.container, colatoriumChangeFragmentStep2,
					"two").commit();
			// Uses the same entranceType mapping as the buy button, but with 2 as the third
			// argument instead of 5.
			if (ColatoriumChangeActivity.entranceType == 1) {
				StatsReporter.reportChangeFilter(
						(ColatoriumChangeActivity.returnedToStart ? 3 : 1), 2, 2, ColatoriumChangeActivity.timestamp,
						currentDevice.getDeviceId(),
						String.valueOf(currentDevice.getVersion()), ColatoriumChangeActivity.changeFilterCount);
			} else if (ColatoriumChangeActivity.entranceType == 2) {
				StatsReporter.reportChangeFilter(
						(ColatoriumChangeActivity.returnedToStart ? 3 : 4), 2, 2, ColatoriumChangeActivity.timestamp,
						currentDevice.getDeviceId(),
						String.valueOf(currentDevice.getVersion()), ColatoriumChangeActivity.changeFilterCount);
			} else if (ColatoriumChangeActivity.entranceType == 3) {
				StatsReporter.reportChangeFilter(
						(ColatoriumChangeActivity.returnedToStart ? 3 : 5), 2, 2, ColatoriumChangeActivity.timestamp,
						currentDevice.getDeviceId(),
						String.valueOf(currentDevice.getVersion()), ColatoriumChangeActivity.changeFilterCount);
			} else if (ColatoriumChangeActivity.entranceType == 9) {
				StatsReporter.reportChangeFilter(
						(ColatoriumChangeActivity.returnedToStart ? 3 : 9), 2, 2, ColatoriumChangeActivity.timestamp,
						currentDevice.getDeviceId(),
						String.valueOf(currentDevice.getVersion()), ColatoriumChangeActivity.changeFilterCount);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Empty; OnPageChangedListener requires it.
	 */
	@Override
	public final void onPageScrollStarted() {
	}

	@Override
	public final void onPageChanged(int position) {
	}
}
