/*
 * Reacts to the network fragment inside ActivityAddDevice. Success reports code 2. If the shared
 * network helper reports Wi-Fi, it sets step0 to 2 and starts the connect fragment; otherwise it
 * shows the Wi-Fi lost view. Cancel reports 3, sets step0 to 1 and returns to the mode fragment or
 * the scan fragment.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.FragmentListener;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkStatus;

final class AddDeviceNetworkCallback implements FragmentListener {
    final ActivityAddDevice device;

    AddDeviceNetworkCallback(ActivityAddDevice addDevicevice) {
        device = addDevicevice;
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        device.reportOperation(2);
        // The state is read at the moment of the callback, so a connection lost while the fragment
        // was open leads to the Wi-Fi lost view.
        if (NetWorkHelper.getInstance().networkState == NetworkStatus.WIFI) {
            device.step0 = 2;
            device.startConnectFragment();
        } else {
            device.showWifiLost();
        }
    }

    @Override
    public final void onCancel(Bundle bundle) {
        device.reportOperation(3);
        device.step0 = 1;
        // The changePassword flag picks the mode fragment; otherwise the flow goes back to
        // scanning.
        if (device.changePassword) {
            device.showModeFragment();
        } else {
            device.showScanFragment();
        }
    }

    @Override
    public final void onFailure(Bundle bundle) {
    }
}
