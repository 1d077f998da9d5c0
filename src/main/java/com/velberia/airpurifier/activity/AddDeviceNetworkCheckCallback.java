/*
 * Handles the network check fragment for ActivityAddDevice. Success reports code 2, then shows the
 * Wi-Fi password fragment if the shared network helper currently reports Wi-Fi, or the Wi-Fi lost
 * view if not. Cancel finishes the activity.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.FragmentListener;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkStatus;

final class AddDeviceNetworkCheckCallback implements FragmentListener {
    final ActivityAddDevice device;

    AddDeviceNetworkCheckCallback(ActivityAddDevice addDevicevice) {
        device = addDevicevice;
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        device.reportOperation(2);
        // Unlike the network callback, this path changes no step value and goes straight to the
        // password fragment.
        if (NetWorkHelper.getInstance().networkState == NetworkStatus.WIFI) {
            device.showWifiPasswordFragment();
        } else {
            device.showWifiLost();
        }
    }

    @Override
    public final void onCancel(Bundle bundle) {
        device.finish();
    }

    @Override
    public final void onFailure(Bundle bundle) {
    }
}
