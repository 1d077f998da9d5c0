/*
 * Turns a config callback's result code into task signals for ActivityAddDevice. Code "1" sends
 * success signal 10010, carrying the MAC as device id and deviceType as pid. Code "-1" sends
 * failure signal 10011 with reason 7. Any other code sends nothing and is only logged.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.util.Log;

import com.ralsadex.device.manager.ConfigCallback;
import com.xxx.framework.signal.SignalSender;
import com.xxx.framework.task.TaskSignals;

final class AddDeviceTclConfigListener implements ConfigCallback {
    final ActivityAddDevice device;

    AddDeviceTclConfigListener(ActivityAddDevice addDevicevice) {
        device = addDevicevice;
    }

    @Override
    public final void onResult(String code, String mac) {
        if (code.equals("1")) {
            Log.d("TCL", (new StringBuilder()).append("config ok!").append(code).append(",mac:").append(mac).toString());
            Bundle bundle = new Bundle();
            bundle.putString("did", mac);
            bundle.putString("pid", String.valueOf(device.deviceType));
            // Unlike the linker listeners, no "validate_key" is added and no linker is stopped
            // here.
            SignalSender.send(device, TaskSignals.createSignal(10010, getClass().getName(), bundle));
        } else if (code.equals("-1")) {
            Log.d("TCL", (new StringBuilder()).append("config error!").append(code).toString());
            Bundle bundle1 = new Bundle();
            // Reason 7 separates this failure from the linker listeners' reason 6 within the same
            // 10011 signal.
            bundle1.putInt("reason", 7);
            SignalSender.send(device, TaskSignals.createSignal(10011, getClass().getName(), bundle1));
        }
        // This log line runs for every code, including codes that match neither branch.
        Log.d("TCL", (new StringBuilder()).append("Configok===").append(code).toString());
    }
}
