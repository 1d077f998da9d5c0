/*
 * Broadcasts a JSON probe every 800 ms, carrying the local name and Wi-Fi MAC, to port 30025 at
 * the subnet broadcast address. The probe is XOR-encoded with the owner's key and sent from the
 * owner's shared socket. Send errors are printed, and the loop carries on at the next tick.
 */
package com.ralsadex.udp.discovery;

import com.ralsadex.commons.security.XORCoder;
import com.ralsadex.device.manager.ReportLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class FindDeviceRunnable implements Runnable {
	public FindDeviceRunnable(DeviceDiscovery owner) {
		this.owner = owner;
	}

	public final void run() {

		ReportLogger.writeLog("local_ start findDevice thread!!!");
		
		owner.findRunning = true;
		// findRunning only gates sending, and the sleep still runs when it is false, so clearing
		// the flag pauses probing but never ends the thread.
		while (true) {
			if (owner.findRunning) {
		    try {

				String localName = owner.localName;

				// localName is inserted without escaping, so it must not contain quotes or
				// backslashes, or the probe will not be valid JSON.
				String value = "{\"uicon_name\":\"" + localName
						+ "\",\"protocol_seq\":4," + "\"msgid\":\""
						+ "servdev_probe" + "\","
						+ "\"msg_type\":\"probe\"," + "\"msg_seq\":1233,"
						+ "\"action\":\"finddevice\"," + "\"uicon_mac\":\""
						+ DeviceDiscovery.getWifiMac() + "\"" + "}";

				ReportLogger.writeLog("local_ sendfinddevice===" + value );
				System.out.println("sendfinddevice===" + value);

				String data = XORCoder.encode(value, owner.xorKey);
				
				// The socket is shared with the listener; if the listener created it first, probes
				// go out from its port instead of 30078.
				synchronized (owner) {
					if (owner.socket == null
							) {
						owner.socket = new DatagramSocket(30078);
					}
				}

				byte[] buf = data.getBytes();
				DatagramPacket packet = new DatagramPacket(buf, buf.length,
						InetAddress
								.getByName(DeviceDiscovery.getBroadcastAddress()),
						30025);

				System.out.println("sendfinddevice, socketPort1===" + owner.socket.getPort()
						+ ",ipAddress:" 
						+ DeviceDiscovery.getBroadcastAddress() + ", Address:" + packet.getAddress().toString()); 
				owner.socket.send(packet);
		    }
		    catch (SocketException e) {
		    	e.printStackTrace();
		    } catch (UnknownHostException e) {
		    	e.printStackTrace();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
			}

		    try {
				Thread.sleep(800L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	final DeviceDiscovery owner;
}
