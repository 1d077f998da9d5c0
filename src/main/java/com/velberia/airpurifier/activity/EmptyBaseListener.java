/*
 * Dialog button callback tied to a base activity whose click handler has no body, so pressing the
 * button runs nothing here.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.view.DialogButtonCallback;

final class EmptyBaseListener implements DialogButtonCallback {
    final AirpurifierBaseActivity activity;

    EmptyBaseListener(AirpurifierBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick() {
    }
}
