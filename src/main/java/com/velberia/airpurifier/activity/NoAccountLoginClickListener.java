/*
 * Click listener that hands every click to ActivityNoAccountLogin.checkNetworkAndVersion with no
 * checks of its own.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

final class NoAccountLoginClickListener implements View.OnClickListener {
    final ActivityNoAccountLogin login;

    NoAccountLoginClickListener(ActivityNoAccountLogin login) {
        this.login = login;
    }

    @Override
    public final void onClick(View view) {
        this.login.checkNetworkAndVersion();
    }
}
