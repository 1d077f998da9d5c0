/*
 * Handles taps on the Mfresh more menu. Position 0 opens ActivityMoreSetting with the device pid,
 * and position 1 shows the delete-device dialog. Each of the two reports its own UI click code.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.citylist.StatsReporter;

final class MfreshMenuClickListener implements AdapterView.OnItemClickListener {

    /** The activity. */
    final ActivityDeviceDetail_Mfresh activity;

    /**
     * Instantiates a new mfresh menu click listener.
     *
     * @param mfreshActivity
     *            the mfresh activity
     */
    MfreshMenuClickListener(ActivityDeviceDetail_Mfresh mfreshActivity) {
        activity = mfreshActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0: {
                Intent intent = new Intent(activity, ActivityMoreSetting.class);
                // ActivityMoreSetting receives the device pid as an extra under the key "pid".
                intent.putExtra("pid", activity.devicePid);
                activity.startActivity(intent);
                StatsReporter.reportUiClick(61);
                break;
            }
            case 1: {
                activity.showDeleteDeviceDialog();
                StatsReporter.reportUiClick(62);
                break;
            }
        }
        // The popup is dismissed after every tap, including positions that have no case.
        activity.moreMenuPopup.dismiss();
    }

}
