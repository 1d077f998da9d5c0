/*
 * Reads replies from a shared TcpClient's input stream on its own thread and passes each buffer
 * with a non-zero parsed command to the client's listener as a WifiCmdDataPackage. It reads the
 * client's socket, input, listener and host fields directly, so the client must set them before
 * starting this thread. The loop ends on interrupt, on a null input or socket, or when input is
 * shut down. After six failed reads in a row it reports the failure and calls onDisconnected.
 */
package com.galbemex.device;

import com.galbemex.wifi.WifiCmdDataPackage;
import com.cm.base.log.CmLogger;
import com.velberia.airpurifier.AirPurifierApp;

import org.bouncycastle.util.Arrays;

/**
 * Tcp数据接收线程
 */
final class TcpReceiveThread extends Thread {

    private static final String TAG = "TCPClientRunnable";

    final TcpClient connection;

    /**
     * One 512-byte buffer is reused for every read. Each package is built from the whole buffer,
     * not only the bytes just read.
     */
    byte[] receiveBuffer = new byte[512];

    public TcpReceiveThread(TcpClient connection, String threadName) {
        super(threadName);
        this.connection = connection;
    }

    @Override
    public final void run() {
        // Counts consecutive failed reads, meaning a negative length or an exception. Any
        // successful read resets it to zero.
        int count = 0;
        while (!this.isInterrupted()
                && connection.input != null) {
            if (connection.socket == null) {
                CmLogger.warn(TAG, "mSocket is null, exit received thread");
                return;
            }
            if (connection.socket.isInputShutdown()) {
                CmLogger.info(TAG, "mSocket.isInputShutdown(), exit received thread");
                return;
            }
            // Zeroing first means bytes past the current read stay 0 instead of holding an
            // earlier, longer reply.
            Arrays.fill(receiveBuffer, (byte) 0);
            try {
                int len = connection.input.read(receiveBuffer, 0, receiveBuffer.length);
                if (len < 0) {
                    count++;// 一直读到小于0，说明socket不正常了，等待5次
                    CmLogger.warn(TAG, "read data's length is less zero");
                } else {
                    count = 0;
                    // 正常取到数据，检查cmd，并通知上层
                    byte[] receivedData = receiveBuffer;
                    // A parsed command of 0 is dropped without notifying the listener.
                    short cmd = WifiCmdDataPackage.parseCmd(receivedData);
                    if (cmd != 0) {
                        if (connection.listener != null) {
                            WifiCmdDataPackage pkg = new WifiCmdDataPackage(cmd, receivedData);
                            connection.listener.onPacketReceived(pkg);
                        }
                    }
                }
            } catch (Exception e) {
                count++;
                CmLogger.warnWithThrowable(TAG, "receive data exception", e);
            }
            // Gives up on the sixth consecutive failed read: it reports the local
            // connection failure and calls onDisconnected before leaving the loop.
            if (count > 5) {
                CmLogger.warnFormatted(TAG, "can't receive any data from tcp socket(%s), break the thread", connection.host);
                AirPurifierApp.getInstance().sendLocalConnectionFailed("receive tcp data error", connection.host);
                if (connection.listener != null) {
                    connection.listener.onDisconnected();
                }
                return;
            }
            try {
                // A 10 ms pause between reads. An interrupt during the pause ends the thread
                // quietly, without onDisconnected or a failure report.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                CmLogger.warnWithThrowable(TAG, "receive data exception when sleep", e);
                return;
            }
        }
        // Reached only when the loop condition fails, that is on interrupt or a null input stream.
        CmLogger.warn(TAG, "isInterrupted(): " + this.isInterrupted()
                + "; mInputStream is null ? "
                + (connection.input == null));
    }
}
