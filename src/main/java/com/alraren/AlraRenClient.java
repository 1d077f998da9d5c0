/*
 * Sends a device IP and a passphrase to a device identified by its MAC, then waits for a UDP
 * acknowledgement. start() builds the payload into the shared CipherSession and runs its send
 * task. It then binds a DatagramSocket on port 8091 and posts an AckWaiter to a handler thread
 * that is created once. stop() cancels the task and closes the sockets. Results reach the listener
 * only through notifyListener, which posts a ResultDispatcher to callbackHandler while running is
 * true. The running flag makes a repeated start or stop do nothing.
 */
package com.alraren;

import android.os.Handler;
import android.os.HandlerThread;

import com.xxx.framework.util.Logger2;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.zip.CRC32;

public final class AlraRenClient {
	public AlraRenListener	listener;
	/**
	 * Set by start and cleared by stop; AckWaiter also reads it from the UDP thread.
	 */
	boolean						running;
	/**
	 * Total time in milliseconds that AckWaiter waits for an ack.
	 */
	int							timeout		= 60 * 1000;
	/**
	 * 用来分发回调
	 */
	public Handler				callbackHandler;
	/**
	 * Created on the first start and kept after stop, so later starts reuse the same thread.
	 */
	private Handler				udpHandler;

	/**
	 * UDP接收socket
	 */
	DatagramSocket				socket		= null;
	private ServerSocket		serverSocket	= null;
	
	/**
	 * Kept across starts; its started flag stops a second send task from being built while one
	 * exists.
	 */
	private CipherSession		session		= new CipherSession();

	public AlraRenClient() {
		this(0);
	}

	/**
	 * Only a positive value replaces the default, so new AlraRenClient(0) and new
	 * AlraRenClient(-5) both wait 60000 ms.
	 */
	public AlraRenClient(int timeout) {
		if (timeout > 0) {
			this.timeout = timeout;
		}
	}

	/**
	 * 启动EasyConnect
	 * 
	 * @param deviceId
	 *            设备MAC地址，以冒号分隔
	 * @param deviceKey
	 *            密码
	 * @param ip
	 *            IP地址，为0时报错
	 */
	public final void start(final String deviceId, final String deviceKey, int ip) {
		if (!running) {
			running = true;

			if (ip != 0) {
				CipherSession cipher = session;
				// Bytes are taken most significant first; for example, 0xC0A80001 becomes C0 A8 00
				// 01.
				byte[] ipBytes = {(byte) (ip >> 24 & 0xff), (byte) (ip >> 16 & 0xff), (byte) (ip >> 8 & 0xff),
						(byte) (ip & 0xff)};
				try {
					if (!cipher.started) {
						byte[] keyBytes = deviceKey.getBytes();
						if (deviceKey.length() != 0 && deviceKey.length() > 59) {
							throw new SessionException(cipher, "Invalid passphrase. Passphrase must be 8 to 59 characters long.");
						}
						if ("".length() != 16 && "".length() != 0) {
							throw new SessionException(cipher, "Invalid key. Key must be empty or 16 characters.");
						}
						// 负载: 4字节IP + 密码
						byte[] data = new byte[keyBytes.length + 4];
						// The payload is the four IP bytes followed by the key bytes, so an 8-byte
						// key gives a 12-byte payload.
						System.arraycopy(ipBytes, 0, data, 0, 4);
						System.arraycopy(keyBytes, 0, data, 4, keyBytes.length);
						cipher.task = new SendTask(cipher, (byte) 0);
						cipher.started = true;
						// A CRC32 of the payload is stored on the task and logged in hex.
						CRC32 crc = new CRC32();
						crc.reset();
						crc.update(data);
						cipher.task.checksum = (int) crc.getValue() & ~0;
						Logger2.debug(cipher.getClass(), Integer.toHexString(cipher.task.checksum));
						if ("".length() != 0) {
							if (deviceKey.length() % 16 == 0) {
								cipher.task.length = data.length;
							} else {
								cipher.task.length = 16 - data.length % 16 + data.length;
							}
							byte[] padded = new byte[cipher.task.length];
							for (int i = 0; i < data.length; i++) {
								padded[i] = data[i];
							}
							cipher.task.payload = CipherSession.encrypt("".getBytes(), padded);
						} else {
							cipher.task.payload = data;
							cipher.task.length = data.length;
						}
						cipher.task.mac = new char[6];
						// deviceId needs at least six colon-separated hex fields. Too few fields,
						// or a field that is not hex, throws a RuntimeException, which is reported
						// below with code 2.
						String[] parts = deviceId.split(":");
						for (int i = 0; i < 6; i++) {
							cipher.task.mac[i] = (char) Integer.parseInt(parts[i], 16);
						}
						SendTask task = cipher.task;
						task.index = 0;
						task.round = 0;
						cipher.task.execute(new String[0]);
						Logger2.debug(cipher.getClass(), "passphrase =  size:" + cipher.task.payload.length);
					}
				} catch (Error e) {
					Logger2.error(cipher.getClass(), e.toString());
				} catch (RuntimeException e) {
					Logger2.error(cipher.getClass(), e.toString());
					// The error is reported before stop(), because notifyListener posts only while
					// running is still true.
					this.notifyListener(2, e.getMessage(), e);
					stop();
					return;
				}
			} else {
				// The report is posted before running is cleared, for the same reason; nothing
				// else has been allocated yet, so stop() is not needed.
				this.notifyListener(2, "IP不正确", new Exception("IP不正确"));
				running = false;
				return;
			}
			// 启动监听接收线程
			try {
				// The port is fixed, so if it is already bound, creation fails and is reported
				// with code 2.
				socket = new DatagramSocket(8091);
			} catch (SocketException e) {
				e.printStackTrace();
				this.notifyListener(2, "Socket创建失败 " + e.getMessage(), e);
				stop();
				return;
			}

			if (udpHandler == null) {
				final HandlerThread udpThread = new HandlerThread("UdpThread");
				udpThread.start();
				udpHandler = new Handler(udpThread.getLooper());
			}

			// AckWaiter runs asynchronously, so start returns without waiting for the ack.
			udpHandler.post(new AckWaiter(this));
		}
	}

	/**
	 * 停止EasyConnect and release resource
	 */
	public final void stop() {
		// AckWaiter calls this when it finishes, and callers may call it too; the running check
		// makes the second call do nothing.
		if (running) {
			Logger2.info(getClass(), "stopAlraRen");
			running = false;
			CipherSession cipher = session;
			Logger2.info(cipher.getClass(), "stopConnect");
			cipher.started = false;
			if (cipher.task != null) {
				cipher.task.cancel(true);
			}
			if (socket != null) {
				// Closing the socket makes a pending receive in AckWaiter throw and exit.
				socket.close();
				Logger2.info(getClass(), "socket close");
			}

			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Codes are 0 for success with an AckResponse extra, 1 for timeout and 2 for errors. Results
	 * are dropped when the client is not running or callbackHandler is null.
	 */
	final void notifyListener(int code, String message, Object extra) {
		if (running && callbackHandler != null) {
			callbackHandler.post(new ResultDispatcher(this, code, message, extra));
		}
	}
}
