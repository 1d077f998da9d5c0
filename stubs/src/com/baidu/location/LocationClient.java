// Stand-in for the Baidu location SDK (com.baidu.location): reports the phone's own LocationManager fix (GPS and/or network provider) to its listeners as a BDLocation, in GCJ-02 when asked.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {
    /** Without any fix after this long the request ends with TypeCriteriaException. */
    static final long FIX_TIMEOUT_MS = 10_000;

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    private Waiter waiter;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        // Only sets the flag, unlike the Baidu SDK, whose start() begins locating and reports a
        // first fix; this stub delivers nothing until requestLocation is called.
        started = true;
    }

    public void stop() {
        started = false;
        handler.post(this::cancelWait);
    }

    /** Asks for one fix; 0 when the request was taken, 6 when the client is not started. */
    public int requestLocation() {
        // A client that is not started gets 6 here; the Baidu SDK answers 1 for that and keeps 6
        // for a request sent too soon after the previous one.
        if (!started) {
            return 6;
        }
        handler.post(this::locate);
        return 0;
    }

    private List<String> providers() {
        List<String> p = new ArrayList<>();
        if (option.openGps) {
            p.add(LocationManager.GPS_PROVIDER);
        }
        p.add(LocationManager.NETWORK_PROVIDER);
        return p;
    }

    /** Main thread: the newest known fix of the providers, else the next one an enabled provider gives. */
    private void locate() {
        if (!started || waiter != null) {
            return;
        }
        Location best = null;
        for (String p : providers()) {
            try {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                // provider missing or not permitted
            }
        }
        if (best != null) {
            deliver(fromFix(best));
            return;
        }
        Waiter w = new Waiter();
        for (String p : providers()) {
            try {
                if (manager.isProviderEnabled(p)) {
                    manager.requestLocationUpdates(p, 0L, 0f, w, Looper.getMainLooper());
                    w.waiting = true;
                }
            } catch (RuntimeException e) {
                // provider missing or not permitted
            }
        }
        if (!w.waiting) {
            deliver(failure());
            return;
        }
        waiter = w;
        handler.postDelayed(w, FIX_TIMEOUT_MS);
    }

    private void cancelWait() {
        if (waiter != null) {
            manager.removeUpdates(waiter);
            handler.removeCallbacks(waiter);
            waiter = null;
        }
    }

    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        for (BDLocationListener l : listeners) {
            l.onReceiveLocation(location);
        }
    }

    private static BDLocation failure() {
        BDLocation b = new BDLocation();
        b.locType = BDLocation.TypeCriteriaException;
        return b;
    }

    private BDLocation fromFix(Location l) {
        BDLocation b = new BDLocation();
        b.locType = LocationManager.GPS_PROVIDER.equals(l.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        // Only "gcj02" is converted; the Baidu SDK also returns BD-09 coordinates for "bd09ll",
        // which this stub leaves as WGS-84.
        double[] c = "gcj02".equalsIgnoreCase(option.coorType)
                ? toGcj02(l.getLatitude(), l.getLongitude())
                : new double[]{l.getLatitude(), l.getLongitude()};
        b.latitude = c[0];
        b.longitude = c[1];
        b.altitude = l.getAltitude();
        b.radius = l.getAccuracy();
        b.speed = l.getSpeed() * 3.6f;
        b.direction = l.getBearing();
        Bundle extras = l.getExtras();
        b.satelliteNumber = extras == null ? 0 : extras.getInt("satellites", 0);
        if (l.getTime() > 0) {
            b.time = l.getTime();
        }
        return b;
    }

    /** WGS-84 to GCJ-02, the offset datum used in China; points outside China stay as they are. */
    static double[] toGcj02(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double a = 6378245.0, ee = 0.00669342162296594323;
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /** Waits on the main thread for the first fix of any provider, or for the timeout. */
    private final class Waiter implements LocationListener, Runnable {
        boolean waiting;

        @Override
        public void onLocationChanged(Location location) {
            if (waiter == this) {
                cancelWait();
                deliver(fromFix(location));
            }
        }

        @Override
        public void run() {
            if (waiter == this) {
                cancelWait();
                deliver(failure());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
