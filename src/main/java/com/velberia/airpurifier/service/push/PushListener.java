/*
 * Bridges the push client's callbacks to PushService and reads its pushConnection, destroyed flag,
 * mainHandler and pendingRankRequest. Message callbacks are wrapped in runnables and posted to the
 * main handler only while the service is not destroyed. onOpen calls the service directly on the
 * callback's thread, and onClose always posts a ReconnectRunnable.
 */
package com.velberia.airpurifier.service.push;

import com.cm.base.log.CmLogger;
import com.galbemex.gopush.GoPushListenerAdapter;
import com.galbemex.gopush.GoPushMessage;

import java.util.ArrayList;

/**
 * Push-connection callbacks move work onto the service's main handler and skip it once the service
 * is destroyed.
 */
final class PushListener extends GoPushListenerAdapter
{
  final PushService service;

  PushListener(PushService service)
  {
    this.service = service;
  }

  @Override
  public final void onOpen()
  {
    CmLogger.warn("PushService", "--------------- onOpen " + service.pushConnection.url);
    service.onGoPushOpened();
  }

  @Override
  public final void onMessage(GoPushMessage message)
  {
    CmLogger.debug("PushService", "--------------- OnlineMessage : \n" + message);
    //在主线程中处理
    if (!service.destroyed)
    {
      service.mainHandler.post(new OnlineMessageRunnable(this, message));

    }
  }

  @Override
  public final void onOfflineMessages(ArrayList messages)
  {
    // Offline batches follow the same rule as single messages: nothing is posted once the service
    // is destroyed.
    if (!service.destroyed)
    {
      service.mainHandler.post(new MessageListRunnable(this, messages));
    }
  }

  @Override
  public final void onError(Throwable t, String reason)
  {
    // Errors are only logged, and nothing is posted to the service.
    CmLogger.error("PushService", " GoPushCli onError :" + t);
    t.printStackTrace();
  }

  @Override
  public final void onClose()
  {
    CmLogger.warn("PushService", " GoPushCli onClose num: " + service.pendingRankRequest);
    // Posted without checking destroyed, unlike the message callbacks.
    service.mainHandler.post(new ReconnectRunnable(this));
  }
}
