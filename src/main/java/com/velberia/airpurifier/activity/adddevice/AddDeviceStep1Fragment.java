/*
 * First add-device page, with a next button and a return frame. Both forward to a FragmentListener
 * with a null bundle: onSuccess for next and onCancel for return.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbemex.universal.R;

public final class AddDeviceStep1Fragment extends BaseLoggingFragment implements View.OnClickListener {
    private FragmentListener listener;
    private Button nextButton;

    public AddDeviceStep1Fragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both clicks are routed to this fragment's onClick, which tells them apart by view id.
        View view = inflater.inflate(R.layout.fragment_add_device_step_1, container, false);
        this.nextButton = (Button)view.findViewById(R.id.btnAddStep1);
        this.nextButton.setOnClickListener(this);
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onClick(View view) {
        // The listener is checked here and for the return button below.
        if(view.getId() == R.id.btnAddStep1 && this.listener != null) {
            // Receivers must accept a null bundle here.
            this.listener.onSuccess(null);
        }

        if(view.getId() == R.id.FrameLayoutReturn && this.listener != null) {
            // Does nothing if no listener was set when return is tapped.
            this.listener.onCancel(null);
        }

    }
}
