/*
 * Runs every 10 seconds on the service's location timer. While the app is not in the background,
 * it asks the Baidu client for a new fix once at least 30 minutes have passed since the stored
 * last city update time.
 */
package com.velberia.airpurifier.service;

import com.galbemex.device.core.SettingsStore;
import com.xxx.framework.AppStatus;
import com.xxx.framework.util.Logger2;

import java.util.TimerTask;

final class LocationPollTask extends TimerTask {
    final AirPurifierService service;
    long refreshInterval = 30*60*1000;

    LocationPollTask(AirPurifierService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (!AppStatus.isInBackground()) {
            SettingsStore settings = SettingsStore.getInstance();
            long now = System.currentTimeMillis();
            long lastTime = settings.prefs.getLong("last_citycode_update_time_long", 0L);// 上次更新城市时间
            // With no stored time, lastTime is 0, so the first run asks at once; a last update at
            // 1,000,000 ms and now at 2,700,000 ms gives 1,700,000 < 1,800,000, so it waits.
            if (now - lastTime >= refreshInterval) {// 30分钟进行一次更新
                Logger2.debug(getClass(), "Start to get location....");
                if (service.locationClient != null) {
                    if (!service.locationClient.isStarted()) {
                        service.locationClient.start();
                    }
                    service.locationClient.requestLocation();
                }
            }
        }
    }
}
