/*
 * A one-shot TimerTask that reads the device's power state and then broadcasts signal code 3 from
 * "DeviceHolder", with the device id under "did". DeviceCardController.onSignal reacts to that
 * code when the id matches its own device and redraws its card through the crossfade path.
 */
package com.velberia.airpurifier.view.custom;

import android.os.Bundle;

import com.xxx.framework.AppStatus;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;

import java.util.TimerTask;

final class DelayUpdateStatusTask extends TimerTask {

    final DeviceCardController controller;

    DelayUpdateStatusTask(DeviceCardController deviceCardController) {
        controller = deviceCardController;
    }

    @Override
    public final void run() {
        controller.device.getPowerState();

        Bundle bundle = new Bundle();
        bundle.putString("did", controller.device.getDeviceId());
        SignalSender.send(AppStatus.application, new Signal(3, "DeviceHolder", bundle)
        );
    }
}
