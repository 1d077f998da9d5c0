/*
 * Second step of the filter-change walkthrough in FilterChangeActivity, and the point where the
 * flow branches. It sets the indicator to step 2, out of 5 for washable filters and 4 otherwise.
 * On next, it resolves the filter type again and goes to washableFinalFragment for washable
 * filters or stepThreeFragment for the rest. Back off uses the activity's back press, and the
 * return frame finishes the activity.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;

import com.galbemex.core.device.ColatoriumState;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

/**
 * 滤网维护步骤二
 */

public final class FilterStepTwoFragment extends BaseFilterChangeFragment {

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_change_filter_step_two;
    }

    @Override
    protected final void initViews(final View parent) {
        int tempType = getArguments().getInt("filterType");
        // When "filterType" is absent, getInt gives 0 and the live device type is used instead.
        if (tempType == 0) {
            tempType = ((FilterChangeActivity) getActivity()).device.state.type;
        }
        ShowStepsViewGroup stepPicLyt = (ShowStepsViewGroup) ViewUtils.findView(parent,
                R.id.step_pic_lyt);
        if (ColatoriumState.WASHABLE.type == tempType) {
            stepPicLyt.setMax(5);
        } else {
            stepPicLyt.setMax(4);
        }
        // Step 2 applies to both filter types; only the maximum depends on the type.
        stepPicLyt.setCurrentStep(2);
        parent.findViewById(R.id.FrameLayoutReturn)
                .setOnClickListener(this);
        Button btn_next_setp = (Button) parent
                .findViewById(R.id.next_step);
        btn_next_setp.setOnClickListener(this);
        Button backOffBtn = (Button) ViewUtils.findView(parent,
                R.id.back_off);
        backOffBtn.setOnClickListener(this);
    }

    @Override
    public final void onItemClicked(final int id) {
        switch (id) {
            case R.id.next_step:
                // The type is resolved again at click time, so a change in device state after
                // initViews can change which branch is taken.
                int tmpType = getArguments().getInt("filterType");
                if (tmpType == 0) {
                    tmpType = ((FilterChangeActivity) getActivity()).device.state.type;
                }
                // Example: a washable type leads to washableFinalFragment, and any other type
                // continues to stepThreeFragment.
                if (ColatoriumState.WASHABLE.type == tmpType) {
                    addFragment(((FilterChangeActivity) getActivity()).washableFinalFragment);
                } else {
                    addFragment(((FilterChangeActivity) getActivity()).stepThreeFragment);
                }
                break;
            case R.id.back_off:
                getActivity().onBackPressed();
                break;
            case R.id.FrameLayoutReturn:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
