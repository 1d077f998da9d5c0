/*
 * Acts on the result of an add-device fragment step for ActivityAddDevice: success checks Wi-Fi
 * and then either asks for confirmation or starts linking, and cancel returns to the Wi-Fi
 * password step. onFinished stamps the time that onSuccess later checks.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.os.SystemClock;

import com.velberia.airpurifier.activity.adddevice.FragmentCompletionListener;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkStatus;

final class AddDeviceCallback implements FragmentCompletionListener {
    /**
     * Uptime in milliseconds set by onFinished; it stays 0 until that first runs.
     */
    private long lastClickTime = 0;
    final ActivityAddDevice device;

    AddDeviceCallback(ActivityAddDevice device) {
        this.device = device;
    }

    @Override
    public final void onSuccess(Bundle b) {
        this.device.reportOperation(2);
        if (NetWorkHelper.getInstance().networkState == NetworkStatus.WIFI) {
            // If the helper accepts the stored time, the confirmation dialog replaces linking and
            // configResult is left unchanged.
            if (ActivityAddDevice.isWithinFiveSeconds(this.lastClickTime)) {
                this.device.showConnectConfirmDialog();
                this.device.currentPage = 14;
                this.device.reportOperation(1);
                return;
            }
            this.device.configResult = 2;
            this.device.startDeviceLink();
            return;
        }
        this.device.showWifiLost();
    }

    @Override
    public final void onFailure(Bundle b) {
    }

    @Override
    public final void onCancel(Bundle b) {
        this.device.reportOperation(3);
        this.device.configResult = 1;
        this.device.showWifiPasswordFragment();
    }

    @Override
    public final void onFinished() {
        this.lastClickTime = SystemClock.uptimeMillis();
    }
}
