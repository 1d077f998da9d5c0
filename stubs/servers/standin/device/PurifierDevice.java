// Stand-in for one purifier on the LAN: TCP control (8080) and AP-mode Wi-Fi setup (8012) on its own loopback address, with its own state.
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A purifier: address, identity (mac, firmware version, product id, handshake key), name,
 * password, attributes (power 6, mode 11, fan 7, child lock 9, ...) and the Wi-Fi credentials it
 * was given. Frames are {@code BB 00 | cmd | subCmd | dataLength | data | sum16}, little-endian.
 */
public final class PurifierDevice {
	static final int CMD_ATTRIBUTE = 2, CMD_REPORT = 3, CMD_SEARCH = 20, CMD_HANDSHAKE = 21, CMD_VERIFY = 22,
			CMD_SET_PASSWORD = 24, CMD_RESET = 25, CMD_WRITE_NAME = 26, CMD_READ_NAME = 27, CMD_WIFI = 28,
			CMD_PERMISSION = 52;
	/** Handshake key of the XXTEA step: the app's placeholder, 16 zero bytes. */
	static final byte[] HANDSHAKE_CIPHER_KEY = new byte[16];
	/** Pause after each frame written: the app takes each read as one frame. */
	static final int FRAME_GAP_MS = 40;

	public final String address;
	public final int productId;
	public final StatusLayout layout;
	public final String mac;
	/** Firmware text, 11 characters; the app reads the last three as the model code. */
	public volatile String version = "1.0.3.01001";
	public final byte[] key;
	public volatile String name;
	public volatile String password = "";
	/** Credentials received by EasyLink, EasyConnect or AP-mode setup. */
	public volatile String ssid, wifiPassword, cloudId;
	/** Answers EasyLink/EasyConnect packets (else the first device does). */
	public volatile boolean configMode;
	private final Map<Integer, Integer> state = new TreeMap<Integer, Integer>();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final List<ServerSocket> servers = new CopyOnWriteArrayList<ServerSocket>();

	public PurifierDevice(String address, int productId, StatusLayout layout) {
		this.address = address;
		this.productId = productId;
		this.layout = layout;
		byte[] ip = ipBytes(address);
		this.mac = String.format("AC:CF:23:%02X:%02X:%02X", ip[1] & 0xff, ip[2] & 0xff, ip[3] & 0xff);
		this.key = Arrays.copyOf(("K" + address + "-" + productId).getBytes(StandardCharsets.US_ASCII), 16);
		factoryReset();
	}

	private synchronized void factoryReset() {
		name = "";
		password = "";
		state.clear();
		state.put(6, 1);
		state.put(11, 1);
		state.put(7, layout == StatusLayout.PLC ? 0x51 : 1);
		state.put(65537, 35);
		state.put(65541, 1000);
	}

	public synchronized int get(int attr) {
		Integer v = state.get(attr);
		return v == null ? 0 : v;
	}

	public void set(int attr, int value) {
		synchronized (this) {
			state.put(attr, value);
		}
		report();
	}

	public int power() {
		return get(6);
	}

	public int mode() {
		return get(11);
	}

	public int fan() {
		return get(7);
	}

	public int childLock() {
		return get(9);
	}

	public synchronized byte[] status() {
		return layout.encode(state);
	}

	// ---- TCP servers

	void start(int controlPort, int apPort) throws IOException {
		for (int port : new int[] {controlPort, apPort}) {
			final ServerSocket server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getByName(address), port));
			servers.add(server);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!server.isClosed()) {
						try {
							Session s = new Session(server.accept());
							sessions.add(s);
							new Thread(s, "purifier-" + address + "-session").start();
						} catch (IOException e) {
							return;
						}
					}
				}
			}, "purifier-" + address + ":" + port);
			t.setDaemon(true);
			t.start();
		}
	}

	void stop() {
		for (ServerSocket s : servers) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
		servers.clear();
		for (Session s : sessions) {
			s.close();
		}
		sessions.clear();
	}

	/** Sends the status to every open session (cmd 3, data CB | 1 | 0 | status). */
	void report() {
		byte[] status = status();
		ByteBuffer data = ByteBuffer.allocate(4 + status.length).order(ByteOrder.LITTLE_ENDIAN);
		data.put((byte) 0xCB).putShort((short) 1).put((byte) 0).put(status);
		for (Session s : sessions) {
			if (s.handshaken) {
				s.send(CMD_REPORT, 0, data.array());
			}
		}
	}

	/** Search reply data: ip[16], mac text[18], version[11], product id, key[16], password flag, status[20]. */
	byte[] searchReply() {
		ByteBuffer data = ByteBuffer.allocate(86).order(ByteOrder.LITTLE_ENDIAN);
		putIdentity(data);
		data.put(Arrays.copyOf(status(), 20));
		return frame(CMD_SEARCH, 0, data.array());
	}

	/** Provisioning ack (71 bytes): 53 4B | result | ip[16] | mac[18] | version[11] | pid | key[16] | password flag | 42 4C. */
	byte[] ack() {
		ByteBuffer b = ByteBuffer.allocate(71).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 0x53).put((byte) 0x4B).put((byte) 0);
		putIdentity(b);
		b.put((byte) 0x42).put((byte) 0x4C);
		return b.array();
	}

	/** What search reply and ack both carry: ip[16], mac text[18], version[11], product id, key[16], password flag. */
	private void putIdentity(ByteBuffer b) {
		b.put(Arrays.copyOf(address.getBytes(StandardCharsets.US_ASCII), 16));
		b.put(Arrays.copyOf(mac.getBytes(StandardCharsets.US_ASCII), 18));
		b.put(Arrays.copyOf(version.getBytes(StandardCharsets.US_ASCII), 11));
		b.putInt(productId);
		b.put(key);
		b.put((byte) (password.isEmpty() ? 0 : 1));
	}

	// ---- commands

	/** G attribute write: CB | 3 | width | attribute id u32 | value. */
	private boolean applyAttribute(byte[] d) {
		if (d.length < 9 || d[0] != (byte) 0xCB) {
			return false;
		}
		ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
		b.get();
		int frameId = b.getShort() & 0x7FFF;
		int width = b.get();
		int attr = b.getInt();
		if (frameId != 3 || d.length < 8 + width || !layout.shows(attr)) {
			return false;
		}
		int value = width == 1 ? b.get() & 0xff : width == 2 ? b.getShort() & 0xffff : b.getInt();
		synchronized (this) {
			state.put(attr, value);
		}
		return true;
	}

	/** PLC frame: 42 00 command, payload byte at the command's index, byte 24 = sum of bytes 0..23. */
	private boolean applyPlc(byte[] d) {
		if (d.length != 25) {
			return false;
		}
		byte sum = 0;
		for (int i = 0; i < 24; i++) {
			sum += d[i];
		}
		if (sum != d[24] || d[1] != 0 || (d[0] != 0x42 && d[2] != 0)) {
			return false;
		}
		int command = d[2];
		int attr;
		switch (command) {
		case 0:
			attr = 0;
			break;
		case 3:
			attr = 6;
			break;
		case 5:
			attr = 7;
			break;
		case 10:
			attr = 10;
			break;
		case 13:
			attr = 65541;
			break;
		case 14:
			attr = 65537;
			break;
		default:
			return false;
		}
		int value = d[command] & 0xff;
		synchronized (this) {
			// the filter reset (13) sets the used hours to 0
			state.put(attr, attr == 6 ? (value == '1' ? 1 : 0) : command == 13 ? 0 : value);
		}
		return true;
	}

	// ---- frames

	static short checksum(byte[] b, int len) {
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum += b[i] & 0xff;
		}
		return (short) sum;
	}

	static byte[] frame(int cmd, int subCmd, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(10 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0xBB).putShort((short) cmd).putShort((short) subCmd).putShort((short) data.length).put(data);
		b.putShort(checksum(b.array(), 8 + data.length));
		return b.array();
	}

	static byte[] ipBytes(String address) {
		try {
			return InetAddress.getByName(address).getAddress();
		} catch (IOException e) {
			throw new IllegalArgumentException(address, e);
		}
	}

	static String text(byte[] d) {
		String s = new String(d, StandardCharsets.UTF_8);
		int end = s.indexOf(0);
		return end < 0 ? s : s.substring(0, end);
	}

	/** XXTEA decryption, words little-endian. */
	static byte[] xxteaDecrypt(byte[] data, byte[] key) {
		int[] v = toInts(data);
		int[] k = toInts(key);
		int n = v.length - 1;
		if (n < 1) {
			return data;
		}
		final int delta = 0x9e3779b9;
		int q = 6 + 52 / (n + 1);
		int sum = q * delta;
		int y = v[0], z;
		while (sum != 0) {
			int e = (sum >>> 2) & 3;
			int p;
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
			}
			z = v[n];
			y = v[0] -= ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
			sum -= delta;
		}
		byte[] out = new byte[v.length * 4];
		ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().put(v);
		return out;
	}

	private static int[] toInts(byte[] b) {
		int[] v = new int[(b.length + 3) / 4];
		ByteBuffer.wrap(Arrays.copyOf(b, v.length * 4)).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(v);
		return v;
	}

	/** One app connection. */
	final class Session implements Runnable {
		final Socket socket;
		volatile boolean handshaken, loggedIn;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			socket.setTcpNoDelay(true);
		}

		@Override
		public void run() {
			try {
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream pending = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) > 0) {
					pending.write(buf, 0, n);
					byte[] b = pending.toByteArray();
					int used = consume(b);
					pending.reset();
					pending.write(b, used, b.length - used);
				}
			} catch (IOException ignored) {
			} finally {
				close();
			}
		}

		/** Handles the whole frames in b; returns the bytes used. A frame with a bad sum is dropped. */
		private int consume(byte[] b) {
			int pos = 0;
			while (b.length - pos >= 10) {
				if (b[pos] != (byte) 0xBB || b[pos + 1] != 0) {
					pos++;
					continue;
				}
				ByteBuffer h = ByteBuffer.wrap(b, pos, 8).order(ByteOrder.LITTLE_ENDIAN);
				h.getShort();
				int cmd = h.getShort() & 0x7FFF;
				h.getShort();
				int len = h.getShort() & 0xffff;
				if (b.length - pos < 10 + len) {
					break;
				}
				byte[] f = Arrays.copyOfRange(b, pos, pos + 10 + len);
				pos += 10 + len;
				short sum = ByteBuffer.wrap(f, 8 + len, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
				if (sum == checksum(f, 8 + len)) {
					handle(cmd, Arrays.copyOfRange(f, 8, 8 + len));
				}
			}
			return pos;
		}

		private void handle(int cmd, byte[] data) {
			switch (cmd) {
			case CMD_HANDSHAKE:
				handshaken = Arrays.equals(Arrays.copyOf(xxteaDecrypt(data, HANDSHAKE_CIPHER_KEY), 16), key);
				send(CMD_HANDSHAKE, handshaken ? 0 : 255, new byte[0]);
				if (handshaken) {
					report();
				}
				break;
			case CMD_VERIFY:
				loggedIn = text(data).equals(password);
				send(CMD_VERIFY, loggedIn ? 0 : 1, new byte[0]);
				break;
			case CMD_SET_PASSWORD:
				boolean allowed = password.isEmpty() || loggedIn;
				if (allowed) {
					password = text(data);
				}
				send(CMD_SET_PASSWORD, allowed ? 0 : 1, new byte[0]);
				break;
			case CMD_WRITE_NAME:
				name = text(data);
				send(CMD_WRITE_NAME, 0, new byte[0]);
				break;
			case CMD_READ_NAME:
				byte[] n = name.getBytes(StandardCharsets.UTF_8);
				send(CMD_READ_NAME, 0, Arrays.copyOf(n, n.length + 1));
				break;
			case CMD_RESET:
				factoryReset();
				send(CMD_RESET, 0, new byte[0]);
				report();
				break;
			case CMD_WIFI:
				ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
				String[] parts = new String[3];
				for (int i = 0; i < 3 && b.remaining() >= 2; i++) {
					byte[] part = new byte[b.getShort() & 0xffff];
					b.get(part);
					parts[i] = new String(part, StandardCharsets.UTF_8);
				}
				ssid = parts[0];
				wifiPassword = parts[1];
				cloudId = parts[2];
				send(CMD_WIFI, ssid == null ? 1 : 0, mac.getBytes(StandardCharsets.US_ASCII));
				break;
			case CMD_ATTRIBUTE:
				if (!handshaken) {
					send(CMD_PERMISSION, 254, new byte[0]);
				} else if (layout.plcCommands ? applyPlc(data) : applyAttribute(data)) {
					report();
				}
				break;
			default:
				break;
			}
		}

		synchronized void send(int cmd, int subCmd, byte[] data) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(frame(cmd, subCmd, data));
				out.flush();
				Thread.sleep(FRAME_GAP_MS);
			} catch (IOException e) {
				close();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		void close() {
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
