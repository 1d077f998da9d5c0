/*
 * Builds the 18-byte request packet for a device from its MAC text and a port, with the counter
 * starting at 1.
 */
package com.alraren.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public final class DeviceRequest {
	protected short	magicHead	= 0x4B53;
	public byte[]	mac			= new byte[6];
	public int		port;
	public int counter;
	protected short	magicTail	= 0x4C42;

	/*
	 * 第1、2个byte: 0x53 0x4B
	 * 第3-6个byte: counter (小端)
	 * 第7-10个byte: port (大端)
	 * 第11-16个byte: 用户设备的MAC地址
	 * 第17、18个byte: 0x42 0x4C
	 */

	public DeviceRequest(String deviceId, int port) {
		this.port = port;
		this.counter = 1;
		// Colons are removed and the rest is parsed as hex pairs; for example, "aa:bb:cc:dd:ee:ff"
		// gives the six bytes AA BB CC DD EE FF.
		this.mac = parseMac(deviceId.replace(":", ""));
	}

	
	private static byte[] parseMac(String mac) {
		mac = mac.trim().replace(" ", "").toUpperCase(Locale.US);
		// An odd trailing character is dropped. toBytes needs exactly six bytes, because more than
		// six overflow its 18-byte buffer.
		byte[] bytes = new byte[mac.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair is decoded as "0x" plus two characters, so a character that is not hex
			// throws NumberFormatException.
			bytes[i] = (byte) (Integer.decode("0x" + mac.substring(2 * i, 2 * i + 1) + mac.substring(2 * i + 1, 2 * i + 2)) & 0xff);
		}
		return bytes;
	}

	public final byte[] toBytes() {
		// The byte order is switched for each field; writing the shorts little-endian puts 0x53
		// before 0x4B at the start.
		ByteBuffer buf = ByteBuffer.allocate(18);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putShort(this.magicHead);
		buf.putInt(counter);
		buf.order(ByteOrder.BIG_ENDIAN);
		buf.putInt(this.port);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(this.mac);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putShort(this.magicTail);
		byte[] bytes = buf.array();
		return bytes;
	}

	@Override
	public final String toString() {
		// The raw packet bytes are decoded with the default charset, so the result is not readable
		// text.
		return new String(this.toBytes());
	}
}
