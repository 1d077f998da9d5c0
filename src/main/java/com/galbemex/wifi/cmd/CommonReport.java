/*
 * Extracts a payload from a received package's data. Byte 0 must be -53, and bytes 1 and 2 hold a
 * little-endian id with bit 15 cleared. For id 1 or 2, everything from byte 4 on is copied into
 * payload. In every other case payload stays null, so callers must check it.
 */
package com.galbemex.wifi.cmd;

import com.galbemex.wifi.WifiCmdDataPackage;
import com.xxx.framework.util.Logger2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 
 * report common command
 * 
 */
public final class CommonReport {

	/**
	 * common report payload
	 */
	public byte[] payload;

	public CommonReport(WifiCmdDataPackage packet) {

		Logger2.warn(this.getClass(),
				"dev_3m_test >>  Local receive WifiCmdCom2Net cmd: "
						+ packet.dataLength);
		byte[] dataBuf = packet.data;
		// Data shorter than 4 bytes cannot hold the marker, the id and the byte after them, so
		// parsing stops with payload null.
		if (dataBuf == null || dataBuf.length < 4) {
			return;
		}

		ByteBuffer buffer = ByteBuffer.wrap(dataBuf);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		if (buffer.get() == -53) {

			short cmdid = (short) (buffer.getShort() & 0x7FFF);

			Logger2.warn(this.getClass(),
					"dev_3m_test >>  Local receive WifiCmdCom2Net cmd: "
							+ cmdid);
			switch (cmdid) {
			case 1:
				Logger2.warn(this.getClass(),
						"dev_3m_test >>  BCMD_REPORT_COMMON");
				// falls through to copy the payload
			case 2: {
				// Copying starts at index 4, so byte 3 is not copied. Ten data bytes give a 6-byte
				// payload, and exactly 4 give an empty one.
				payload = new byte[dataBuf.length - 4];

				System.arraycopy(dataBuf, 4, payload, 0, payload.length);
			}
			}
		}
	}
}
