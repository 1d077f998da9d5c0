/*
 * Starts and stops GPS listening for one callback. start obtains the system LocationManager,
 * registers a GpsListener for both location updates and status events, and sets status according
 * to whether the gps provider is enabled. stop unregisters that listener. The listener writes fix
 * data back into the package-private fields, and updateSatelliteCounts recounts satellites from
 * the manager's current GpsStatus.
 */
package com.tencent.location.verify;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.Iterator;

public final class GpsTracker
{
  /**
   * Static, so it is shared by all instances and overwritten by each successful start.
   */
  private static LocationManager locationManager = null;
  private static float accuracy = 0.0F;
  private Context context = null;
  private GpsListener listener = null;
  LocationCallback callback = null;
  GpsFix lastFix = null;
  private boolean started = false;
  /**
   * A zero-length array used only as the monitor for start and stop.
   */
  private byte[] lock = new byte[0];
  /**
   * Holds 1024 until start sets it to 4 or 0.
   */
  int status = 1024;
  long lastFixTime = 0L;
  private boolean ready = false;
  int satelliteCount = 0;
  int usedSatelliteCount = 0;

  final void updateSatelliteCounts()
  {
    this.usedSatelliteCount = 0;
    this.satelliteCount = 0;
    // Needs locationManager to have been set by start; otherwise this throws NullPointerException.
    GpsStatus gpsStatus = locationManager.getGpsStatus(null);
    if (gpsStatus != null)
    {
      int upperLimit = gpsStatus.getMaxSatellites();
      Iterator iter = gpsStatus.getSatellites().iterator();
      if (iter != null)
      {
        // The <= test lets the count reach one past the maximum: with getMaxSatellites() at 3 and
        // five satellites listed, the loop runs while the count is 0-3 and stops at 4.
        while ((iter.hasNext()) && (this.satelliteCount <= upperLimit))
        {
          this.satelliteCount += 1;
          if (((GpsSatellite)iter.next()).usedInFix())
            this.usedSatelliteCount += 1;
        }
      }
    }
  }

  public final void stop()
  {
    synchronized (this.lock) {
      // Calling stop when not started does nothing.
      if (this.started)
      {
        if ((locationManager != null) && (this.listener != null)) {
            locationManager.removeGpsStatusListener(this.listener);
            locationManager.removeUpdates(this.listener);
        }
        this.started = false;
      }
    }
  }

  public final boolean start(LocationCallback c, Context ctx)
  {
    boolean ret = true;
    synchronized (this.lock) {
      // A second start returns true and ignores the new callback and context.
      if (this.started)
      {
        ret = this.started;
      }
      else if ((ctx == null) || (c == null))
      {
        ret = false;
      }
      else
      {
        this.context = ctx;
        this.callback = c;
        try
        {
          locationManager = (LocationManager)this.context.
            getSystemService("location");
          this.listener = new GpsListener(this, (byte)0);
          if (locationManager == null)
          {
            ret = false;
          }
          else if (this.listener == null)
          {
            ret = false;
          }
          else
          {
            // Asks for updates every 1000 ms with no minimum distance.
            locationManager.requestLocationUpdates("gps", 1000L, 0.0F, 
              this.listener);
            locationManager.addGpsStatusListener(this.listener);
            if (locationManager.isProviderEnabled("gps"))
              this.status = 4;
            else {
              this.status = 0;
            }
            this.started = true;
            ret = this.started;
          }
        }
        catch (Exception e) {
          // Any failure, such as a refused registration, returns false, but context and callback
          // have already been replaced.
          ret = false;
        }
      }
    }

    return ret;
  }
}
