/*
 * Runs once, after the delay CheckWifiFragment gives when it posts the task, to end a wifi switch
 * that has not finished. If waiting is still true, it closes the owner's progress dialog while the
 * activity is alive. It then opens a failure dialog whose button opens the system wifi settings.
 * waiting stays true until that dialog is dismissed, so the owner's refreshWifiStatus keeps the
 * screen frozen in the meantime. The owner clears waiting itself when the target BSSID is reached
 * or the view is destroyed.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.galbemex.universal.R;
import com.velberia.airpurifier.view.DialogButtonCallback;
import com.xxx.framework.util.Logger2;

final class ConnectTimeoutTask implements Runnable {

    boolean waiting;
    private final long timeoutMillis;
    final CheckWifiFragment owner;
    final String bssid;

    public ConnectTimeoutTask(CheckWifiFragment owner, String bssid) {
        this.owner = owner;
        timeoutMillis = 5 * 1000;
        this.bssid = bssid;
    }

    @Override
    public final void run() {
        // False means the switch already finished or was cancelled, so nothing happens.
        if (waiting) {
            Logger2.info(this.owner.getClass(), "lgy closeProcessDialog");
            if ((this.owner.progressDialog != null) && (this.owner.progressDialog.isShowing())) {
                if ((this.owner.getActivity() != null) && (!this.owner.getActivity().isFinishing())) {
                    try {
                        this.owner.progressDialog.dismiss();
                    } catch (Exception e) {
                        // Dropping the reference makes the owner build a new progress dialog on
                        // the next switch.
                        this.owner.progressDialog = null;
                    }
                }
            }

            this.owner.showDialog(
                    this.owner.getString(R.string.dialog_connect_failed_title),
                    this.owner.getString(R.string.dialog_connect_failed_content),
                    this.owner.getString(R.string.dialog_connect_failed_btn),
                    new DialogButtonCallback() {

                        @Override
                        public void onButtonClick() {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            owner.startActivity(intent);
                        }
                    },
                    new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            waiting = false;
                        }
                    }
            );
        }
    }
}
