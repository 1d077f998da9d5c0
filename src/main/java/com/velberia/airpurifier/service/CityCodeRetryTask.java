/*
 * Runs on the service's upload timer. While the network is up, it starts the location client if
 * needed and asks for a fix, which leads through the listener to a city-code upload. When offline,
 * it cancels the upload timer and registers a NetworkRetryListener to restart the upload once the
 * network returns.
 */
package com.velberia.airpurifier.service;

import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.util.Logger2;

import java.util.TimerTask;

final class CityCodeRetryTask extends TimerTask {
    final AirPurifierService service;

    CityCodeRetryTask(AirPurifierService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (NetWorkHelper.getInstance().ensureConnected()) {
            Logger2.debug(getClass(), "startLocation");
            if (service.locationClient != null) {
                if (!service.locationClient.isStarted()) {
                    service.locationClient.start();
                }
                service.locationClient.requestLocation();
            }
        } else {
            NetWorkHelper network = NetWorkHelper.getInstance();
            network.addListener(new NetworkRetryListener(this));
            // Clearing the field lets startCityCodeUpload create a fresh timer when
            // NetworkRetryListener calls it.
            if (service.uploadTimer != null) {
                service.uploadTimer.cancel();
                service.uploadTimer = null;
            }
        }
    }
}
