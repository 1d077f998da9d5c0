/*
 * Turns a tap on the filter popup list into an action and a click report, then closes the popup; a
 * position other than 0 or 1 only closes it.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.util.WebViewLauncher;

/**
 * Handles the filter menu: 0 opens the buy-filter web page, 1 the filter change (entrance type 2);
 * each reports click code 71 or 72.
 */
final class FilterMenuItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Supplies the context for launched screens, the mode value passed on, and the popup that is
     * closed.
     */
    final ActivityDeviceDetail_3M activity;

    FilterMenuItemClickListener(ActivityDeviceDetail_3M mAct) {
        this.activity = mAct;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(position) {
            case 0:
                WebViewLauncher.openWebView(this.activity, "http://www.shop.example/app/buyfilter.html?f=app", "\u8d2d\u4e70\u6ee4\u7f51");
                StatsReporter.reportUiClick(71);
                break;
            case 1:
                // Passes the activity's unusedModeValue as the second argument to the filter
                // change screen.
                ActivityDeviceDetail_3M.openColatoriumChange(this.activity, this.activity.unusedModeValue);
                StatsReporter.reportUiClick(72);
        }

        this.activity.filterMenuPopup.dismiss();
    }
}
