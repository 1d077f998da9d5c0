/*
 * Picks the batch message with the largest mid and shows it through handlePushMessage with false,
 * then clears the service's receivedMids even when the batch was empty.
 */
package com.velberia.airpurifier.service.push;

import com.galbemex.gopush.GoPushMessage;

final class BestMessageRunnable implements Runnable
{

  final MessageListRunnable parent;

  BestMessageRunnable(MessageListRunnable parent)
  {
    this.parent = parent;
  }

  @Override
  public final void run()
  {
    if (parent.messages.size() > 0)
    {
      GoPushMessage bestMsg = (GoPushMessage) parent.messages.get(0);
      for (int i = 0; i < parent.messages.size(); ++i)
      {
        // Strict greater-than keeps the first of tied mids: for 5, 9, 9 index 1 wins.
        if (((GoPushMessage) parent.messages.get(i)).mid > bestMsg.mid)
        {
          bestMsg = (GoPushMessage) parent.messages.get(i);
        }
      }
      //显示最好的一条
      PushService.handlePushMessage(parent.outer.service, bestMsg, false);
    }
    parent.outer.service.receivedMids.clear();
  }
}
