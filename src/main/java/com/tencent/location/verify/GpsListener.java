/*
 * Receives GPS status and location callbacks and writes their results into the GpsTracker that
 * created it, sharing its package-private status bits, satellite counts, last fix and fix time.
 * Status events add bits to status and recount satellites. Each accepted location becomes a GpsFix
 * that is passed to the tracker's callback. Enabling or disabling the "gps" provider sets status
 * to 4 or 0 and reports it.
 */
package com.tencent.location.verify;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsListener
  implements GpsStatus.Listener, LocationListener
{
  private GpsListener(GpsTracker t)
  {
    this.tracker = t;
  }

  // the byte argument only tells this constructor apart from the private one
  GpsListener(GpsTracker t, byte b)
  {
    this(t);
  }

  private GpsTracker tracker = null;

  @Override
  public final void onGpsStatusChanged(int eventType) {
    // These are GpsStatus event codes: 1 is started, 2 is stopped, 3 is first fix. Stopped ORs in
    // 0, so it leaves status unchanged; this method only adds bits and never clears them.
    switch (eventType) {
    case 1:
      this.tracker.status |= 1;
      break;
    case 2:
      this.tracker.status |= 0;
      break;
    case 3:
      this.tracker.status |= 2;
      break;
    default:
      break;
    }

    this.tracker.updateSatelliteCounts();
  }

  @Override
  public final void onLocationChanged(Location location)
  {
    if (location != null) {
      double lat = location.getLatitude();
      double lng = location.getLongitude();
      // Drops the fix without changing any state when latitude or longitude equals one of two
      // exact values, lies within 1e-8 of zero, or falls outside ±90 or ±180.
      if (((lat == 29.999998211860657D) || (lng == 103.99999916553497D) || ((lat > -1.0E-008D) && (lat < 1.0E-008D)) || ((lng > -1.0E-008D) && (lng < 1.0E-008D)) || (lat < -90.0D) || (lat > 90.0D) || (lng < -180.0D) || (lng > 180.0D))) {
        return;
      }
      // The time is set before the recount so that the GpsFix below carries this time.
      tracker.lastFixTime = System.currentTimeMillis();
      tracker.updateSatelliteCounts();

      // Sets the same bit as the first-fix status event.
      tracker.status |= 2;

      tracker.lastFix = new GpsFix(tracker, location, tracker.satelliteCount, tracker.usedSatelliteCount, tracker.status, tracker.lastFixTime);

      if (tracker.callback != null)
        tracker.callback.onGpsFix(tracker.lastFix);
    }
  }

  @Override
  public final void onProviderDisabled(String provider)
  {
    if (provider != null) {
      try {
        // Only the "gps" provider affects state.
        if (!provider.equals("gps")) {
          return;
        }
      }
      catch (Exception ex)
      {
        return;
      }
      // Disabling zeroes both satellite counts and every status bit.
      this.tracker.usedSatelliteCount = 
        (this.tracker.satelliteCount = 0);
      this.tracker.status = 0;
      if (this.tracker.callback != null)
        this.tracker.callback.onGpsStatus(this.tracker.status);
    }
  }

  @Override
  public final void onProviderEnabled(String provider) {
    if (provider != null) {
      try {
        if (!provider.equals("gps")) {
          return;
        }
      }
      catch (Exception e)
      {
        return;
      }
      // Enabling replaces any earlier bits with 4, the same value start uses for an enabled
      // provider.
      this.tracker.status = 4;
      if (this.tracker.callback != null)
        this.tracker.callback.onGpsStatus(this.tracker.status);
    }
  }

  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras)
  {
  }
}
