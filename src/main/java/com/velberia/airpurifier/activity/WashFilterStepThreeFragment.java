/*
 * Wash step three of the filter-change walkthrough in FilterChangeActivity. It compares the
 * device's state object itself with WASHABLE instead of reading a filterType argument. A washable
 * device shows step 3 of 5; otherwise the maximum is 4 and the current step is not set. Next goes
 * to stepThreeFragment, back off uses the activity's back press, and the return frame finishes the
 * activity.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;

import com.galbemex.core.device.ColatoriumState;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public final class WashFilterStepThreeFragment extends BaseFilterChangeFragment {

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_change_wash_filter_step_three;
    }

    @Override
    protected final void initViews(final View parent) {

        ShowStepsViewGroup stepPicLyt = (ShowStepsViewGroup) ViewUtils.findView(parent,
                R.id.step_pic_lyt);
        // No filterType argument is consulted here, so only the live device state decides the
        // indicator.
        if (ColatoriumState.WASHABLE
                .equals(((FilterChangeActivity) getActivity()).device.state)) {
            stepPicLyt.setMax(5);
            stepPicLyt.setCurrentStep(3);
        } else {
            stepPicLyt.setMax(4);
        }
        parent.findViewById(R.id.FrameLayoutReturn)
                .setOnClickListener(this);
        Button btn_next_setp = (Button) parent.findViewById(R.id.next_step);
        btn_next_setp.setOnClickListener(this);
        Button backOffBtn = (Button) ViewUtils.findView(parent,
                R.id.back_off);
        backOffBtn.setOnClickListener(this);
    }

    @Override
    public final void onItemClicked(final int id) {
        switch (id) {
            case R.id.next_step:
                // It continues into the shared stepThreeFragment, which then shows 4 of 5 for
                // washable types.
                addFragment(((FilterChangeActivity) getActivity()).stepThreeFragment);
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
