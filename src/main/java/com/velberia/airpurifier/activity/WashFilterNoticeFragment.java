/*
 * Shows how many times the washable filter of one device has been washed, out of 16. It looks up
 * the device by the "did" fragment argument and fills a circular progress view and two counters
 * from its washCount. Next goes to stepFourFragment, the other-filter link goes to
 * defaultFragment, and the return frame finishes the activity.
 */
package com.velberia.airpurifier.activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.view.CircleProgressViewFilterWithAnimation;

public final class WashFilterNoticeFragment extends BaseFilterChangeFragment {
    /**
     * Assigned in initViews and used only there in this class.
     */
    CircleProgressViewFilterWithAnimation circleView;

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_wash_filter_notic;
    }

    @Override
    protected final void initViews(final View parent) {
        // DeviceManager resolves the id passed in the arguments; the result is cast to
        // GalbemexDevice to read washCount.
        GalbemexDevice purifier = (GalbemexDevice) DeviceManager
                .getDevice(getArguments().getString("did"));
        circleView = (CircleProgressViewFilterWithAnimation) ViewUtils.findView(parent,
                R.id.circle_view);
        // The value 16 is both the progress maximum and the base for the remaining count below.
        circleView.setMaxProgress(16);
        circleView.setProgress(purifier.washCount);
        // The flag and bitmap fields are set directly on the view; the icon is decoded with the
        // view's own resources.
        circleView.useBitmap = true;
        circleView.backgroundBitmap = BitmapFactory.decodeResource(
                circleView.getResources(), R.drawable.wash_filter_icon);
        TextView wash_filter_times = (TextView) ViewUtils.findView(parent,
                R.id.wash_filter_times);
        wash_filter_times.setText(String.valueOf(purifier.washCount));
        TextView wash_filter_remain_times = (TextView) ViewUtils
                .findView(parent, R.id.wash_filter_remain_times);
        // Example: washCount 5 shows 5 washes done and 16 - 5 = 11 remaining.
        wash_filter_remain_times.setText(String.valueOf(16 - purifier.washCount));
        TextView others = (TextView) ViewUtils
                .findView(parent, R.id.change_other_filter);
        others.setOnClickListener(this);
        parent.findViewById(R.id.FrameLayoutReturn)
                .setOnClickListener(this);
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
            case R.id.change_other_filter:
                // This jumps to the activity's default fragment instead of continuing the wash
                // steps.
                addFragment(((FilterChangeActivity) getActivity()).defaultFragment);
                break;
            case R.id.FrameLayoutReturn:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
