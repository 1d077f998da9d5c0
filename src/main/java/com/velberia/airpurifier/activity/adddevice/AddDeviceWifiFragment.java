/*
 * Shows the phone's SSID each time the page resumes and, on next, checks the typed password
 * against the security of the current network. When the check passes, the password is stored on
 * the host ActivityAddDevice and getWifiArgs is passed to the FragmentListener; return reports
 * cancel with no bundle. The host must be an ActivityAddDevice, because onClick casts
 * getActivity() to it.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.xxx.framework.network.SecurityType;
import com.velberia.airpurifier.util.WifiSecurityUtils;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.util.KeyboardUtil;
import com.xxx.framework.widget.ToastHelper;

/**
 * Wi-Fi password page: shows the phone's current network and hands its ssid and the typed password
 * on to the host as {ssid, passwd}.
 */
public final class AddDeviceWifiFragment extends BaseLoggingFragment implements View.OnClickListener {
    /**
     * Set by the host; while it is null, next still stores the password but the flow does not
     * advance.
     */
    public FragmentListener listener;
    public int titleRes;
    private TextView ssidView;
    private EditText passwordEdit;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_device_wifi, container, false);
        ((TextView) root.findViewById(R.id.textViewNavigationTitle)).setText(titleRes);
        ssidView = (TextView) root.findViewById(R.id.txtWifiSsid);
        passwordEdit = (EditText) root.findViewById(R.id.txtWifiPassword);
        Button nextButton = (Button) root.findViewById(R.id.btnWifiNext);
        nextButton.setOnClickListener(this);
        root.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The SSID is read on each resume rather than once, so a network change made while the
        // page was hidden shows up.
        ssidView.setText(NetWorkHelper.getInstance().getSSID());
    }

    public final Bundle getWifiArgs() {
        Bundle args = new Bundle();
        // The SSID is read again here, so it can differ from the displayed one if the network
        // changed after onResume.
        args.putString("ssid", NetWorkHelper.getInstance().getSSID());
        // The password is empty while the view has not been created, so callers may ask for the
        // args at any time.
        args.putString("passwd", passwordEdit == null ? "" : passwordEdit.getText().toString());
        return args;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.btnWifiNext) {
            KeyboardUtil.hideKeyboard(getActivity(), passwordEdit);
            String password = passwordEdit.getText().toString();
            // A null scan result, meaning the current network was not found, counts as not
            // secured, so an empty password passes the check below.
            ScanResult current = NetWorkHelper.getInstance().findCurrentScanResult();
            // A secured network needs its password; an open one goes on without.
            if (TextUtils.isEmpty(password) && current != null
                    && WifiSecurityUtils.getSecurityType(current) != SecurityType.NONE) {
                ToastHelper.INSTANCE.makeText(getActivity(), "请输入Wi-Fi密码", Toast.LENGTH_SHORT).show();
                return;
            }
            ((ActivityAddDevice) getActivity()).password = password;
            if (listener != null) {
                listener.onSuccess(getWifiArgs());
            }
        } else if (v.getId() == R.id.FrameLayoutReturn && listener != null) {
            listener.onCancel(null);
        }
    }
}
