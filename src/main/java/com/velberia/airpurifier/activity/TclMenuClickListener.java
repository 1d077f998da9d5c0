/*
 * Handles taps on the TCL device menu. Position 0 opens ActivityMoreSetting with the activity's
 * pid, and position 1 shows the delete-device dialog. Each of the two reports its own UI click
 * code.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.citylist.StatsReporter;

final class TclMenuClickListener implements AdapterView.OnItemClickListener {

    /** The activity. */
    final ActivityDeviceDetail_TCL activity;

    /**
     * Instantiates a new tcl menu click listener.
     *
     * @param tclActivity
     *            the tcl activity
     */
    TclMenuClickListener(ActivityDeviceDetail_TCL tclActivity) {
        activity = tclActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0: {
                Intent intent = new Intent(activity, ActivityMoreSetting.class);
                // ActivityMoreSetting receives the pid as an extra under the key "pid".
                intent.putExtra("pid", activity.pid);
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
        // The popup is dismissed after every tap, whether or not the position had a case.
        activity.deviceMenuPopup.dismiss();
    }

}
