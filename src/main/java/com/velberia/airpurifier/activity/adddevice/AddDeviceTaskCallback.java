/*
 * Receives the result of the add-device request made for a device with a known password. On
 * success it closes the dialog, hands the owner's result bundle to the fragment listener, then
 * queues the password save. On failure it posts a runnable that shows the error.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.cm.base.log.CmLogger;
import com.galbemex.device.Device;
import com.velberia.airpurifier.net.device.ResultListener;

final class AddDeviceTaskCallback implements ResultListener {
    final ConnectCallback owner;
    final Device device;
    final String password;

    AddDeviceTaskCallback(ConnectCallback owner, Device device, String password) {
        this.owner = owner;
        this.device = device;
        this.password = password;
    }

    @Override
    public final void onSuccess() {
        CmLogger.warn("FragmentAddDeviceStep4", "processFinish TaskAddUserDevice success");
        owner.fragment.dismissProgressDialog();
        // For these two product ids only, the device is switched off and given mode 1 before the
        // listener hears of success.
        if(device.getProductId() == 2000000001||device.getProductId()==2000000002) {
            device.setEnabled(false);
            device.setMode(1);
        }
        if (owner.fragment.listener != null) {
            owner.fragment.listener.onSuccess(owner.resultBundle);
            // The password save and the signal run 100 ms later, and only when a listener exists.
            // With no listener, nothing is stored.
            owner.fragment.nextButton.postDelayed(new SavePasswordRunnable(this), 100);
        }
    }

    @Override
    public final void onFailure() {
        CmLogger.warn("FragmentAddDeviceStep4", "processFinish TaskAddUserDevice failed");
        owner.fragment.nextButton.post(new AddDeviceFailedRunnable(this));
    }
}
