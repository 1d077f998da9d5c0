package com.velberia.airpurifier.service.push;

import com.cm.build.BuildFlags;

public interface PushNotificationIds
{
  /**
   * The ids are offset from the interface's hashCode, so they are fixed for one process run but
   * can differ between runs.
   */
  int PM_NOTIFICATION_ID = PushNotificationIds.class.hashCode() + 1;
  int RANK_NOTIFICATION_ID = PushNotificationIds.class.hashCode() + 2;
  int SLEEP_NOTIFICATION_ID = PushNotificationIds.class.hashCode() + 3;
  int SERVICE_NOTIFICATION_ID = PushNotificationIds.class.hashCode() + 4;

  /**
   * This is 5 minutes in debug builds and 65 minutes otherwise.
   */
  int REFRESH_INTERVAL_MS = BuildFlags.debug ? 5 * 60 * 1000
      : 13 * 5 * 60 * 1000;

  /**
   * Period of the alarm that wakes the device for a heartbeat, well inside the 900 s the push
   * connection announces.
   */
  int HEARTBEAT_INTERVAL = 5 * 60 * 1000;
}
