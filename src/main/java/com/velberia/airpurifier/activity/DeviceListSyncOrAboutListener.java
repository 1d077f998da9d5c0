/*
 * Handles taps in the device list menu. Position 0 queues an upgrade check with the app's version
 * name and code, and position 1 opens the about screen. Both positions report a UI click to
 * statistics, and the popup is dismissed after every tap, even one outside these positions.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galbemex.app.AppHolder;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.task.UpgradeTask;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.citylist.StatsReporter;

final class DeviceListSyncOrAboutListener implements AdapterView.OnItemClickListener {
    final ActivityDeviceList deviceList;

    DeviceListSyncOrAboutListener(ActivityDeviceList deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (position) {
            case 0:
                AppHolder.getInstance();
                // The fixed strings and the final true are passed unchanged on every check; only
                // the two version values come from the app.
                AirPurifierService.runTask(new UpgradeTask(
                        this.deviceList,
                        AirPurifierApp.getVersionName(),
                        AirPurifierApp.getInstance().getVersionCode(),
                        "android",
                        "cmcc",
                        true));
                StatsReporter.reportUiClick(52);
                break;
            case 1:
                this.deviceList.startActivity(new Intent(this.deviceList, ActivityAbout.class));
                StatsReporter.reportUiClick(55);
                break;
        }
        this.deviceList.menuPopup.dismiss();
    }
}
