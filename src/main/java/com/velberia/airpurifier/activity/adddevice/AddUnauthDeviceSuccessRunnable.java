/*
 * Runs 100 ms after a successful unauthenticated add. It makes the fragment's device the current
 * device, then sends signal code 1 to the fragment's activity.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.galbemex.device.core.DeviceManager;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;

final class AddUnauthDeviceSuccessRunnable implements Runnable {
    final AddUnauthDeviceCallback parent;

    AddUnauthDeviceSuccessRunnable(AddUnauthDeviceCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        DeviceManager.setCurrentDevice(parent.fragment.device);
        SignalSender.send(parent.fragment.getActivity(), new Signal(1, "", null));
    }
}
