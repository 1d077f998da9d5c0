/*
 * Reads the Healthlead detail activity's productId and deviceMenuPopup when a row is clicked.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.citylist.StatsReporter;

/**
 * Handles the device detail "more" menu: row 0 opens more settings, row 1 asks to delete the device.
 */
final class MoreItemClickListener implements AdapterView.OnItemClickListener{

    final ActivityDeviceDetail_Healthlead activity;

    MoreItemClickListener(ActivityDeviceDetail_Healthlead activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each handled row also reports a UI click, 62 for delete and 61 for settings, and the
        // settings screen receives productId as pid.
        switch (position) {
            case 1:{
                ActivityDeviceDetail_Healthlead.showDeleteDialog(activity);
                StatsReporter.reportUiClick(62);
            }break;
            case 0:{
                Intent intent = new Intent(activity, ActivityMoreSetting.class);
                intent.putExtra("pid", activity.productId);
                activity.startActivity(intent);
                StatsReporter.reportUiClick(61);

            }break;
        }
        // The popup closes after any click, including rows other than 0 and 1.
        activity.deviceMenuPopup.dismiss();
    }
}
