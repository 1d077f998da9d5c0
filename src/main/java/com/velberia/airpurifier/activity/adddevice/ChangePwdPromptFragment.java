/*
 * Shows a prompt screen with a title and a setup button, and reports the user's choice to a
 * listener. The setup button calls onSuccess and the return area calls onCancel, both with a null
 * argument. The owner sets titleRes before the view is created and may set callback at any time. A
 * null callback makes both controls do nothing.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.universal.R;

public final class ChangePwdPromptFragment extends BaseLoggingFragment implements View.OnClickListener {

    private Button setupButton;

    public FragmentListener callback;

    private TextView titleView;

    public int titleRes;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_device_change_pwd_prmote, container, false);
        titleView = (TextView) root.findViewById(R.id.textViewNavigationTitle);
        // titleRes is read here, so it must already hold a valid string resource id; an unset
        // value of 0 makes setText throw.
        titleView.setText(titleRes);
        root.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

        setupButton = (Button) root.findViewById(R.id.btn2Setup);
        setupButton.setOnClickListener(this);

        return root;
    }


    @Override
    public final void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn2Setup://下一步
                if (callback != null) {
                    callback.onSuccess(null);
                }

                break;
        }
        // This is checked apart from the switch; a click on any other view does nothing.
        if (v.getId() == R.id.FrameLayoutReturn) {
            if (callback != null) {
                callback.onCancel(null);
            }
        }
    }
}
