// Stand-in for the Baidu location SDK (com.baidu.location): one fix as the LocationClient reports it.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    /** Coordinates the SDK reports when it has no fix. */
    static final double NO_FIX = 4.9E-324;

    int locType;
    double latitude = NO_FIX, longitude = NO_FIX, altitude;
    float radius, speed, direction;
    int satelliteNumber;
    long time = System.currentTimeMillis();

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /** km/h. */
    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getDirection() {
        return direction;
    }

    /** Addresses come only with a reverse-geocoding option, which nothing sets. */
    public String getAddrStr() {
        return null;
    }

    /** Operator of the cell network: 0 = unknown. */
    public int getOperators() {
        // Always 0 in this stub, whereas the Baidu SDK reports the cell operator when it knows it.
        return 0;
    }
}
