/*
 * Collects a name and an optional password, then takes one of two registration paths depending on
 * whether the arguments carry a "mac". On the LAN path the device goes through DeviceManager's
 * scan observer, gets a ConnectCallback and a ConnectTimeoutRunnable armed on the next button, and
 * is then connected; ConnectCallback later calls cancelTimeout and continues the setup. The other
 * path finds or creates the device by "did" and runs an AddDeviceRequest through
 * AirPurifierService. The progress dialog shown on submit is closed by dismissProgressDialog,
 * which also disarms the timeout.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.device.Device;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.universal.R;
import com.galbemex.wifi.WifiDeviceInfo;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.AddDeviceRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.util.KeyboardUtil;
import com.xxx.framework.widget.ToastHelper;

/**
 * Last page of the add flow: the user names the device found and may give it a password. A LAN
 * device is connected, gets the name and the password, and is then bound to the account; the
 * other products are bound straight away.
 */
public final class AddDeviceNameFragment extends BaseLoggingFragment implements View.OnClickListener {
    /** How long the LAN connection to the new device may take. */
    static final long CONNECT_TIMEOUT_MS = 15 * 1000L;

    /**
     * Set by the host; while it is null, the return tap does nothing.
     */
    public FragmentListener listener;
    /**
     * String resource id for the title bar; it must be set before onCreateView passes it to
     * setText.
     */
    public int titleRes;
    Button nextButton;
    EditText deviceNameEdit;
    EditText passwordEdit;
    private ProgressDialog progressDialog;
    /**
     * Pending timeout on nextButton's handler queue; it is non-null only between arming on the LAN
     * path and cancelTimeout.
     */
    private ConnectTimeoutRunnable timeoutTask;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_device_name, container, false);
        ((TextView) root.findViewById(R.id.textViewNavigationTitle)).setText(titleRes);
        deviceNameEdit = (EditText) root.findViewById(R.id.txtDevName);
        passwordEdit = (EditText) root.findViewById(R.id.txtDevPassword);
        nextButton = (Button) root.findViewById(R.id.btnAddDeviceName);
        nextButton.setOnClickListener(this);
        root.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        Bundle args = getArguments();
        if (args != null && args.getString("name") != null) {
            deviceNameEdit.setText(args.getString("name"));
        }
        // Only the devices of the LAN protocol keep a password.
        if (args != null && args.getString("mac") == null) {
            root.findViewById(R.id.lyt_device_passwd).setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.FrameLayoutReturn) {
            if (listener != null) {
                // Cancel passes a null name and password, which resultBundle records as not
                // renamed and no password (1 and 1).
                listener.onCancel(resultBundle(null, null));
            }
            return;
        }
        if (v.getId() != R.id.btnAddDeviceName) {
            return;
        }
        KeyboardUtil.hideKeyboard(getActivity(), deviceNameEdit);
        KeyboardUtil.hideKeyboard(getActivity(), passwordEdit);
        String name = deviceNameEdit.getText().toString();
        // Only the name is required; an empty password is allowed and means the device gets none.
        if (TextUtils.isEmpty(name)) {
            ToastHelper.INSTANCE.makeText(getActivity(), "请输入设备名称！", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = passwordEdit.getText().toString();
        showProgressDialog();
        Bundle args = getArguments();
        // The arguments must carry "pid" as a decimal string, or parseInt throws
        // NumberFormatException before any device work starts.
        int pid = Integer.parseInt(args.getString("pid"));
        // needPassword comes from the typed password, so an empty password skips the password step
        // in ConnectCallback.
        ConnectCallback callback = new ConnectCallback(this, resultBundle(name, password), !TextUtils.isEmpty(password));
        if (args.getString("mac") != null) {
            // A device of the LAN protocol: connect to the address it reported, then set it up.
            WifiDeviceInfo found = new WifiDeviceInfo(args.getString("address"), args.getString("mac"),
                    args.getString("version"), args.getString("name"), args.getByteArray("handShakeKey"), null,
                    null, null, 0L, 0L, 0L, 0, false, pid);
            // The found device is handed to the scan observer as if it had just been scanned; the
            // next line relies on DeviceManager then holding a GalbemexDevice under that mac.
            DeviceManager.getInstance().scanObserver.update(null, found);
            GalbemexDevice device = (GalbemexDevice) DeviceManager.getDevice(found.mac);
            // The listener and the timeout are set before connect() so that events raised during
            // the connection reach ConnectCallback and cancelTimeout finds the task to remove.
            device.setListener(callback);
            timeoutTask = new ConnectTimeoutRunnable(this);
            nextButton.postDelayed(timeoutTask, CONNECT_TIMEOUT_MS);
            device.connect();
        } else {
            // ABLE and TCL modules report their id (and ABLE a validate key); they are bound as they are.
            String did = args.getString("did");
            // A device already known under this did is reused; otherwise one is created and added
            // to the shared set, so the request callback always gets a non-null device.
            Device device = DeviceManager.getDevice(did);
            if (device == null) {
                device = new GalbemexDevice(did, pid);
                DeviceManager.getDeviceSet().add(device);
            }
            // The device is bound with the stored user id and session token, and the password goes
            // to AddDeviceTaskCallback together with the device.
            AirPurifierService.runTask(new AddDeviceRequest(new AddDeviceTaskCallback(callback, device, password),
                    getActivity(), UserSettingsHolder.DEFAULT.getUserId(), did, UserSettingsHolder.DEFAULT.getSessionToken(),
                    null, name, args.getString("validate_key"), args.getString("pid")));
        }
    }

    /** The name page's stats: whether a name other than the found one and a password were given. */
    private Bundle resultBundle(String name, String password) {
        Bundle bundle = new Bundle();
        Bundle args = getArguments();
        // renamed is true only when a name was given and differs from the found one, and it stays
        // false when there are no arguments; for example, with a found name of "AP", typing "AP"
        // gives named 1 and typing "Bedroom" gives 2.
        boolean renamed = name != null && args != null && !name.equals(args.getString("name"));
        bundle.putInt("named", renamed ? 2 : 1);
        bundle.putString("named_s", name);
        // An empty or null password records 1, and any other password records 2.
        bundle.putInt("password", TextUtils.isEmpty(password) ? 1 : 2);
        return bundle;
    }

    final void cancelTimeout() {
        // A second call finds null and does nothing.
        if (timeoutTask != null) {
            nextButton.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    private void showProgressDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The dialog is created once and reused on later submits; its last argument, false,
            // keeps the user from cancelling it.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), "",
                        getActivity().getResources().getString(R.string.msg_progress_dialog), true, false);
            }
            progressDialog.show();
        }
    }

    final void dismissProgressDialog() {
        // The timeout is disarmed even when the dialog is left alone because the activity is
        // finishing.
        cancelTimeout();
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // When dismiss throws, the reference is dropped so that the next
                // showProgressDialog creates a new dialog.
                progressDialog = null;
            }
        }
    }
}
