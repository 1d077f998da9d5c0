/*
 * Handles taps on the Mfresh buy menu. Position 0 opens a product page in a web view with a fixed
 * title string, and position 1 shows the activity's reset-filter dialog. Each of these two reports
 * its own UI click code.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.util.WebViewLauncher;

final class MfreshBuyMenuClickListener implements AdapterView.OnItemClickListener {

    /** The activity. */
    final ActivityDeviceDetail_Mfresh activity;

    /**
     * Instantiates a new mfresh buy menu click listener.
     *
     * @param mfreshActivity
     *            the mfresh activity
     */
    MfreshBuyMenuClickListener(ActivityDeviceDetail_Mfresh mfreshActivity) {
        activity = mfreshActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                WebViewLauncher
                        .openWebView(activity, "http://detail.tmall.com/item.htm?spm=0.0.0.0.t5Pxgz&id=45211130867",
                                "购买滤网");
                StatsReporter.reportUiClick(71);
                break;
            case 1:
                activity.showResetFilterDialog();
                StatsReporter.reportUiClick(72);
                break;
        }
        // The popup is dismissed after every tap, so a position without a case only closes it.
        activity.menuPopup.dismiss();
    }

}
