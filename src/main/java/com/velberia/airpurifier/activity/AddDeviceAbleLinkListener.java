/*
 * Receives activation results from a device linker on behalf of ActivityAddDevice and turns them
 * into task signals sent to that activity. When devices are found, it logs each one, puts the
 * first one's ids into a bundle, sends signal 10010 and stops the activity's ableLinker. On error
 * it sends signal 10011 with reason 6 and logs the message and the cause under the "ABLE" tag.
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

final class AddDeviceAbleLinkListener implements ActivatorListener {
    final ActivityAddDevice device;

    AddDeviceAbleLinkListener(ActivityAddDevice addDevicevice) {
        device = addDevicevice;
    }

    @Override
    public final void onDevicesFound(List list) {
        CmLogger.debug("ABLE", "start link success");
        DeviceBindInfo deviceBindInfo;
        // The update clause runs after each body pass, so each entry is logged once with its
        // physical id, the activity's deviceType and its validate key; two found devices give two
        // debug lines.
        for (Iterator iterator = list.iterator(); iterator.hasNext();
             CmLogger.debug("ABLE", (new StringBuilder())
                     .append(deviceBindInfo.physicalDeviceId)
                     .append(", ")
                     .append(device.deviceType)
                     .append(", ")
                     .append(deviceBindInfo.validateKey)
                     .toString())) {
            deviceBindInfo = (DeviceBindInfo) iterator.next();
        }

        // Only the first device is bound; any later entries are logged above but otherwise
        // ignored.
        if ((list != null) && (list.size() > 0)) {
            deviceBindInfo = (DeviceBindInfo) list.get(0);
            Bundle bundle = new Bundle();
            bundle.putString("did", deviceBindInfo.physicalDeviceId);
            bundle.putString("pid", String.valueOf(device.deviceType));
            bundle.putString("validate_key", deviceBindInfo.validateKey);
            // Signal 10010 carries "did", "pid" and "validate_key" as strings; pid is deviceType
            // rendered as text, so type 3 becomes "3".
            SignalSender.send(device, TaskSignals.createSignal(
                    10010,
                    getClass().getName(), bundle));
            // The linker is stopped only after the success signal has been sent, and only on a
            // non-empty result.
            device.ableLinker.stop();
        }
    }

    @Override
    public final void onError(Exception exception) {
        exception.printStackTrace();
        Bundle bundle = new Bundle();
        // Reason 6 in the 10011 bundle marks a failure from this linker listener, as distinct from
        // reason 7 sent by the config listener.
        bundle.putInt("reason", 6);
        SignalSender.send(device, TaskSignals.createSignal(
                10011, getClass().getName(),
                bundle));
        CmLogger.warn("ABLE", (new StringBuilder()).append("start link error: ")
                .append(exception.getMessage()).append(", ")
                .append(exception.getCause()).toString());
    }
}
