/*
 * Links device discovery, a TCP connection and the device command protocol to an Android Handler.
 * Discovery callbacks start a UdpBroadcastRunnable scan thread, and a scan result opens a
 * TcpClient on its own thread. That TcpClient then calls back onConnected, onPacketReceived,
 * onDisconnected or onInitFailed here. Outgoing commands are built as header bytes, then payload,
 * then a 2-byte little-endian checksum over everything before it, and are queued on the current
 * tcpClient. Incoming replies are decoded by command code into handler message codes. The command
 * senders need a connection first: they read tcpClient into a local and call enqueue on it.
 */
package com.galbemex.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cm.base.log.CmLogger;
import com.galbemex.protocol.AttributeProtocol;
import com.galbemex.util.IntPacker;
import com.galbemex.wifi.DeviceBlock;
import com.galbemex.wifi.WifiCallback;
import com.galbemex.wifi.WifiCmdDataPackage;
import com.galbemex.wifi.WifiDeviceInfo;
import com.galbemex.wifi.cmd.CmdWrapper;
import com.galbemex.wifi.cmd.CommonReport;
import com.galbemex.wifi.cmd.ConfigRequest;
import com.galbemex.wifi.cmd.DeviceNameResponse;
import com.galbemex.wifi.cmd.LoginRequest;
import com.galbemex.wifi.cmd.PacketEncoder;
import com.galbemex.wifi.cmd.QueryRequest;
import com.galbemex.wifi.cmd.ReceiveHolder;
import com.galbemex.wifi.cmd.ResetRequest;
import com.galbemex.wifi.cmd.SetBytesRequest;
import com.galbemex.wifi.cmd.SetNameRequest;
import com.galbemex.wifi.cmd.SetPasswordRequest;
import com.galbemex.wifi.cmd.StatusRequest;
import com.velberia.airpurifier.AirPurifierApp;
import com.util.checksum.Checksum;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class DeviceCommunicate implements DeviceListener, DeviceSearchListener, WifiCallback {

	private final String TAG = "DeviceCommunicate";
	/**
	 * Receives every outcome as a message code: 0 device found, 1 search finished, 2/3 handshake,
	 * 4/5 password write, 6/7 verification, 8 report payload, 9 device name, 10 login result, 11
	 * TCP init failed, 12 disconnected.
	 */
	private Handler handler = null;
	/**
	 * Null when built with the one-argument constructor; then onConnected sends no handshake and
	 * failure reports use an empty device id.
	 */
	private Device deviceInfo = null;// 设备对象

	/**
	 * Replaced by onResult and onError and dropped by onStart.
	 */
	private TcpClient tcpClient = null;
	private Thread scanThread = null;

	public DeviceCommunicate(Handler handler) {
		super();
		this.handler = handler;
	}

	public DeviceCommunicate(Handler handler, Device devideInfo) {
		super();
		this.handler = handler;
		this.deviceInfo = devideInfo;
	}

	@Override
	public final void onConnect() {
		CmLogger.debug(TAG, "scan device");
		// Each call starts a new scan thread and overwrites scanThread, so onDisconnect can
		// interrupt only the latest one.
		scanThread = new Thread(new UdpBroadcastRunnable(this), "UdpScanThread");
		scanThread.start();
	}

	@Override
	public final void onTime(long time) {
		CmLogger.debug(TAG, "scan device with timeout: " + time + "ms");
		scanThread = new Thread(new UdpBroadcastRunnable(this, time), "UdpScanThread2");
		scanThread.start();
	}

	@Override
	public final void onDisconnect() {
		if (scanThread != null && scanThread.isAlive()) {
			scanThread.interrupt();
		}
	}

	// connect to device
	@Override
	public final void onResult(String udpIp, String macAddr) {
		CmLogger.debug(TAG, "DeviceCommunicate, connect to: " + udpIp);
		// Closing the old client fires its onDisconnected, so the handler gets message 12 before
		// the new connection starts.
		if (tcpClient != null) {
			tcpClient.close();
		}
		// The constructor that takes a String key connects on port 8080 and keeps macAddr as the
		// client's key.
		tcpClient = new TcpClient(udpIp, macAddr, this);
		new Thread(tcpClient, "TcpClientThread").start();
	}

	@Override
	public final void onError(String udpIp) {
		CmLogger.info(TAG, "DeviceCommunicate2, connect to: " + udpIp);
		if (tcpClient != null) {
			tcpClient.close();
		}
		// This path connects on port 8012 and sets no key.
		tcpClient = new TcpClient(udpIp, 8012, this);
		new Thread(tcpClient, "TcpClientThread2").start();
	}

	// close connect
	@Override
	public final void onStart() {
		CmLogger.info(TAG, "DeviceCommunicate, stop connect");
		if (tcpClient != null) {
			tcpClient.close();
			tcpClient = null;
		}
	}

	// write data to wifi device
	@Override
	public final void onData(byte[] packet) {
		PacketEncoder enc = new PacketEncoder(packet);
		CmLogger.debug(
				">>>>>>>>>>>>>>>>>>",
				new String(enc.encode()));
		AttributeProtocol.trace("write", enc.encode());
		// A frame is queued only on a socket that is connected and not yet closed. Otherwise it is
		// dropped and the app is told, with the device id or an empty id.
		if ((null != tcpClient && null != tcpClient.socket && tcpClient.socket.isConnected())
				&& !tcpClient.socket.isClosed()) {
			tcpClient.enqueue(enc.encode());
			return;
		}
		 AirPurifierApp.getInstance().sendLocalConnectionFailed("add command task failed(the tcp socket has closed)",
				 deviceInfo == null ? "" : deviceInfo.getDeviceId());
	}

	@Override
	public final void onVersion(String name) {
		SetNameRequest c = new SetNameRequest(name);
		TcpClient client = tcpClient;
		
		// The code counts 8 bytes for the header, then adds the name bytes, or 32 zero bytes when
		// text is null, then a 2-byte checksum. For "abc" the length is 11, the buffer 13, and the
		// checksum lands at offset 11.
		int length = 8;
		if(c.text != null){
			length = c.text.getBytes().length + 8;
		} else {
			length = 32 + 8;
		}
		
		ByteBuffer bb = ByteBuffer.allocate(length + 2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(c.packet.toBytes());
		if(c.text != null){
			bb.put(c.text.getBytes());
		}else{
			bb.put(new byte[32]);
		}
		// Recomputed to the same value: the count of bytes the checksum covers.
		length = 8;
		if(c.text != null){
			length = c.text.getBytes().length + 8;
		} else {
			length = 32 + 8;
		}
		bb.putShort(Checksum.checksum(bb.array(), length));
		client.enqueue(bb.array());
	}


	@Override
	public final void onReady() {
		// A header-only frame: the checksum covers the 8 header bytes and fills bytes 8 and 9.
		ResetRequest c = new ResetRequest();
		TcpClient client = tcpClient;
		ByteBuffer bb = ByteBuffer.allocate(10);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(c.packet.toBytes());
		bb.putShort(Checksum.checksum(bb.array(), 8));
		client.enqueue(bb.array());
	}

	@Override
	public final void onConnected() {
		CmLogger.info(TAG, "DeviceCommunicate OnTcpConnect");
		// The handshake needs both a live client and a Device, whose token becomes the command 21
		// payload.
		if (tcpClient != null && deviceInfo != null) {

			CmLogger.debug(TAG, "-------------->handShake");
			WifiCmdDataPackage dataPackage2 = new WifiCmdDataPackage(
					(short) 21);
			dataPackage2.subCmd = 0;
			dataPackage2.dataLength = 16;
			dataPackage2.data = new byte[dataPackage2.dataLength];
			dataPackage2.data = deviceInfo.getToken();

			CmdWrapper c = new CmdWrapper(dataPackage2);
			TcpClient client = tcpClient;
			
			byte[] buf = c.packet.toBytes();
			// handshake encryption key (placeholder)
			byte[] key = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
			byte[] data = c.packet.data;
			// Room is reserved for the header, dataLength payload bytes and the checksum.
			ByteBuffer outputBuffer = ByteBuffer.allocate(buf.length + c.packet.dataLength + 2);
			outputBuffer.put(buf);
			// Byte order only affects the final putShort; the header and data go in as raw bytes.
			outputBuffer.order(ByteOrder.LITTLE_ENDIAN);
			if (data.length != 0) {
				int[] intData = IntPacker.toIntArray(data);// 要加密的数据，转换为32位整数
				int[] intKey = IntPacker.toIntArray(key);// 加密用的密钥，转换为32位整数
				// n is the index of the last word. With a single word (n is 0) the rounds are
				// skipped and the data is only repacked.
				int n = intData.length - 1;// 数据长度
				if (n > 0) {
					int[] kk = intKey;
					// The key is padded with zero words to four, so the index p & 3 ^ e, always 0
					// to 3, stays in bounds.
					if (kk.length < 4) {
						kk = new int[4];
						System.arraycopy(intKey, 0, kk, 0, intKey.length);
						intKey = kk;
					}
					int delta = 0x9e3779b9; // value of TEA algorithm
					// Fewer rounds for longer data: four words give n = 3 and q = 6 + 52 / 4 = 19
					// passes.
					int q = 6 + 52 / (n + 1);
					int z = intData[n];
					int sum = 0;
					while (q-- > 0) {
						sum += delta;
						// e takes bits 2 and 3 of sum. XORed with the word index, it picks which
						// key word mixes into each step.
						int e = (sum >>> 2) & 3;
						int p;
						// Each word is updated from z, its just-updated left neighbour, and y, its
						// not-yet-updated right neighbour. The last word wraps round and uses word
						// 0 as y.
						for (p = 0; p < n; p++) {
							int y = intData[p + 1];
							intData[p] += ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (intKey[p & 3 ^ e] ^ z));
							z = intData[p];
						}
						int y = intData[0];
						z = intData[n] += ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (intKey[p & 3 ^ e] ^ z));
					}
				}
				// Words are written back little-endian: byte i holds bits (i & 3) * 8 upward of
				// word i >>> 2, so byte 5 is bits 8 to 15 of word 1.
				byte enBytes[] = new byte[intData.length << 2];
				for (int i = 0, n2 = enBytes.length; i < n2; i++) {
					enBytes[i] = (byte) ((intData[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
				}
				data = enBytes;
			}
			outputBuffer.put(data);
			// The checksum covers the header and the encrypted data, and putShort writes it right
			// after them.
			int length = buf.length + 2 + data.length;
			outputBuffer.putShort(Checksum.checksum(outputBuffer.array(), length - 2));
			
			client.enqueue(outputBuffer.array());
		}
	}

	@Override
	public final void onDisconnected() {
		CmLogger.debug(TAG, "DeviceCommunicate onTcpDisconnect");
		handler.sendEmptyMessage(12);
	}

	@Override
	public final void onInitFailed() {
		CmLogger.warn(TAG, "DeviceCommunicate onTcpInitFailure");
		handler.sendEmptyMessage(11);
	}

	@Override
	public final void onPacketReceived(WifiCmdDataPackage pack) {
		Message msg = null;
		// Each reply is decoded by its command code, and some become one handler message. Codes
		// without a case are ignored.
		switch (pack.cmd) {
		case 21:
			// read message from package
			CmdWrapper handShake = new CmdWrapper(pack);
			// Only subCmd 255 counts as a handshake failure; any other value means success.
			if (handShake.packet.subCmd != 255) {
				CmLogger.debug(TAG, "onReceiveDataPack CmdHandShake Succuss");
				handler.sendEmptyMessage(2);
			} else {
				CmLogger.debug(TAG, "onReceiveDataPack CmdHandShake Fails");
				handler.sendEmptyMessage(3);
			}
			break;
		case 28:
			// Message 10 carries the success flag and the returned text in its Bundle, under the
			// keys success and did.
			msg = Message.obtain(handler, 10);
			LoginRequest c = new LoginRequest(pack);
			Bundle b = new Bundle();
			b.putBoolean("success", c.isSuccess());
			b.putString("did", c.getText());
			msg.setData(b);
			if (c.isSuccess()) {
				CmLogger.debug(TAG, "WCMD_WRITE_SSID_KEY Succuss, the answer device: " + c.getText());
			} else {
				CmLogger.debug(TAG, "WCMD_WRITE_SSID_KEY Failed");
			}
			msg.sendToTarget();
			break;
		case 52:
			QueryRequest querry = new QueryRequest(pack);
			// Permission status is only logged; no message reaches the handler.
			if (querry.packet.subCmd == 0) {
				CmLogger.debug(TAG, "onReceiveDataPack CmdPermissionStatus CMD_OK");
			} else if (querry.packet.subCmd == 254) {
				CmLogger.debug(TAG, "onReceiveDataPack CmdPermissionStatus CMD_PERMIT_ERROR");
			}
			break;

		case 26:
			/** 写设备名称的响应 */
			if(new SetBytesRequest(pack).packet.subCmd == 0){
				CmLogger.debug(TAG, "onReceiveDataPack CmdWriteName Succuss");
			}
			break;

		case 19:
			/** 写设备升级数据的响应 */
			ReceiveHolder h = new ReceiveHolder(pack);
			if (h.packet.subCmd == 0) {
				CmLogger.debug(TAG, "onReceiveDataPack CmdOTA Succuss");
			}
			break;
		case 22:
			/** APP登陆设备的响应 */
			if (new SetNameRequest(pack).packet.subCmd == 0) {
				CmLogger.debug(TAG, "onReceiveDataPack CmdVerifyPermission Succuss");
				handler.sendEmptyMessage(6);
			} else {
				handler.sendEmptyMessage(7);
			}
			break;
		case 24:
			/** write password response */
			if (new SetPasswordRequest(pack).packet.subCmd == 0) {
				CmLogger.debug(TAG, "onReceiveDataPack CmdWritePassword Succuss");
				handler.sendEmptyMessage(4);
			} else {
				CmLogger.debug(TAG, "onReceiveDataPack CmdWritePassword Failed");
				handler.sendEmptyMessage(5);
			}
			break;
		case 49:
			/** read device block */
			StatusRequest sttu = new StatusRequest(pack);
			if (sttu.packet.subCmd == 0) {
				DeviceBlock deviceBlock = new DeviceBlock();
				// wrap defaults to big-endian order, so major and minor are read big-endian,
				// unlike the little-endian frames built here. The fields are read in fixed order,
				// and a payload shorter than their total throws BufferUnderflowException.
				ByteBuffer bb = ByteBuffer.wrap(sttu.packet.data);
				Log.i("CmdReadConfig", "data_length:" + (int) sttu.packet.dataLength);
				bb.get(deviceBlock.serial);
				bb.get(deviceBlock.model);
				bb.get(deviceBlock.firmware);
				bb.get(deviceBlock.secret);
				bb.get(deviceBlock.info);

				deviceBlock.major = bb.getInt();
				deviceBlock.minor = bb.getInt();

				bb.get(deviceBlock.token);
				bb.get(deviceBlock.nonce);
				bb.get(deviceBlock.iv);
				bb.get(deviceBlock.salt);
				bb.get(deviceBlock.signature);

				CmLogger.debug(TAG, deviceBlock.toString());
			}
			break;
		case 27:
			DeviceNameResponse c2 = new DeviceNameResponse(pack);
			if (c2.packet.subCmd == 0) {
				String name = c2.text;
				CmLogger.debug(TAG, "onReceiveDataPack WCMD_READ_NAME name:" + name);
				Message message = new Message();
				message.what = 9;
				message.obj = name;
				// A null name sends nothing.
				if (message.obj != null) {
					handler.sendMessage(message);
				}
			} else {
				CmLogger.debug(TAG, "onReceiveDataPack WCMD_READ_NAME  ReadName failed! " + (deviceInfo == null ? "" : deviceInfo.getDeviceId()));
			}
			break;
		case 48:
			ConfigRequest d2 = new ConfigRequest(pack);
			// The version bytes are copied into a buffer sized by dataLength and only logged as a
			// string.
			ByteBuffer bb = ByteBuffer.allocate(d2.packet.dataLength);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(d2.packet.data);
			CmLogger.debug(TAG, "onReceiveDataPack CMD_READ_VERSION:" + new String(bb.array()).toString());
			break;
		case 3:
			Message message = new Message();
			message.what = 8;
			message.obj = new CommonReport(pack).payload;
			// Message 8 is sent only when the report payload is non-null.
			if (message.obj != null) {
				handler.sendMessage(message);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onDeviceFound(WifiDeviceInfo deviceInfo) {
		Message message = new Message();
		message.what = 0;
		message.obj = deviceInfo;
		handler.sendMessage(message);
	}

	@Override
	public final void onName(String password) {
		SetPasswordRequest c = new SetPasswordRequest(password);
		TcpClient client = tcpClient;
		// Same frame shape as onVersion: the password bytes, or 32 zero bytes when null, after the
		// header. The length counts password.length() plus 8, so "pass1234" gives 16 and an
		// 18-byte buffer.
		int length = 32;
		if(c.password != null){
			length = c.password.length();
		}
		length += 8;

		ByteBuffer save = ByteBuffer.allocate(length + 2);
		save.order(ByteOrder.LITTLE_ENDIAN);
		save.put(c.packet.toBytes());
		if (c.password != null) {
			save.put(c.password.getBytes());
		} else {
			save.put(new byte[32]);
		}
		length = 8;
		if (c.password != null) {
			length += c.password.length();
		}
		else{
			length += 32;
		}
		save.putShort(Checksum.checksum(save.array(), length));
		client.enqueue(save.array());
	}

	@Override
	public final void onMac(String mac) {
		SetBytesRequest c = new SetBytesRequest(mac);
		TcpClient client = tcpClient;
		// The size follows the request's bytes: a 6-byte payload gives a 16-byte buffer, with the
		// checksum over the first 14.
		ByteBuffer bb = ByteBuffer.allocate((c.bytes.length + 8) + 2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(c.packet.toBytes());
		bb.put(c.bytes);
		bb.putShort(Checksum.checksum(bb.array(), c.bytes.length + 8));
		client.enqueue(bb.array());
	}

	@Override
	public final void onEvent(String devName, String usr, String psw) {
		LoginRequest c = new LoginRequest(devName, usr, psw);
		TcpClient client = tcpClient;
		// Same framing, carrying the login payload built from the device name, user and password.
		ByteBuffer bb = ByteBuffer.allocate((c.payload.length + 8) + 2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(c.packet.toBytes());
		bb.put(c.payload);
		bb.putShort(Checksum.checksum(bb.array(), (c.payload.length + 8)));
		client.enqueue(bb.array());
	}
	
	@Override
	public final void onStop() {
		DeviceNameResponse c = new DeviceNameResponse();
		TcpClient client = tcpClient;
		// Sends the request built by DeviceNameResponse. Command 27 replies are decoded by the
		// same class into message 9.
		ByteBuffer bb = ByteBuffer.allocate((c.textBytes.length + 8) + 2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(c.packet.toBytes());
		bb.put(c.textBytes);
		bb.putShort(Checksum.checksum(bb.array(), (c.textBytes.length + 8)));
		client.enqueue(bb.array());

	}

	@Override
	public final void onSearchFinished() {
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}
}
