/*
 * One-shot listener that CityCodeRetryTask adds when offline. On the first connect or type 4
 * network event it restarts the service's city-code upload and removes itself, so later events do
 * nothing.
 */
package com.velberia.airpurifier.service;

import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkListener;

final class NetworkRetryListener implements NetworkListener {
    final CityCodeRetryTask task;

    NetworkRetryListener(CityCodeRetryTask task) {
        this.task = task;
    }

    @Override
    public final void onConnected() {
        task.service.startCityCodeUpload();
        NetWorkHelper network = NetWorkHelper.getInstance();
        network.removeListener(this);
    }

    @Override
    public final void onDisconnected() {
    }

    @Override
    public final void onNetworkEvent(int type) {
        // Other event types are ignored and the listener stays registered.
        if (type == 4) {
            task.service.startCityCodeUpload();
            NetWorkHelper network = NetWorkHelper.getInstance();
            network.removeListener(this);
        }
    }
}
