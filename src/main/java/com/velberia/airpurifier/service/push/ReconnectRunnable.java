package com.velberia.airpurifier.service.push;

/**
 * Reconnects after a close, at most three times in a row; an opened connection resets the count.
 */
final class ReconnectRunnable implements Runnable
{

  final PushListener listener;

  ReconnectRunnable(PushListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    // Observers are notified of the state change even when the service is already destroyed.
    listener.service.notifySyncStateChanged();
    if (listener.service.destroyed)
    {
      return;
    }
    if (listener.service.pendingRankRequest < 3)
    {
      listener.service.connectWithKey(listener.service.goPushKey);
      listener.service.pendingRankRequest++;
    }
  }
}
