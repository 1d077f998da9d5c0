/*
 * Gets the result of setting a password on the device. On success it sends the add request and
 * passes its result to the listener it was given. On failure it clears the device's password-set
 * flag, closes the dialog and shows a short toast.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galbemex.device.Device;
import com.galbemex.device.DeviceResultListener;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.util.HexCodec;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.AddDeviceRequest;
import com.velberia.airpurifier.net.device.ResultListener;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.widget.ToastHelper;

final class SetPasswordCallback implements DeviceResultListener {
    final ConnectCallback owner;
    final ResultListener callback;
    final Device device;
    final String password;

    SetPasswordCallback(ConnectCallback owner, ResultListener callback, Device device, String password) {
        this.owner = owner;
        this.callback = callback;
        this.device = device;
        this.password = password;
    }

    @Override
    public final void onSuccess() {
        String pwd;
        ResultListener taskCallback = callback;
        Context context = owner.fragment.getActivity();
        String userId = UserSettingsHolder.DEFAULT.getUserId();
        String deviceId = device.getDeviceId();
        String accessId = UserSettingsHolder.DEFAULT.getSessionToken();
        // An empty or null password is sent as it is. Any other password is sent as the hex of its
        // bytes.
        if (TextUtils.isEmpty(password)) {
            pwd = password;
        } else {
            pwd = HexCodec.bytesToHex(password.getBytes());
        }
        // The name is taken from the owner fragment's name field at this moment. The product id
        // comes from the "pid" argument, so the fragment must have been given one.
        AirPurifierService.runTask(new AddDeviceRequest(taskCallback, context, userId, deviceId, accessId, pwd, owner.fragment.deviceNameEdit.getText().toString(), "", owner.fragment.getArguments().getString("pid")));
        // The device becomes current as soon as the request is queued, before its result is known.
        DeviceManager.setCurrentDevice(device);
    }

    @Override
    public final void onFailure() {
        // Reverts the password-set flag so the device is not treated as protected after the failed
        // set.
        device.setPasswordSet(false);
        owner.fragment.dismissProgressDialog();
        ToastHelper.INSTANCE.makeText(owner.fragment.getActivity(), "设置密码失败", Toast.LENGTH_SHORT).show();
    }
}
