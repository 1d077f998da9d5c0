/*
 * Handles device-list messages. A what of 1 records the refresh end time, 4 and 5 are consumed, 6
 * passes a scan result to onScanFinished, and other codes are returned as not handled.
 */
package com.velberia.airpurifier.activity;

import android.os.Handler;
import android.os.Message;

final class DeviceListHandlerCallback implements Handler.Callback {
    final ActivityDeviceList deviceList;

    DeviceListHandlerCallback(ActivityDeviceList deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Defaults to true, so a message 6 with no obj passes true to onScanFinished. The
        // fall-through then sets it to false before the return.
        boolean now = true;
        switch (message.what) {
            case 1:
                this.deviceList.refreshEndTime = System.currentTimeMillis();
                break;
            case 4:
            case 5:
                break;
            case 6:
                if (message.obj != null) {
                    now = ((Boolean) message.obj).booleanValue();
                }
                ActivityDeviceList.onScanFinished(this.deviceList, now);
                // falls through: the message is reported as not handled
            default:
                now = false;
                break;
        }
        return now;
    }
}
