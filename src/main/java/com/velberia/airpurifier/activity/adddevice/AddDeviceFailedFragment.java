/*
 * Shows the failure step of the add-device flow: a title, a retry button and a back area. Both
 * clicks are passed to the host through `listener`. Before the view is created, the host sets the
 * public fields `titleResId`, `listener` and `useWhiteTheme`.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.velberia.airpurifier.AirPurifierApp;

public final class AddDeviceFailedFragment extends BaseLoggingFragment implements View.OnClickListener {
    private Button retryButton;
    private TextView titleView;
    /**
     * Looked up as a string resource in onCreateView, so it must hold a valid id before the view
     * is created.
     */
    public int titleResId;
    public FragmentListener listener;
    /**
     * Read only in onCreateView, so changing it later has no effect on a view that already exists.
     */
    public boolean useWhiteTheme = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_device_step_failed, container, false);
        retryButton = (Button) root.findViewById(R.id.btnAddStep2);
        retryButton.setOnClickListener(this);
        root.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        titleView = (TextView) root.findViewById(R.id.textViewNavigationTitle);
        titleView.setText(titleResId);
        // Only the white theme changes the button. Otherwise the layout's own styling stays.
        if (useWhiteTheme) {
            retryButton.setBackgroundResource(R.drawable.selector_btn_white);
            retryButton.setTextColor(AirPurifierApp.getInstance().getResources().getColor(R.color.btn_text_color));
        }
        return root;
    }

    @Override
    public final void onClick(View v) {
        // Retry is reported as onSuccess(null) and back as onCancel(null). Without a listener,
        // both clicks do nothing.
        if (v.getId() == R.id.btnAddStep2) {
            if (listener != null) {
                listener.onSuccess(null);
            }
        } else if (v.getId() == R.id.FrameLayoutReturn && listener != null) {
            listener.onCancel(null);
        }
    }
}
