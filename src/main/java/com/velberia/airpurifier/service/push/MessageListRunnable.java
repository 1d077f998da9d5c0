/*
 * Forwards a received batch, stored by reference, to the service's messageHandler, where
 * BestMessageRunnable picks the one to show.
 */
package com.velberia.airpurifier.service.push;

import java.util.ArrayList;

final class MessageListRunnable implements Runnable
{
  final PushListener outer;

  final ArrayList messages;

  MessageListRunnable(PushListener outer, ArrayList messages)
  {
    this.outer = outer;
    this.messages = messages;
  }

  @Override
  public final void run()
  {
    outer.service.messageHandler.post(new BestMessageRunnable(this));
  }
}
