package com.velberia.airpurifier.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 stops the active ripple and redraws; message 2 shows the device's speed mode and
 * clears the pending one.
 */
final class DeviceDetailHandler extends Handler {
    final ActivityDeviceDetail_3M activity;

    DeviceDetailHandler(ActivityDeviceDetail_3M mAct) {
        this.activity = mAct;
    }

    @Override
    public final void handleMessage(Message what) {
        switch(what.what) {
            case 1:
                if(this.activity.activeRipple != null) {
                    this.activity.activeRipple.stopRipple();
                }

                this.activity.refreshView();
                break;
            case 2:
                ActivityDeviceDetail_3M.updateSpeedModeImages(this.activity);
                ActivityDeviceDetail_3M.resetPendingSpeedMode(this.activity);
        }

    }
}
