/*
 * First step of the filter-change walkthrough in FilterChangeActivity. It resolves the filter type
 * from the arguments, or from the device state when the argument is 0. It sizes the step indicator
 * at 5 for washable filters and 4 otherwise, always starting at step 1. Next goes to
 * stepFourFragment, the buy link opens the shop through the launcher helper, and the return frame
 * finishes the activity. No back-off button is wired on this screen.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.core.device.ColatoriumState;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.util.TaobaoLauncher;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public final class FilterStepOneFragment extends BaseFilterChangeFragment {

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_change_filter_step_one;
    }

    @Override
    protected final void initViews(final View parent) {
        int tempType = getArguments().getInt("filterType");
        // A missing argument reads as 0, which switches to the live device type.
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
        // The current step is 1 for both filter types; only the total differs.
        stepPicLyt.setCurrentStep(1);
        parent.findViewById(R.id.FrameLayoutReturn)
                .setOnClickListener(this);
        TextView buy_colatorium = (TextView) parent
                .findViewById(R.id.buy_colatorium);
        buy_colatorium.setOnClickListener(this);
        Button btn_next_setp = (Button) parent
                .findViewById(R.id.next_step);
        btn_next_setp.setOnClickListener(this);
    }

    @Override
    public final void onItemClicked(final int id) {
        switch (id) {
            case R.id.next_step:
                addFragment(((FilterChangeActivity) getActivity()).stepFourFragment);
                break;
            case R.id.buy_colatorium:
                // The hosting activity is passed as the context for opening the shop.
                TaobaoLauncher.openMfreshShop(getActivity());
                break;
            case R.id.FrameLayoutReturn:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
