/*
 * Moves one live message onto the service's messageHandler thread, where
 * OnlineMessageDisplayRunnable hands it to handlePushMessage.
 */
package com.velberia.airpurifier.service.push;

import com.galbemex.gopush.GoPushMessage;

final class OnlineMessageRunnable implements Runnable
{
  final PushListener outer;
  final GoPushMessage message;

  OnlineMessageRunnable(PushListener outer, GoPushMessage message)
  {
    this.outer = outer;
    this.message = message;
  }

  @Override
  public final void run()
  {
    outer.service.messageHandler.post(new OnlineMessageDisplayRunnable(this));
  }
}
