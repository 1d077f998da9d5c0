/*
 * Filter-type page of the filter-change flow in FilterChangeActivity. It shows three filter types,
 * each with a selection-box image. onResume loads the device named by the "did" argument and
 * preselects its current filterType, and tapping a type changes the selection. Next writes the
 * chosen value into the shared arguments as "filterType" and then adds the activity's
 * stepTwoFragment. Return sets FilterChangeActivity.filterChanged and finishes the activity.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.core.device.ColatoriumState;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ViewUtils;

public final class FilterTypeChooseFragment extends BaseFilterChangeFragment {

	/**
	 * Set only when selectFilterType matches one of the three types; Next reads its value.
	 */
	private ColatoriumState selectedFilterType;
	private ImageView hazeSelectionBox;
	private ImageView formaldehydeSelectionBox;
	private ImageView waterSelectionBox;

	@Override
	protected final int getLayoutResId() {
		return R.layout.fragment_change_filter_choose_filter_type;
	}

	@Override
	protected final void initViews(View rootView) {
		ViewUtils.findView(rootView, R.id.haze_filter_lyt).setOnClickListener(this);
		ViewUtils.findView(rootView, R.id.formaldehyde_filter_lyt).setOnClickListener(this);
		ViewUtils.findView(rootView, R.id.water_filter_lyt).setOnClickListener(this);
		((Button) ViewUtils.findView(rootView, R.id.next_step)).setOnClickListener(this);
		rootView.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

		hazeSelectionBox = (ImageView) ViewUtils.findView(rootView, R.id.haze_filter_selection_box);
		formaldehydeSelectionBox = (ImageView) ViewUtils.findView(rootView, R.id.formaldehyde_filter_selection_box);
		waterSelectionBox = (ImageView) ViewUtils.findView(rootView, R.id.water_filter_selection_box);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this page from the back stack resets the
		// selection to the device's stored type.
		GalbemexDevice currentDevice = (GalbemexDevice)DeviceManager.getDevice(getArguments().getString("did"));
		int type = currentDevice.filterType.value;
		selectFilterType(type);
	}

	/**
	 * Compares the int with the three ColatoriumState values and updates all three boxes, so only
	 * the matching one shows filter_type_sel. A value that matches none leaves the boxes and
	 * selectedFilterType unchanged.
	 */
	private void selectFilterType(int type) {
		if (type == ColatoriumState.NORMAL.value) {
			setSelected(hazeSelectionBox, true);
			setSelected(formaldehydeSelectionBox, false);
			setSelected(waterSelectionBox, false);
			selectedFilterType = ColatoriumState.NORMAL;
		} else if (type == ColatoriumState.FORMALDEHYDE.value) {
			setSelected(hazeSelectionBox, false);
			setSelected(formaldehydeSelectionBox, true);
			setSelected(waterSelectionBox, false);
			selectedFilterType = ColatoriumState.FORMALDEHYDE;
		} else if (type == ColatoriumState.WASHABLE.value) {
			setSelected(hazeSelectionBox, false);
			setSelected(formaldehydeSelectionBox, false);
			setSelected(waterSelectionBox, true);
			selectedFilterType = ColatoriumState.WASHABLE;
		}
	}

	@Override
	public final void onItemClicked(int id) {
		switch (id) {
		case R.id.haze_filter_lyt:
			selectFilterType(ColatoriumState.NORMAL.value);
			break;
		case R.id.formaldehyde_filter_lyt:
			selectFilterType(ColatoriumState.FORMALDEHYDE.value);
			break;
		case R.id.water_filter_lyt:
			selectFilterType(ColatoriumState.WASHABLE.value);
			break;
		case R.id.FrameLayoutReturn:
			FilterChangeActivity.filterChanged = true;
			getActivity().finish();
			break;
		case R.id.next_step:
			// Goes into the Bundle that addFragment passes forward. ResetConfirmListener later
			// reads "filterType" from the fragment's arguments.
			getArguments().putInt("filterType", this.selectedFilterType.value);
			addFragment(((FilterChangeActivity)getActivity()).stepTwoFragment);
			break;
		default:
			break;
		}
	}

	private static void setSelected(ImageView view, boolean selected) {
		if (selected) {
			view.setImageResource(R.drawable.filter_type_sel);
		} else {
			view.setImageResource(R.drawable.filter_type_unsel);
		}
	}
}
