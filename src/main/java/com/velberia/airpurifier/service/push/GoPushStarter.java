/*
 * Opens the push connection to url when there is none or the current one is closed, and only if
 * the network check passes; an open connection is left as it is.
 */
package com.velberia.airpurifier.service.push;

import com.cm.base.log.CmLogger;
import com.xxx.framework.network.NetWorkHelper;

final class GoPushStarter implements Runnable
{

  final PushService service;

  final String url;

  GoPushStarter(PushService service, String url)
  {
    this.service = service;
    this.url = url;
  }

  @Override
  public final void run()
  {
    // A null token removes every pending callback and message on gopushHandler.
    service.gopushHandler.removeCallbacksAndMessages(null);
    CmLogger.warn("PushService", " startGoPush run ");
    if (service.pushConnection == null || service.pushConnection.closed)
    {
      if (!NetWorkHelper.getInstance().ensureConnected())
      {
        CmLogger.warn("PushService", " 没有网络");
        return;
      }
      CmLogger.warn("PushService", " mGoPushCli start: " + url);
      // connect must set pushConnection, since start is called on it next.
      service.connect(url);
      service.pushConnection.start();
      return;
    }
  }
}
