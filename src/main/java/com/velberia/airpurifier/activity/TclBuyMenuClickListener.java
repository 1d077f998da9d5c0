/*
 * Handles taps on the TCL filter popup. Only position 0 does anything: it opens the store page in
 * a web view titled with the buy-filter string and reports a UI click code.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.AdapterView;

import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.util.WebViewLauncher;

final class TclBuyMenuClickListener implements AdapterView.OnItemClickListener {

    /** The activity. */
    final ActivityDeviceDetail_TCL activity;

    /**
     * Instantiates a new tcl buy menu click listener.
     *
     * @param tclActivity
     *            the tcl activity
     */
    TclBuyMenuClickListener(ActivityDeviceDetail_TCL tclActivity) {
        activity = tclActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                WebViewLauncher.openWebView(activity, "http://purifier-store.example/mobile/",
                        activity.getString(R.string.card_filter_menu_buy));
                StatsReporter.reportUiClick(71);
                break;
        }
        // Every tap dismisses the popup, so any position other than 0 only closes it.
        activity.filterPopup.dismiss();
    }

}
