/*
 * Clears NetWorkHelper's single listener field, whatever it holds; WifiStateListener posts it once
 * the phone is back on its former network.
 */
package com.velberia.airpurifier.citylist;

import com.xxx.framework.network.NetWorkHelper;

final class ClearListenerTask implements Runnable {

    final WifiStateListener owner;

    ClearListenerTask(WifiStateListener task) {
        owner = task;
    }

    @Override
    public final void run() {
        NetWorkHelper.getInstance().listener = null;
    }
}
