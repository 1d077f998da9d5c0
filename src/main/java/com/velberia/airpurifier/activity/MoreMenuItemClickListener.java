package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.citylist.StatsReporter;

/**
 * Handles the top "more" menu: 0 opens settings with the product id, 1 asks to delete the device, and each
 * reports its own click code.
 */
final class MoreMenuItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityDeviceDetail_3M activity;

    MoreMenuItemClickListener(ActivityDeviceDetail_3M mAct) {
        this.activity = mAct;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(position) {
            case 0:
                Intent moreSettings = new Intent(this.activity, ActivityMoreSetting.class);
                moreSettings.putExtra("pid", this.activity.productId);
                this.activity.startActivity(moreSettings);
                StatsReporter.reportUiClick(61);
                break;
            case 1:
                ActivityDeviceDetail_3M.showDeleteDeviceDialog(this.activity);
                StatsReporter.reportUiClick(62);
        }

        this.activity.topMenuPopup.dismiss();
    }
}
