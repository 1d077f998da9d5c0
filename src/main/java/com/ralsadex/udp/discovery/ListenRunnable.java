/*
 * Runs on the owner's listen thread and blocks on the shared socket, creating the socket first if
 * the find thread has not. Each datagram is XOR-decoded and dispatched by its msgid. Probe replies
 * and device announcements register devices through UdpMessageParser.parseDevice. Status uploads
 * build a DeviceStatusRecord and notify DeviceInfoCollector.appContext. Alive notices refresh the
 * timestamps of known devices. The loop exits only when receive fails.
 */
package com.ralsadex.udp.discovery;

import android.util.Log;

import com.ralsadex.device.callback.DeviceStatusRecord;
import com.ralsadex.device.manager.ReportLogger;
import com.ralsadex.device.DeviceInfoCollector;
import com.ralsadex.udp.parse.UdpMessageParser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class ListenRunnable implements Runnable {
	ListenRunnable(DeviceDiscovery owner) {
		this.owner = owner;
	}

	public final void run() {
		DeviceDiscovery discovery = owner;
		System.out.println("listenDevice()");

		ReportLogger.writeLog("local_ listenDevice "
				);

		try {
			synchronized (discovery) {
				if (discovery.socket == null) {
					discovery.socket = new DatagramSocket();
				}
			}

			while (true) {
				// A fresh 1024-byte buffer is used on each pass, and receive truncates any longer
				// datagram to fit it.
				byte[] msg = new byte[1024];
				DatagramPacket packet = new DatagramPacket(msg, msg.length);

				ReportLogger.writeLog("local_ findDeviceSocket start to receive");

				try {
					discovery.socket.receive(packet);
					// If this sleep is interrupted, the catch below only logs, and the packet that
					// was already received is still processed.
					Thread.sleep(10);
					
					ReportLogger.writeLog("local_ findDeviceSocket end to receive");
					
				} catch (java.io.IOException e) {
					e.printStackTrace();
					ReportLogger.writeLog("local_ IOException");
					// the socket was closed (DeviceInfoCollector.init stops discovery): nothing to parse
					return;
				} catch (java.lang.InterruptedException e) {
					e.printStackTrace();
					ReportLogger.writeLog("local_ InterruptedException");
				} catch (Exception e) {
					// the socket was set to null: as above
					return;
				}

				String response = DeviceDiscovery.decodeXor(packet.getData(),
						packet.getLength());

				InetAddress remoteAddr = packet.getAddress();

				System.out
						.println("doBroadcast===" + remoteAddr);

				ReportLogger.writeLog("doBroadcast===" + remoteAddr);

				// getMsgId returns null for packets that are not JSON or have no msgid, and those
				// packets are ignored.
				String msgId = UdpMessageParser.getMsgId(response);

				if (msgId != null) {
					if (msgId.equals("servdev_probe")) {
						try {
							UdpMessageParser.parseDevice(response, remoteAddr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (msgId
							.equalsIgnoreCase("dev_se_upload")) {
						DeviceStatusRecord sta = new DeviceStatusRecord();
						try {
							JSONTokener tokener = new JSONTokener(response);
							JSONObject json = (JSONObject) tokener.nextValue();
							String wifiMac = json.getString("wifi_module_mac");
							sta.wifiModuleMac = wifiMac;
							// statusFlag is set only after putAll returns. The event list is read
							// second, so when both lists parse, event values overwrite shared keys
							// and statusFlag ends as 1.
							try {
								Map m = DeviceDiscovery.parseStringMap(
										"status_list", response);
								sta.attributes.putAll(m);
								sta.statusFlag = "0";
							} catch (Exception e) {
							}

							try {
								Map m = DeviceDiscovery.parseStringMap(
										"event_list", response);
								sta.attributes.putAll(m);
								sta.statusFlag = "1";
							} catch (Exception e) {
							}

						
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// onDone is called for every upload message, even one whose JSON failed to
						// parse.
						if ( DeviceInfoCollector.appContext != null ) {
							DeviceInfoCollector.appContext.onDone();
						}
						
						
					} else if (msgId
							.equalsIgnoreCase("alive_declare")) {
						Log.i("UdpComm", "alive_declare");
						try {
							// Each stored device whose hostAddress matches the sender gets a new
							// alive time; no devices are added here.
							for (Object found : DeviceInfo.deviceMap.values()) {
								DeviceInfo dev = (DeviceInfo) found;
								if (remoteAddr.getHostAddress().equals(dev.hostAddress)) {
									dev.lastAliveTime = System.currentTimeMillis();
								}
							}
						} catch (Exception e) {
						}
					} else if (msgId
							.equalsIgnoreCase("device_declare")) {
						// Announcements take the same path as probe replies, so only a MAC not yet
						// in the map adds an entry.
						try {
							UdpMessageParser.parseDevice(
									response, remoteAddr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	final DeviceDiscovery owner;
}
