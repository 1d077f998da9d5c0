/*
 * Handles a tap on one local device row: it reports click 41, makes that row's device the current
 * one, then opens ActivityAddDevice with AddDeviceUnAuth set to true.
 */
package com.velberia.airpurifier.view.adddevice;

import android.content.Intent;
import android.view.View;

import com.galbemex.device.Device;
import com.galbemex.device.core.DeviceManager;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.citylist.StatsReporter;

final class DeviceClickListener implements View.OnClickListener {
    /**
     * The owner supplies the context used to start the activity.
     */
    final AddDeviceView owner;
    final Device device;

    DeviceClickListener(AddDeviceView addDeviceView, Device device) {
        this.owner = addDeviceView;
        this.device = device;
    }

    @Override
    public final void onClick(View view) {
        StatsReporter.reportUiClick(41);

        DeviceManager.setCurrentDevice(device);

        Intent intent = new Intent(owner.context, ActivityAddDevice.class);
        intent.putExtra("AddDeviceUnAuth", true);
        owner.context.startActivity(intent);
    }
}
