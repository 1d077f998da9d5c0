/*
 * Starts one scan round: it registers scanReceiver for scan result broadcasts unless already
 * registered and asks the Wi-Fi manager to scan. ScanResultReceiver posts this task again until a
 * device AP appears.
 */
package com.velberia.airpurifier.citylist;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.cm.base.log.CmLogger;
import com.galbemex.app.AppHolder;
import com.xxx.framework.network.NetWorkHelper;

final class WifiScanTask implements Runnable {

    final DeviceConnectHelper owner;

    WifiScanTask(DeviceConnectHelper parentTask) {
        owner = parentTask;
    }

    @Override
    public final void run() {
        // Cleared before scanning, so this round's results are not dropped after an earlier
        // unregisterScanReceiver.
        owner.scanCancelled = false;
        CmLogger.debug(DeviceConnectHelper.TAG, "registerScanApReceiver");
        if (!owner.receiverRegistered) {
            owner.receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            AppHolder.getInstance().app.registerReceiver(owner.scanReceiver, filter);
        }
        NetWorkHelper.getInstance().wifiManager.startScan();
    }
}
