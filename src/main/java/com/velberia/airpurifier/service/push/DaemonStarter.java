/*
 * Gathers the application context's package name and APK code path, pairs them with a new
 * DaemonConfig and an empty HashMap, and calls start() on a DaemonConfig2 built from them.
 */
package com.velberia.airpurifier.service.push;

import android.content.Context;

import com.velberia.airpurifier.service.daemon.DaemonConfig;
import com.velberia.airpurifier.service.daemon.DaemonConfig2;

import java.util.HashMap;

final class DaemonStarter implements Runnable {

  final PushService service;

  DaemonStarter(PushService service) {
    this.service = service;
  }


  public final void run () {
    Context context = this.service.getApplicationContext();

    // Passed empty; nothing is put into it here.
    HashMap internalClientConfig = new HashMap();

    DaemonConfig daemonConfig = new DaemonConfig();
    String sn = context.getPackageName();

    String apkCodePath = context.getPackageCodePath();

    new DaemonConfig2(daemonConfig, sn, apkCodePath, internalClientConfig).start();
  }
}
