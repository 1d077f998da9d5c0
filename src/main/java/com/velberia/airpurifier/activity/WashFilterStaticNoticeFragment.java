/*
 * Uses the same notice layout as the wash counter screen, but with fixed content. The wash-times
 * field always reads 16, no device is looked up, and no progress is drawn. Next goes to
 * defaultFragment, the buy link opens the shop through the launcher helper, and the return frame
 * finishes the activity.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.util.TaobaoLauncher;

public final class WashFilterStaticNoticeFragment extends
        BaseFilterChangeFragment {

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_wash_filter_notic;
    }

    @Override
    protected final void initViews(final View parent) {

        TextView wash_filter_times = (TextView) ViewUtils.findView(parent,
                R.id.wash_filter_times);
        // A fixed 16 replaces a live count, and the remaining-times field keeps whatever the
        // layout defines.
        wash_filter_times.setText(String.valueOf(16));
        TextView others = (TextView) ViewUtils
                .findView(parent, R.id.change_other_filter);
        others.setOnClickListener(this);
        parent.findViewById(R.id.FrameLayoutReturn)
                .setOnClickListener(this);
        Button btn_next_setp = (Button) parent
                .findViewById(R.id.next_step);
        btn_next_setp.setOnClickListener(this);
        TextView buy_colatorium = (TextView) parent
                .findViewById(R.id.buy_colatorium);
        // This registers a click handler on buy_colatorium in the same layout the counter screen
        // uses; that screen does not register one.
        buy_colatorium.setOnClickListener(this);
    }

    @Override
    public final void onItemClicked(final int id) {
        switch (id) {
            case R.id.next_step:
                // Next goes to defaultFragment, not into the wash steps as it does on the counter
                // screen.
                addFragment(((FilterChangeActivity) getActivity()).defaultFragment);
                break;
            case R.id.buy_colatorium:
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
