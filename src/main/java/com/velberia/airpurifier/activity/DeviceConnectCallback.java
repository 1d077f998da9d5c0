/*
 * Handles the outcome of the add-device connection page for ActivityAddDevice, reporting code 5 on
 * success or code 3 on cancel and dismissing the progress dialog in both cases.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.FragmentListener;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkStatus;

final class DeviceConnectCallback implements FragmentListener {
    final ActivityAddDevice activity;

    DeviceConnectCallback(ActivityAddDevice dev) {
        this.activity = dev;
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        this.activity.reportOperation(5);
        this.activity.dismissProgress();
        // Moves on to the connect page only while the network helper reports Wi-Fi; any other
        // state shows the Wi-Fi-lost page instead.
        if(NetWorkHelper.getInstance().networkState == NetworkStatus.WIFI) {
            this.activity.startConnectFragment();
        } else {
            this.activity.showWifiLost();
        }

    }

    @Override
    public final void onCancel(Bundle bundle) {
        this.activity.reportOperation(3);
        this.activity.dismissProgress();
        this.activity.startConnectFragment();
    }

    @Override
    public final void onFailure(Bundle bundle) {
    }
}
