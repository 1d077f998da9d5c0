/*
 * Handler thread of priority 5 that calls initMid on itself once its looper is ready, before it
 * handles any message.
 */
package com.velberia.airpurifier.service.push;

import android.os.HandlerThread;

final class ServiceHandlerThread extends HandlerThread
{
  final PushService service;

  ServiceHandlerThread(PushService service, String name)
  {
    super(name, 5);
    this.service = service;
  }

  @Override
  protected final void onLooperPrepared()
  {
    service.initMid();
  }
}
