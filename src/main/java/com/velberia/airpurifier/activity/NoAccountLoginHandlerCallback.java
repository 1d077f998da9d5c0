/*
 * Handles messages for the no-account login screen. A what of 1 stores the current time as the end
 * time, 4 and 5 are consumed, and 6 logs the end of the scan and calls onDeviceScanFinished. Any
 * code other than 1, 4 and 5, including 6, returns false to the handler.
 */
package com.velberia.airpurifier.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class NoAccountLoginHandlerCallback implements Handler.Callback {
    final ActivityNoAccountLogin login;

    NoAccountLoginHandlerCallback(ActivityNoAccountLogin login) {
        this.login = login;
    }

    @Override
    public final boolean handleMessage(Message message) {
        boolean now = true;
        switch (message.what) {
            case 1:
                this.login.endTime = System.currentTimeMillis();
                break;
            case 4:
            case 5:
                break;
            case 6:
                Log.d(ActivityNoAccountLogin.TAG, "scan finish");
                int arg1 = message.arg1;
                ActivityNoAccountLogin.onDeviceScanFinished(this.login);
                // falls through: the message is reported as not handled
            default:
                now = false;
                break;
        }
        return now;
    }
}
