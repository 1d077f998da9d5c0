/*
 * Drains the TcpClient's sendQueue on one thread, running each TcpSendTask to completion before
 * taking the next, so writes never overlap, with a 10 ms pause between them.
 */
package com.galbemex.device;

import com.cm.base.log.CmLogger;

/**
 * 发送线程
 */
final class TcpSendThread extends Thread {

    private static final String TAG = "TCPClientRunnable";

    final TcpClient connection;

    public TcpSendThread(TcpClient connection, String name) {
        super(name);
        this.connection = connection;
    }

    @Override
    public final void run() {
        while (!this.isInterrupted()) {
            TcpSendTask task;
            try {
                // A null queue ends the thread.
                if (connection.sendQueue == null) {
                    break;
                }
                // Blocks until a task arrives. An interrupt while blocked throws, and the catch
                // below ends the thread.
                task = connection.sendQueue.take();
            } catch (Exception e) {
                CmLogger.warnWithThrowable(TAG, "exit SendThread", e);
                break;
            }
            if (task != null) {
                task.run();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                CmLogger.warnWithThrowable(TAG, "exit SendThread", e);
                break;
            }
        }
    }
}
