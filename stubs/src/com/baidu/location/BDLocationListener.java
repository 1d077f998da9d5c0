// Stand-in for the Baidu location SDK (com.baidu.location): receives each fix the LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
