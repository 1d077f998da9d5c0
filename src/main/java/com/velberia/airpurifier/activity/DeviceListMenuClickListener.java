/*
 * Handles taps in the device list menu popup. Position 0 queues an upgrade check with the app's
 * version name and code, position 1 opens a service web page for one device type only, and
 * position 2 opens the about screen. Taps at 0 and 2 are reported to statistics. The popup is
 * dismissed after every tap, including positions with no case.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galbemex.app.AppHolder;
import com.galbemex.device.Device;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.universal.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.task.UpgradeTask;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.util.WebViewLauncher;

final class DeviceListMenuClickListener implements AdapterView.OnItemClickListener {
    final ActivityDeviceList deviceList;

    DeviceListMenuClickListener(ActivityDeviceList deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (position) {
            case 0:
                AppHolder.getInstance();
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
                Device device = DeviceManager.getCurrentDevice();
                // The page opens only when a current device exists and its type id equals this
                // value; otherwise the tap just closes the popup.
                if (device != null && device.getTypeId() == 1000000001) {
                    WebViewLauncher.openWebView(this.deviceList,
                            "http://support.example/html/service.html",
                            this.deviceList.getString(R.string.btn_post_sale));
                }
                break;
            case 2:
                this.deviceList.startActivity(new Intent(this.deviceList, ActivityAbout.class));
                StatsReporter.reportUiClick(55);
                break;
        }
        this.deviceList.menuPopup.dismiss();
    }
}
