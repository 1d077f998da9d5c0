/*
 * Second add-device page, with a title, a next button and a return frame. Both taps go through
 * onClick, which chooses onSuccess or onCancel by view id and passes a null bundle. The call is
 * skipped when no listener is set.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.universal.R;

/**
 * Add-device step 2 page; its creator sets titleResId to a valid string id before the view is
 * built, as for AddDeviceStep22Fragment.
 */
public final class AddDeviceStep2Fragment extends BaseLoggingFragment implements View.OnClickListener {
    private Button nextButton;
    private FragmentCompletionListener listener;
    private TextView titleView;
    public int titleResId;

    public AddDeviceStep2Fragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device_step_2_1, container, false);
        // Both navigation views share this fragment as their click listener.
        this.nextButton = (Button)view.findViewById(R.id.btnAddStep2);
        this.nextButton.setOnClickListener(this);
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        this.titleView = (TextView)view.findViewById(R.id.textViewNavigationTitle);
        // setText with an int treats it as a resource id, so an unset value of 0 throws
        // Resources.NotFoundException.
        this.titleView.setText(this.titleResId);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if(this.listener != null) {
            // Called on every resume, after the base class has logged it.
            this.listener.onFinished();
        }

    }

    @Override
    public final void onClick(View view) {
        if(view.getId() == R.id.btnAddStep2) {
            if(this.listener != null) {
                this.listener.onSuccess(null);
            }
        } else if(view.getId() == R.id.FrameLayoutReturn) {
            if(this.listener != null) {
                this.listener.onCancel(null);
            }
        }

    }
}
