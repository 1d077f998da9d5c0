/*
 * Handles activation results from the second linker of ActivityAddDevice and reports them to that
 * activity as task signals. A found batch is logged entry by entry under the "ABLE_MX" tag. The
 * first device's ids then go out in signal 10010, and the activity's ableMxLinker is stopped. An
 * error sends signal 10011 with reason 6 and logs the message and cause.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.cm.base.log.CmLogger;
import com.device.activator.ActivatorListener;
import com.device.activator.DeviceBindInfo;
import com.xxx.framework.signal.SignalSender;
import com.xxx.framework.task.TaskSignals;

import java.util.Iterator;
import java.util.List;

final class AddDeviceAbleMxLinkListener implements ActivatorListener {
    final ActivityAddDevice device;

    AddDeviceAbleMxLinkListener(ActivityAddDevice addDevicevice) {
        device = addDevicevice;
    }

    @Override
    public final void onDevicesFound(List list) {
        CmLogger.debug("ABLE_MX", "start link success");
        DeviceBindInfo deviceBindInfo;
        // Each iteration assigns the next entry in the body, then the update clause logs it,
        // pairing every device with the activity's current deviceType; three devices yield three
        // debug lines.
        for (Iterator iterator = list.iterator(); iterator.hasNext();
             CmLogger.debug("ABLE_MX", (new StringBuilder())
                     .append(deviceBindInfo.physicalDeviceId)
                     .append(", ")
                     .append(device.deviceType)
                     .append(", ")
                     .append(deviceBindInfo.validateKey)
                     .toString())) {
            deviceBindInfo = (DeviceBindInfo) iterator.next();
        }

        // Binding uses the first entry alone, whatever else was found.
        if ((list != null) && (list.size() > 0)) {
            deviceBindInfo = (DeviceBindInfo) list.get(0);
            Bundle bundle = new Bundle();
            bundle.putString("did", deviceBindInfo.physicalDeviceId);
            bundle.putString("pid", String.valueOf(device.deviceType));
            bundle.putString("validate_key", deviceBindInfo.validateKey);
            // The bundle keys match the other linker listener, so the activity receives the same
            // "did", "pid" and "validate_key" shape from either linker.
            SignalSender.send(device, TaskSignals.createSignal(
                    10010,
                    getClass().getName(), bundle));
            // It stops ableMxLinker, not ableLinker, so only the linker that produced this result
            // is shut down.
            device.ableMxLinker.stop();
        }
    }

    @Override
    public final void onError(Exception exception) {
        exception.printStackTrace();
        Bundle bundle = new Bundle();
        // Reason 6 matches the other linker listener's error, so a 10011 signal with reason 6 can
        // come from either linker.
        bundle.putInt("reason", 6);
        SignalSender.send(device, TaskSignals.createSignal(
                10011, getClass().getName(),
                bundle));
        CmLogger.warn("ABLE_MX", (new StringBuilder()).append("start link error: ")
                .append(exception.getMessage()).append(", ")
                .append(exception.getCause()).toString());
    }
}
