// Stand-in for the ABLE activation SDK (com.device.activator): a module that joined, with the key that proves it to the cloud.
package com.device.activator;

public final class DeviceBindInfo {
    public final String physicalDeviceId;
    public final String validateKey;

    public DeviceBindInfo(String physicalDeviceId, String validateKey) {
        this.physicalDeviceId = physicalDeviceId;
        this.validateKey = validateKey;
    }
}
