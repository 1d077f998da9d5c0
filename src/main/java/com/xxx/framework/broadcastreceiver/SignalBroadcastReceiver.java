/*
 * Holds one BaseApplication for its lifetime. Each broadcast's "signal" extra is cast to Signal
 * and passed to dispatchEvent on the thread that delivers the broadcast.
 */
package com.xxx.framework.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xxx.framework.BaseApplication;
import com.xxx.framework.signal.Signal;

/**
 * Receives the local broadcast that SignalSender sends and hands its signal to the application's
 * receivers.
 */
public final class SignalBroadcastReceiver extends BroadcastReceiver {
    private final BaseApplication application;

    public SignalBroadcastReceiver(BaseApplication application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra yields null, which is passed on as it is. An extra of
        // another type throws ClassCastException.
        application.dispatchEvent((Signal) intent.getSerializableExtra("signal"));
    }
}
