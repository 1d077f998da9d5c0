// Stand-in for the Baidu location SDK (com.baidu.location): the options a LocationClient works with.
package com.baidu.location;

public final class LocationClientOption {

    /** Battery_Saving locates by network only; GPS is used as well when openGps is set. */
    public enum LocationMode {
        Battery_Saving
    }

    boolean openGps;
    LocationMode mode = LocationMode.Battery_Saving;
    String coorType = "gcj02";
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /** "gcj02" gives coordinates in the Chinese GCJ-02 datum; anything else leaves the phone's WGS-84 values. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        // Ignored here, whereas the Baidu SDK relocates every scanSpan ms from 1000 up.
        this.scanSpan = scanSpan;
    }
}
