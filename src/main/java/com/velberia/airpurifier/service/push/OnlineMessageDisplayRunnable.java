/*
 * Shows a single online message through handlePushMessage with true, where the batch path passes
 * false.
 */
package com.velberia.airpurifier.service.push;

final class OnlineMessageDisplayRunnable implements Runnable
{

  final OnlineMessageRunnable parent;

  OnlineMessageDisplayRunnable(OnlineMessageRunnable parent)
  {
    this.parent = parent;
  }

  @Override
  public final void run()
  {
    PushService.handlePushMessage(parent.outer.service, parent.message, true);
  }
}
