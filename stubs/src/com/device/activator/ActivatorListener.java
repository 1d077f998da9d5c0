// Stand-in for the ABLE activation SDK (com.device.activator): the result of an activation.
package com.device.activator;

import java.util.List;

public interface ActivatorListener {
    /** The modules that joined, as DeviceBindInfo. */
    void onDevicesFound(List list);

    void onError(Exception exception);
}
