/*
 * Holds one provisioning run: the native Elian sender with its SSID, password, custom info and
 * security type, plus a daemon timer for the timeout and three UDP sockets. Its static flags are
 * shared by every run and by the listener threads, and running controls their receive loops. stop
 * ends the broadcast, cancels the timer and closes the sockets, which also ends any receive
 * blocked on them.
 */
package com.ralsadex.smartconfig;

import android.content.Context;
import android.util.Log;

import com.mediatek.elian.ElianNative;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Timer;

public final class SmartConfigTask {

	private static final String LOG_TAG = "SmartConfig.XCDConfigClass";

	public SmartConfigTask(Context con, String ssid, String pass, String cus, String pwdType) {
		this.context = con;
		this.elian = new ElianNative();
		this.ssid = ssid;
		this.password = pass;
		this.customInfo = cus;
		try{
			// A type string that is not an integer becomes 0, the WEP code.
			this.securityType = (byte) Integer.parseInt(pwdType);
		}catch(NumberFormatException e){
			this.securityType = (byte) 0;
		}
		// A daemon timer, so it does not keep the process alive.
		timer = new Timer(true);
	}

	public byte securityType = 0;
	public Context context;
	public ElianNative elian;
	public String ssid;
	public String password;
	public String customInfo;
	public ConfigTimeoutTask timeoutTask;
	public Timer timer;

	public static Boolean running = false;
	public static Boolean finished = false;
	public static String configDoneValue = "smartconfigdone";
	public static String deviceMacKey = "deviceMac_key";

	private final int bufferSize = 256;
	public DatagramSocket socket1 = null;
	public DatagramSocket socket2 = null;
	public DatagramSocket socket3 = null;

	synchronized public void stop() {

		Log.v(LOG_TAG, "*************stop***************");
		running = false;

		elian.StopSmartConnection();

		if (timeoutTask != null)
			timeoutTask.cancel();

		if (timer != null) {
			timer.cancel();
			// Nulling the timer makes a second stop skip it; a cancelled Timer cannot schedule
			// tasks again.
			timer = null;
		}

		if (socket1 != null) {
			socket1.close();
		}

		if (socket2 != null) {
			socket2.close();
		}

		if (socket3 != null) {
			socket3.close();
		}
	}

	public static void startReceiver(Context context, DatagramSocket datagramSocket) {
		Thread thread = new Thread(new UdpReceiveThread(datagramSocket, context), "receiveThread");
		thread.start();
	}

	/**
	 * Binds to the port on the wildcard address. On SocketException it prints the stack trace and
	 * returns null.
	 */
	public static DatagramSocket createSocket(int port) {

		InetSocketAddress localSocketAddress = new InetSocketAddress(port);
		DatagramSocket datagramSocket = null;
		try {
			datagramSocket = new DatagramSocket(localSocketAddress);
		} catch (SocketException e) {
			e.printStackTrace();
		} finally {
			return datagramSocket;
		}

	}

}
