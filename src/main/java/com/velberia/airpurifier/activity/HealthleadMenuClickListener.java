package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.AdapterView;

import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.util.WebViewLauncher;

/**
 * Handles taps on the filter popup menu. Position 0 opens the filter shop page and position 1
 * the filter change (entrance type sleepModeCode, 2). Any other position only closes the popup.
 */
final class HealthleadMenuClickListener implements AdapterView.OnItemClickListener {

    /** The activity. */
    final ActivityDeviceDetail_Healthlead activity;

    /**
     * Instantiates a new healthlead menu click listener.
     *
     * @param healthleadActivity
     *            the healthlead activity
     */
    HealthleadMenuClickListener(ActivityDeviceDetail_Healthlead healthleadActivity) {
        activity = healthleadActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0: {
                WebViewLauncher.openWebView(
                        activity,
                        "http://www.filtershop.example/app/buyfilter.html?f=app",
                        activity.getString(R.string.card_filter_menu_buy));
                StatsReporter.reportUiClick(71);
                break;
            }
            case 1: {
                ActivityDeviceDetail_Healthlead.openColatoriumChange(activity, activity.sleepModeCode);
                StatsReporter.reportUiClick(72);
                break;
            }
        }
        // This runs after the switch, so the popup is dismissed for every position, including ones
        // with no case.
        activity.filterMenuPopup.dismiss();
    }

}
