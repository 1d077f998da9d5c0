/*
 * Reacts to device connection events. When an own local device connects and is already on the
 * cloud, its location is synced if it differs from the current stored one; if it is not on the
 * cloud, it is asked to connect. A failed connect is logged and shown in a long toast for every
 * type but one, and local devices also get their local and connect states set.
 */
package com.velberia.airpurifier.activity;

import android.widget.Toast;

import com.galbemex.device.Device;
import com.galbemex.device.core.DeviceStateListener;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.SetDeviceLocationRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.AppStatus;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.widget.ToastHelper;

public class DeviceStatusListener implements DeviceStateListener {
    @Override
    public void onConnected(Device device) {
        if (!device.isShared() && device.isLocal()) {
            if (device.isCloud()) {
                // Keyed by device id plus the same suffix, so each device keeps the last location
                // sent to it.
                String qplanetLocation = com.galbemex.device.core.SettingsStore.getInstance().getString(device.getDeviceId() + "location_cc", "");
                String location = com.galbemex.device.core.SettingsStore.getInstance().getString("location_cc", "");
                if (!qplanetLocation.equals(location)) {
                    AirPurifierService.runTask(new SetDeviceLocationRequest(AppStatus.application,
                    UserSettingsHolder.DEFAULT.getUserId(),
                    device.getDeviceId(),
                    UserSettingsHolder.DEFAULT.getSessionToken(),
                    location));
                    // Storing the value right after queuing means the next connect with an
                    // unchanged location queues nothing.
                    com.galbemex.device.core.SettingsStore.getInstance().putString(device.getDeviceId() + "location_cc", location);
                }
            } else {
                device.connectCloud();
            }
        }
    }

    @Override
    public final void onConnectFailed(Device device) {
        if (device.getTypeId() != 2000001000) {
            String text = "";
            if (device.isLocal()) {
                text = new String("本地设备");
                device.setLocalState(1);
                device.setConnectState(2);
            } else if (device.isCloud()) {
                text = new String("云端设备");
            }
            // The prefix stays empty for a device that is neither local nor cloud.
            text = text + "[" + device.getName() + "]连接失败,错误码:0";
            Logger2.debug(getClass(), text);
            ToastHelper.INSTANCE.makeText(AppStatus.application, text, Toast.LENGTH_LONG).show();
        }
    }
}
