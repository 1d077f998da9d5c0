/*
 * Sends one UDP search packet repeatedly on a socket that UdpBroadcastRunnable owns, waiting 2 s
 * after each send, until repeatCount sends, an interrupt, a closed socket or an
 * InterruptedIOException stops it. Other exceptions are logged and the loop goes on while sends
 * remain.
 */
package com.galbemex.device;

import com.cm.base.log.CmLogger;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * 每隔2秒重复发送UDP搜索包
 */
final class UdpSearchSender implements Runnable {

    private static final String TAG = "UDPBroadcast";

    private DatagramSocket socket = null;

    private DatagramPacket packet = null;

    private int repeatCount = 1;

    /**
     * Incremented before each attempt, so a failed send still uses up one of repeatCount.
     */
    private int sentCount = 0;

    public UdpSearchSender(DatagramSocket socket, DatagramPacket packet, int repeatCount) {
        this.socket = socket;
        this.packet = packet;
        this.repeatCount = repeatCount;
    }

    @Override
    public final void run() {
        while (!Thread.currentThread().isInterrupted() && sentCount < repeatCount) {
            sentCount++;
            try {
                // The owner closes the socket when its search ends, which stops this loop at the
                // next check.
                if (!socket.isClosed()) {
                    socket.send(packet);
                    CmLogger.debugFormatted(TAG, "send udp search packet %s", sentCount);
                    Thread.sleep(2000);
                } else {
                    break;
                }
            } catch (InterruptedIOException e) {
                break;
            } catch (Exception e) {
                CmLogger.warnWithThrowable(TAG, "send udp search exception", e);
            }
        }
    }
}
