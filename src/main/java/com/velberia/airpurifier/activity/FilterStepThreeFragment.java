/*
 * Third step of the filter-change walkthrough in FilterChangeActivity. The filter type comes from
 * the arguments, or from the device state when the argument is 0. It decides the indicator
 * position: step 4 of 5 for washable filters, step 3 of 4 otherwise. Next pushes stepFiveFragment,
 * back off uses the activity's back press, and the return frame finishes the activity.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;

import com.galbemex.core.device.ColatoriumState;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public final class FilterStepThreeFragment extends BaseFilterChangeFragment {

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_change_filter_step_three;
    }

    @Override
    protected final void initViews(final View parent) {
        int tempType = getArguments().getInt("filterType");
        // The argument 0 is treated as "not given", since getInt returns 0 for a missing key.
        if (tempType == 0) {
            tempType = ((FilterChangeActivity) getActivity()).device.state.type;
        }
        ShowStepsViewGroup stepPicLyt = (ShowStepsViewGroup) ViewUtils.findView(parent,
                R.id.step_pic_lyt);
        // The washable path has one extra step, which shifts this screen from position 3 to 4; for
        // example, washable shows 4/5 and other types show 3/4.
        if (ColatoriumState.WASHABLE.type == tempType) {
            stepPicLyt.setMax(5);
            stepPicLyt.setCurrentStep(4);
        } else {
            stepPicLyt.setMax(4);
            stepPicLyt.setCurrentStep(3);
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
                addFragment(((FilterChangeActivity) getActivity()).stepFiveFragment);
                break;
            case R.id.back_off:
                // Back off pops through the activity's own back handling instead of naming a
                // previous fragment.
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
