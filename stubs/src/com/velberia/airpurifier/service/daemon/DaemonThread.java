// Stand-in for the daemon keep-alive SDK: the thread a daemon runs on.
package com.velberia.airpurifier.service.daemon;

public class DaemonThread extends Thread {
}
