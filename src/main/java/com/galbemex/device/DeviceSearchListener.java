package com.galbemex.device;

import com.galbemex.wifi.WifiDeviceInfo;

/**
 * Device搜索监听器
 */
public interface DeviceSearchListener {

    /**
     * 找到设备后回调
     *
     * @param foundDevice 搜索到的设备信息
     */
    public void onDeviceFound(WifiDeviceInfo foundDevice);

    /**
     * 搜索结束后回调
     */
    public void onSearchFinished();

}
