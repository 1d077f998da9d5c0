// Stand-in for the purifiers on the home LAN: UDP search (8090), per-device TCP control/AP setup, and the EasyLink/EasyConnect acks (8091).
package standin.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * Several purifiers, each on its own loopback address (127.0.0.2, .3, ...). One UDP listener per
 * port answers for all of them: the search (cmd 20, each device replies to the probe's source
 * port), EasyLink packets and EasyConnect length-coded datagrams (the configuring device acks to
 * the phone's address on the ack port). Ports are fields, set before start().
 */
public final class PurifierStandIn {
	/** The setting the app reads for its all-hosts probe address. */
	public static final String PROBE_ADDRESS_PROPERTY = "galbemex.probe.address";

	public int searchPort = 8090, controlPort = 8080, apPort = 8012, ackPort = 8091, easyLinkPort = 8092,
			easyConnectPort = 8093;
	public final List<PurifierDevice> devices = new CopyOnWriteArrayList<PurifierDevice>();
	private final List<DatagramSocket> sockets = new ArrayList<DatagramSocket>();

	/** EasyConnect framing, as the phone sends it. */
	static final int SYNC_LENGTH = 400, SYNC_COUNT = 3, VALUE_BASE = 16;

	public PurifierDevice addDevice(String address, int productId, StatusLayout layout) {
		PurifierDevice d = new PurifierDevice(address, productId, layout);
		devices.add(d);
		return d;
	}

	/** n devices on 127.0.0.2 ... with the given product ids in turn. */
	public static PurifierStandIn withDevices(int n, int... productIds) {
		PurifierStandIn s = new PurifierStandIn();
		for (int i = 0; i < n; i++) {
			int pid = productIds[i % productIds.length];
			s.addDevice("127.0.0." + (2 + i), pid, StatusLayout.forProduct(pid));
		}
		return s;
	}

	/** Product ids of the devices start() adds when none were added (comma-separated). */
	public static final String PRODUCTS_PROPERTY = "standin.device.products";

	/**
	 * Starts the devices (with none added: those of the products setting, by default a 3M, a
	 * Healthlead and an Mfresh purifier on 127.0.0.2 ...) and the UDP listeners. Points the app's
	 * probe at 127.0.0.1 unless set.
	 */
	public void start() throws IOException {
		if (devices.isEmpty()) {
			String[] pids = System.getProperty(PRODUCTS_PROPERTY, "1000000001,1000000003,2000000001").split(",");
			for (int i = 0; i < pids.length; i++) {
				int pid = Integer.parseInt(pids[i].trim());
				addDevice("127.0.0." + (2 + i), pid, StatusLayout.forProduct(pid));
			}
		}
		if (System.getProperty(PROBE_ADDRESS_PROPERTY) == null) {
			System.setProperty(PROBE_ADDRESS_PROPERTY, "127.0.0.1");
		}
		for (PurifierDevice d : devices) {
			d.start(controlPort, apPort);
		}
		listen(searchPort, new Handler() {
			@Override
			public void handle(DatagramSocket socket, DatagramPacket p) throws IOException {
				byte[] f = java.util.Arrays.copyOf(p.getData(), p.getLength());
				if (f.length < 10 || f[0] != (byte) 0xBB || f[1] != 0) {
					return; // the one-byte wake-up probe and anything else
				}
				ByteBuffer b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
				b.getShort();
				int cmd = b.getShort() & 0x7FFF;
				b.getShort();
				int len = b.getShort() & 0xffff;
				if (cmd != PurifierDevice.CMD_SEARCH || f.length < 10 + len
						|| b.getShort(8 + len) != PurifierDevice.checksum(f, 8 + len)) {
					return;
				}
				for (PurifierDevice d : devices) {
					byte[] reply = d.searchReply();
					socket.send(new DatagramPacket(reply, reply.length, p.getAddress(), p.getPort()));
				}
			}
		});
		listen(easyLinkPort, new Handler() {
			@Override
			public void handle(DatagramSocket socket, DatagramPacket p) throws IOException {
				easyLink(java.util.Arrays.copyOf(p.getData(), p.getLength()), p.getAddress());
			}
		});
		listen(easyConnectPort, new Handler() {
			private int syncRun;
			private ByteBuffer values;

			@Override
			public void handle(DatagramSocket socket, DatagramPacket p) throws IOException {
				int len = p.getLength();
				if (len == SYNC_LENGTH) {
					if (++syncRun >= SYNC_COUNT) {
						values = ByteBuffer.allocate(12 + 255);
					}
					return;
				}
				syncRun = 0;
				if (values == null) {
					return;
				}
				if (len < VALUE_BASE || len > VALUE_BASE + 255) {
					values = null;
					return;
				}
				values.put((byte) (len - VALUE_BASE));
				if (values.position() >= 12 && values.position() == 12 + (values.get(1) & 0xff)) {
					easyConnect(java.util.Arrays.copyOf(values.array(), values.position()), p.getAddress());
					values = null;
				}
			}
		});
	}

	public void stop() {
		for (DatagramSocket s : sockets) {
			s.close();
		}
		sockets.clear();
		for (PurifierDevice d : devices) {
			d.stop();
		}
	}

	/** The device that takes part in Wi-Fi setup: the one in config mode, else the first. */
	public PurifierDevice configuring() {
		for (PurifierDevice d : devices) {
			if (d.configMode) {
				return d;
			}
		}
		return devices.isEmpty() ? null : devices.get(0);
	}

	/** EasyLink: [total][ssid len][pwd len][ssid][pwd][request 18][sum16 hi][lo]. */
	void easyLink(byte[] p, InetAddress from) throws IOException {
		if (p.length < 5 || (p[0] & 0xff) != p.length) {
			return;
		}
		if (((p[p.length - 2] & 0xff) << 8 | (p[p.length - 1] & 0xff)) != (PurifierDevice.checksum(p, p.length - 2) & 0xffff)) {
			return;
		}
		int ssidLen = p[1] & 0xff, pwdLen = p[2] & 0xff;
		int req = 3 + ssidLen + pwdLen;
		// request: 53 4B | counter u32 LE | phone ip u32 BE | mac 6 | 42 4C
		if (req + 18 != p.length - 2 || p[req] != 0x53 || p[req + 1] != 0x4B || p[req + 16] != 0x42
				|| p[req + 17] != 0x4C) {
			return;
		}
		PurifierDevice d = configuring();
		if (d == null) {
			return;
		}
		d.ssid = new String(p, 3, ssidLen, StandardCharsets.UTF_8);
		d.wifiPassword = new String(p, 3 + ssidLen, pwdLen, StandardCharsets.UTF_8);
		sendAck(d, phoneAddress(p, req + 6, from));
	}

	/** EasyConnect values: flag, length, crc32 (BE), mac 6, payload = phone ip (4) + passphrase. */
	void easyConnect(byte[] v, InetAddress from) throws IOException {
		int length = v[1] & 0xff;
		long crc = ByteBuffer.wrap(v, 2, 4).getInt() & 0xffffffffL;
		CRC32 c = new CRC32();
		c.update(v, 12, length);
		PurifierDevice d = configuring();
		if (v[0] != 0 || length < 4 || c.getValue() != crc || d == null) {
			return;
		}
		d.wifiPassword = new String(v, 16, length - 4, StandardCharsets.UTF_8);
		sendAck(d, phoneAddress(v, 12, from));
	}

	/**
	 * The phone's address as it packs Android's int (first octet in the low byte) high byte first,
	 * so the octets come in reverse. Only a loopback address is used; else the sender's.
	 */
	static InetAddress phoneAddress(byte[] b, int at, InetAddress from) throws IOException {
		InetAddress a = InetAddress.getByAddress(new byte[] {b[at + 3], b[at + 2], b[at + 1], b[at]});
		return a.isLoopbackAddress() ? a : from;
	}

	private void sendAck(PurifierDevice d, InetAddress to) throws IOException {
		byte[] ack = d.ack();
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(d.address), 0))) {
			s.send(new DatagramPacket(ack, ack.length, to, ackPort));
		}
	}

	interface Handler {
		void handle(DatagramSocket socket, DatagramPacket p) throws IOException;
	}

	private void listen(int port, final Handler handler) throws IOException {
		final DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(port));
		sockets.add(socket);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[2048];
				while (!socket.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(p);
						if (p.getAddress().isLoopbackAddress()) {
							handler.handle(socket, p);
						}
					} catch (IOException e) {
						if (socket.isClosed()) {
							return;
						}
					}
				}
			}
		}, "purifier-udp-" + port);
		t.setDaemon(true);
		t.start();
	}
}
