/*
 * Click listener that dismisses the given dialog and then forwards the click to an optional extra
 * listener. Either one may be null, and a null one is simply skipped.
 */
package com.velberia.airpurifier.activity;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    final ActivityAddDevice device;
    final Dialog dialog;
    final View.OnClickListener listener;

    DialogDismissClickListener(ActivityAddDevice addDevicevice, Dialog dialog2,
            View.OnClickListener extra) {
        device = addDevicevice;
        dialog = dialog2;
        listener = extra;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before the extra listener runs, so that handler always runs
        // after the dismiss call.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
