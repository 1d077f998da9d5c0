/*
 * Performs one queued write of a byte array to the shared TcpClient's output stream, then flushes.
 * It returns without writing if the output is null, is shut down, or the socket is not connected.
 * An IOException reports the local connection failure and calls onDisconnected, while a
 * NullPointerException is only logged.
 */
package com.galbemex.device;

import com.cm.base.log.CmLogger;
import com.velberia.airpurifier.AirPurifierApp;

import java.io.IOException;

/**
 * 发送数据的任务
 */
public final class TcpSendTask implements Runnable {

    private static final String TAG = "TCPClientRunnable";

    final TcpClient connection;

    /**
     * Written as-is over its full length.
     */
    private byte[] sendData = null;

    public TcpSendTask(TcpClient connection, byte[] data) {
        this.connection = connection;
        sendData = data;
    }

    @Override
    public final void run() {
        if (connection.output == null || connection.socket.isOutputShutdown()
                || !connection.socket.isConnected()) {
            return;
        }
        try {
            connection.output.write(sendData, 0, sendData.length);
            connection.output.flush();
        } catch (IOException e) {
            CmLogger.warnWithThrowable(TAG, "SendTask run Exception ", e);
            AirPurifierApp.getInstance().sendLocalConnectionFailed("send tcp data exception: " + e.getMessage(), connection.host);
            if (connection.listener != null) {
                connection.listener.onDisconnected();
            }
        } catch (NullPointerException e) {
            CmLogger.warnWithThrowable(TAG, "SendTask run Exception ", e);
        }
    }
}
