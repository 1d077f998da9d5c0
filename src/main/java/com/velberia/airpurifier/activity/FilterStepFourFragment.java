/*
 * Last common step of the filter-change walkthrough in FilterChangeActivity. It takes the filter
 * type from the fragment arguments, falling back to the device's live state type when the argument
 * is 0. It then marks the step indicator as complete: 5 of 5 for washable filters, otherwise 4 of
 * 4. Next pushes the activity's stepSixFragment, back off goes through the activity's back press,
 * and the return frame finishes the activity.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;

import com.galbemex.core.device.ColatoriumState;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public final class FilterStepFourFragment extends BaseFilterChangeFragment {

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_change_filter_step_four;
    }

    @Override
    protected final void initViews(final View parent) {
        int type = getArguments().getInt("filterType");
        // Bundle.getInt returns 0 when "filterType" is missing, so 0 means no type was passed and
        // the device state decides.
        if (type == 0) {
            type = ((FilterChangeActivity) getActivity()).device.state.type;
        }
        ShowStepsViewGroup stepPicLyt = (ShowStepsViewGroup) ViewUtils.findView(parent,
                R.id.step_pic_lyt);
        // For example, a washable type gives max 5 and current 5, while any other type gives max 4
        // and current 4.
        if (ColatoriumState.WASHABLE.type == type) {
            stepPicLyt.setMax(5);
            stepPicLyt.setCurrentStep(5);
        } else {
            stepPicLyt.setMax(4);
            stepPicLyt.setCurrentStep(4);
        }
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
                // The target fragment is held by the activity, so each step reuses the same
                // instance rather than creating one.
                addFragment(((FilterChangeActivity) getActivity()).stepSixFragment);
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
