/*
 * Action for ActivityDeviceDetail_3M that only reports a delete event with first value 0, queuing
 * no request.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

final class MainActionCallback implements ActionCallback {

    final ActivityDeviceDetail_3M activity;

    MainActionCallback(ActivityDeviceDetail_3M activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        // The second value is 2 for a 3M device, 1 otherwise.
        StatsReporter.reportDeleteDevice(0, activity.device.is3M ? 2 : 1);
    }
}
