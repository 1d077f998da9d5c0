/*
 * Runs every 10 seconds on the service's push timer. While the service is in FOREGROUND and push
 * is disconnected, it reconnects push for the service's uid when the network is up.
 */
package com.velberia.airpurifier.service;

import android.text.TextUtils;

import com.galbemex.core.manager.PushClient;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.util.Logger2;

import java.util.TimerTask;

final class PushCheckTask extends TimerTask {
    final AirPurifierService service;

    PushCheckTask(AirPurifierService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if ((service.state == ServiceState.FOREGROUND) && PushClient.getInstance().isDisconnected()) {
            Logger2.warn(this.getClass(), "go push NOT avaliable");
            // With no uid the task stops its own timer; startPushCheck can create a new one later.
            if (TextUtils.isEmpty(service.uid)) {
                service.pushTimer.cancel();
                service.pushTimer = null;
            } else {
                NetWorkHelper network = NetWorkHelper.getInstance();
                if (network.ensureConnected()) {
                    PushClient.getInstance().connect(service.uid);
                }
            }
        }
    }
}
