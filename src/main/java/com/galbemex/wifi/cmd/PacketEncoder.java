/*
 * Wraps an attribute payload in a command-2 frame. The frame is the 8-byte header from
 * WifiCmdDataPackage.toBytes, then the data, then a 2-byte little-endian checksum over everything
 * before it.
 */
package com.galbemex.wifi.cmd;

import com.galbemex.protocol.AttributeProtocol;
import com.galbemex.wifi.WifiCmdDataPackage;
import com.util.checksum.Checksum;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PacketEncoder {

	private WifiCmdDataPackage packet = null;

	public PacketEncoder(byte[] data) {
		packet = new WifiCmdDataPackage((short) 2);
		packet.subCmd = 0;

		packet.data = data;
		packet.dataLength = (short) data.length;
	}

	public final byte[] encode() {

		// For 18 data bytes the frame is 8 + 18 + 2 = 28 bytes, and the checksum covers the first
		// 26.
		ByteBuffer buffer = ByteBuffer.allocate(4 + 4 + packet.dataLength + 2);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(packet.toBytes());
		buffer.put(packet.data);

		buffer.putShort(Checksum.checksum(buffer.array(), 4 + 4
				+ packet.dataLength));
		AttributeProtocol.trace("TCL", buffer.array());

		return buffer.array();
	}

}
