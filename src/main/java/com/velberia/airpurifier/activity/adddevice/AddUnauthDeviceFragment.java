/*
 * Screen for adding a device found by a scan, with an optional name and a password. onCreateView
 * reads the current device from DeviceManager and keeps it in `device`. onClick then chooses a
 * path by product id and device state: a direct add request, password verification through the
 * device link first, or an add without waiting for its result. The callback classes reach back
 * into the package-visible fields `device`, `addButton`, `passwordEdit`, `listener` and the
 * progress dialog to finish the flow. The host must set `titleResId` and `listener` before the
 * view is created.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceLinker;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.galbemex.util.HexCodec;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.AddDeviceRequest;
import com.velberia.airpurifier.net.device.ResultListener;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.util.KeyboardUtil;
import com.xxx.framework.widget.ToastHelper;

public final class AddUnauthDeviceFragment extends BaseLoggingFragment implements View.OnClickListener {
    /**
     * Created on first use by showProgressDialog and reused after that. dismissProgressDialog
     * clears it only when dismissing throws.
     */
    protected ProgressDialog progressDialog;
    public FragmentListener listener;
    /**
     * Shared with PasswordVerifyCallback and AddUnauthDeviceSuccessRunnable, which read its id and
     * product id after onClick.
     */
    GalbemexDevice device;
    /**
     * Used by the callbacks as a view whose queue receives their delayed or posted runnables.
     */
    Button addButton;
    EditText passwordEdit;
    private TextView titleView;
    private EditText nameEdit;
    private LinearLayout passwordLayout;
    private LinearLayout nameLayout;
    /**
     * Read from the arguments on every resume. When set, the name row is hidden and the device's
     * own name is used.
     */
    private boolean setPasswordFlag = false;
    /**
     * Used only by the product 2000001000 path. The other paths pass their own listeners or none.
     */
    private ResultListener deviceListener = new AddUnauthDeviceCallback(this);
    public int titleResId;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_unauth_device, container, false);
        // This assumes the current device is a GalbemexDevice that was set before this screen opened.
        // If not, the cast or the name read fails.
        device = (GalbemexDevice) DeviceManager.getCurrentDevice();
        titleView = (TextView) root.findViewById(R.id.textViewNavigationTitle);
        titleView.setText(titleResId);
        addButton = (Button) root.findViewById(R.id.btnAddUnauth);
        nameEdit = (EditText) root.findViewById(R.id.txtDevName);
        nameEdit.setText(device.info.name);
        passwordEdit = (EditText) root.findViewById(R.id.txtDevPassword);
        passwordLayout = (LinearLayout) root.findViewById(R.id.lyt_device_passwd);
        nameLayout = (LinearLayout) root.findViewById(R.id.lyt_device_name);
        // The password row is shown only for devices that support a password. The field is still
        // read in onClick when hidden, and it is empty then.
        if (!device.isPasswordSupported()) {
            passwordLayout.setVisibility(View.GONE);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
        }
        root.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        addButton.setOnClickListener(this);
        return root;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // This dismisses the dialog while the view is being destroyed. It is skipped when the
        // activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With no arguments the flag keeps its earlier value, false by default.
        if (getArguments() != null) {
            setPasswordFlag = getArguments().getBoolean("setPasswdFlag", false);
            if (setPasswordFlag) {
                nameLayout.setVisibility(View.GONE);
            } else {
                nameLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        String password = null;
        boolean haspasswd = false;
        if (v.getId() == R.id.btnAddUnauth) {
            // This product always needs a typed name, whatever setPasswordFlag says, and skips the
            // keyboard hiding and the verification done below.
            if (device.getProductId() == 2000001000) {
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    ToastHelper.INSTANCE.makeText(getActivity(), "请输入设备名称！", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgressDialog();
                String passwd_str = passwordEdit.getText().toString();
                String passwd_add = "";
                // An empty password is sent as it is. Otherwise its bytes in the platform's
                // default charset are hex-encoded. The result arrives in AddUnauthDeviceCallback.
                AirPurifierService.runTask(new AddDeviceRequest(deviceListener, getActivity(), UserSettingsHolder.DEFAULT.getUserId(), device.getDeviceId(), UserSettingsHolder.DEFAULT.getSessionToken(), TextUtils.isEmpty(passwd_str) ? passwd_str : HexCodec.bytesToHex(passwd_str.getBytes()), nameEdit.getText().toString(), passwd_add, String.valueOf(device.getProductId())));
            } else {
                KeyboardUtil.hideKeyboard(getActivity(), nameEdit);
                KeyboardUtil.hideKeyboard(getActivity(), passwordEdit);
                String name;
                // Example: with setPasswdFlag true, the hidden name field is ignored and
                // device.info.name is sent. With it false, an empty field stops here with a toast.
                if (setPasswordFlag) {
                    name = device.info.name;
                } else {
                    name = nameEdit.getText().toString();
                }
                if (TextUtils.isEmpty(name)) {
                    ToastHelper.INSTANCE.makeText(getActivity(), "请输入设备名称！", Toast.LENGTH_LONG).show();
                    return;
                }
                showProgressDialog();
                if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    haspasswd = true;
                }
                // password stays null when the field is empty. This null is what the verify path
                // and the link receive.
                if (haspasswd) {
                    password = HexCodec.bytesToHex(passwordEdit.getText().toString().getBytes());
                }
                String pwd;
                // Offline or locally connected devices are added only after the password is
                // verified. A device that is offline and not local can't check it, so the add
                // request goes out at once and the cloud checks it.
                if (!device.isOnline() || device.isLocalConnected()) {
                    pwd = password;
                    PasswordVerifyCallback callback = new PasswordVerifyCallback(this, haspasswd, pwd, name);
                    if (device.isLocalConnected()) {
                        DeviceLinker dl = device.linker;
                        // The listener is set before onVersion is called, so the link's verify
                        // result reaches this callback.
                        dl.verifyListener = callback;
                        if (dl.communicate == null) {
                            // With no channel, only the failure is reported to the app, and no
                            // verify callback is made from here.
                            AirPurifierApp.getInstance().sendLocalConnectionFailed("mCommunicate is null when verifyLocalPassword", dl.device == null ? "" : dl.device.getDeviceId());
                        } else {
                            dl.communicate.onVersion(pwd);
                        }
                    } else {
                        callback.onSuccess();
                    }
                    return;
                }
                // The add request here has no result listener. Success is reported to the host at
                // once, without waiting for the request.
                pwd = passwordEdit.getText().toString();
                AirPurifierService.runTask(new AddDeviceRequest(getActivity(), UserSettingsHolder.DEFAULT.getUserId(), device.getDeviceId(), UserSettingsHolder.DEFAULT.getSessionToken(), password, name, "", String.valueOf(device.getProductId())));
                // The local password is saved (hex) or removed only when a listener is set, the
                // same condition that reports success.
                if (listener != null) {
                    dismissProgressDialog();
                    if (haspasswd) {
                        SettingsStore.getInstance().savePassword(device.getDeviceId(), password);
                    } else {
                        SettingsStore.getInstance().removePassword(device.getDeviceId());
                    }
                    listener.onSuccess(null);
                }
            }
        } else if (v.getId() == R.id.FrameLayoutReturn && listener != null) {
            listener.onCancel(null);
        }
    }

    final void dismissProgressDialog() {
        // Dismissing is skipped when the dialog is not showing or the activity is gone or
        // finishing. If dismiss throws, the reference is dropped so the next show builds a new
        // dialog.
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog = null;
            }
        }
    }

    private void showProgressDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The dialog can be cancelled with back, since the last argument to show is true.
            // setCanceledOnTouchOutside(false) stops taps outside it from closing it.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.msg_progress_dialog), true, true);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.show();
        }
    }
}
