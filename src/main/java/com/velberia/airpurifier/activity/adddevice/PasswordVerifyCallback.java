/*
 * Gets the result of checking the password against a locally connected device.
 * AddUnauthDeviceFragment also calls it directly for offline devices. On success it sends the add
 * request and hands its result to VerifiedAddDeviceCallback. On failure it closes the dialog and
 * shows a wrong-password toast.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.text.TextUtils;
import android.widget.Toast;

import com.galbemex.device.PasswordVerifyListener;
import com.galbemex.util.HexCodec;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.AddDeviceRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.widget.ToastHelper;

final class PasswordVerifyCallback implements PasswordVerifyListener {
    final AddUnauthDeviceFragment fragment;
    final boolean passwordSet;
    /**
     * Hex form of the typed password, or null when the field was empty. VerifiedAddDeviceCallback
     * stores it after a successful add.
     */
    final String password;
    final String deviceName;

    PasswordVerifyCallback(AddUnauthDeviceFragment fragment, boolean passwordSet, String password, String deviceName) {
        this.fragment = fragment;
        this.passwordSet = passwordSet;
        this.password = password;
        this.deviceName = deviceName;
    }

    @Override
    public final void onSuccess() {
        String pwd;
        VerifiedAddDeviceCallback callback = new VerifiedAddDeviceCallback(this);
        // The field is read again here rather than using `password`. An empty text is sent as it
        // is, and any other text as the hex of its bytes.
        String text = fragment.passwordEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            pwd = text;
        } else {
            pwd = HexCodec.bytesToHex(text.getBytes());
        }
        // The device name is the one chosen in onClick: the device's own name when setPasswdFlag
        // was set, or otherwise the typed name.
        AirPurifierService.runTask(new AddDeviceRequest(callback, fragment.getActivity(), UserSettingsHolder.DEFAULT.getUserId(), fragment.device.getDeviceId(), UserSettingsHolder.DEFAULT.getSessionToken(), pwd, deviceName, "", String.valueOf(fragment.device.getProductId())));
    }

    @Override
    public final void onFailure() {
        fragment.dismissProgressDialog();
        ToastHelper.INSTANCE.makeText(fragment.getActivity(), "密码不正确", Toast.LENGTH_SHORT).show();
    }
}
