/*
 * Opens a TCP socket to host and port, trying up to four times 1 s apart. It then starts a receive
 * thread and a send thread, gives both this client, and reports onConnected. Any failure ends in
 * onInitFailed instead. enqueue wraps frames in TcpSendTask objects on sendQueue. close notifies
 * the listener, interrupts both threads, discards queued frames, closes the streams and socket,
 * and detaches the listener.
 */
package com.galbemex.device;

import com.cm.base.log.CmLogger;
import com.velberia.airpurifier.AirPurifierApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class TcpClient implements Runnable {

	/**
	 * Package-private; DeviceCommunicate reads socket state before queueing.
	 */
	Socket socket = null;
	private String key = null;
	String host = null;
	private int port = 0;
	InputStream input = null;
	OutputStream output = null;
	/**
	 * Created in the constructor, so enqueue works even before run connects.
	 */
	BlockingQueue<TcpSendTask> sendQueue = null;
	private TcpSendThread sendThread = null;
	private TcpReceiveThread receiveThread = null;
	DeviceListener listener = null;
	
	/**
	 * The first argument becomes the host and the second the port.
	 */
	public TcpClient(String cookie, int sessionProtocolVersion, DeviceListener listener) {
		this.host = cookie;
		this.port = sessionProtocolVersion;
		this.listener = listener;
		sendQueue = new LinkedBlockingQueue<TcpSendTask>();
	}

	public TcpClient(String cookie, String flag, DeviceListener listener) {
		// Fixed port 8080; flag is kept in key.
		this(cookie, 8080,listener);
		this.key = flag;
	}

	public final void run() {
		 try {
			
			// Each failure increments attempt. After the fourth failure attempt is 4, which passes
			// maxRetry 3, and the exception leaves the loop.
			int pause_ms = 1000;
			int maxRetry = 3;
			int attempt = 0;
			while (true) {
				try{
					// UnknownHostException is an IOException, so failed lookups are retried too.
					// Once rethrown, it reaches the outer UnknownHostException handler, which
					// skips the app failure report.
					InetAddress serverAddr = InetAddress.getByName(this.host);
					CmLogger.debug("TCPClientRunnable", "localConnect tcp 准备连接 " + serverAddr.getHostAddress());
					socket = new Socket(serverAddr, port);
					CmLogger.debug("TCPClientRunnable", "localConnect tcp 连接成功");
					input = socket.getInputStream();
					output = socket.getOutputStream();
					break;
				} catch (IOException ex) {
					// Partly opened streams and the socket are closed and nulled so none stay open
					// into the next try.
					if(input != null){
						input.close();
						input = null;
					}
					if(output != null){
						output.close();
						output = null;
					}
					if(socket != null){
						socket.close();
						socket = null;
					}
					if(++attempt > maxRetry){
						throw ex;
					}
					try{
						Thread.sleep(pause_ms);
					}catch(InterruptedException ste){
						// An interrupt during the pause ends the retries through the IOException
						// path.
						throw new IOException("Interrupted sleep when init tcp socket");
					}
				}
			}
			
			receiveThread = new TcpReceiveThread(this, "ReceiveData-Thread");
			sendThread = new TcpSendThread(this, "SendCmd-Thread");
			try{
				receiveThread.start();
				sendThread.start();
				if(listener != null){
					listener.onConnected();
				}
			}catch(IllegalThreadStateException ex){
				CmLogger.warnWithThrowable("TCPClientRunnable", "start receive thread and send thread failed", ex);
				if(listener != null)
					listener.onInitFailed();
			}
			return;
        } catch (UnknownHostException e) {
        	CmLogger.errorWithThrowable("TCPClientRunnable", "run init socket UnknownHostException ", e);
        } catch (IOException e) {
        	CmLogger.errorWithThrowable("TCPClientRunnable", "run init socket IOException ", e);
        	AirPurifierApp.getInstance().sendLocalConnectionFailed("init tcp socket failed: " + e.getMessage(), 
        		host );
        	
        }
        // Reached only after a caught init failure.
        if(listener != null){
        	listener.onInitFailed();
        }
    }

	public final void close() {
		// The listener hears onDisconnected first, even for a client that never connected;
		// DeviceCommunicate turns it into message 12.
		if(listener!=null)listener.onDisconnected();
		try {
			
			if (sendThread != null && sendThread.isAlive()) {
				sendThread.interrupt();
				sendThread = null;
			}

			if (receiveThread != null && receiveThread.isAlive()) {
				receiveThread.interrupt();
				receiveThread = null;
			}

			// Clearing the queue discards any frames not yet sent.
			if (sendQueue != null) {
				sendQueue.clear();
			}

			// input, output, socket, 
			if (input != null) {
				input.close();
				input = null;
			}

			if (output != null) {
				output.close();
				output = null;
			}

			if (socket != null) {
				socket.close();
				socket = null;
			}
			// With the listener null, run's later callbacks are skipped, including onInitFailed.
			this.listener = null;
			
		} catch (Exception e) {
			CmLogger.warnWithThrowable("TCPClientRunnable", "unInit exception", e);
		}
	}
	
	public final void enqueue(byte[] sendTask) {
		TcpSendTask sendTcpTask = new TcpSendTask(this, sendTask);
		try {
			if (sendQueue == null){
				throw new RuntimeException ("variable sendTasks must be initialized before addTask");
			}
			CmLogger.debugFormatted("TCPClientRunnable", "add task : <<<<<<<< %s >>>>>>", new String(sendTask));
			// put on this queue, created with no capacity limit, does not wait for space. An
			// interrupt is logged and the frame is dropped.
			sendQueue.put(sendTcpTask);
		} catch (InterruptedException e) {
			CmLogger.errorWithThrowable("TCPClientRunnable", "addTask Exception ", e);
		}
	}
	
}
