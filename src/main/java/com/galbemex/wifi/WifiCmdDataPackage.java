/*
 * Models one frame of the Wi-Fi command protocol, whose 8-byte little-endian header holds a 0xBB
 * marker, a command, a sub-command and a data length. Reading a frame takes two steps: parseCmd
 * checks the marker and filters the command, then the two-argument constructor reads the
 * sub-command, length and data from offset 4 on. toBytes produces only the header, so senders
 * append data and checksum themselves.
 */
package com.galbemex.wifi;

import com.cm.base.log.CmLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class WifiCmdDataPackage {

	public short cmd; // bit15 is masked off when parsed
	public short subCmd;
	public short dataLength = 0;
	public byte[] data;

	public WifiCmdDataPackage(short icmd) {
		cmd = icmd;
	}

	public WifiCmdDataPackage(short cmdFlow, byte[] buffer) {
		cmd = cmdFlow;
		// Skips the 4 bytes of marker and command, which parseCmd has already read. The caller
		// passes that command in.
		ByteBuffer bb = ByteBuffer.wrap(buffer, 4, buffer.length - 4);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		subCmd = bb.getShort();
		dataLength = bb.getShort();
		// A zero or negative length leaves data null. If fewer bytes remain than the length says,
		// get throws without copying, so data stays zero-filled after the warning.
		if (dataLength > 0) {
			data = new byte[dataLength];
			try {
				bb.get(data);
			} catch (Exception e) {
				CmLogger.warnWithThrowable("WifiCmdDataPackage", "read data exception", e);
			}
		} else {
			CmLogger.info("WifiCmdDataPackage", "buffer's data length is zero");
		}
	}

	public final byte[] toBytes() {
		// Only the 8 header bytes are written, and data is never included.
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		short val = (short) 0xBB;
		bb.putShort(val);
		bb.putShort(2, cmd);
		bb.putShort(4, subCmd);
		bb.putShort(6, dataLength);
		return bb.array();
	}

	public static short parseCmd(byte[] buffer) {
		ByteBuffer bb = ByteBuffer.wrap(buffer, 0, 4);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		short cmdFlag = bb.getShort();
		if (cmdFlag != 0xBB) {
			return 0;
		}
		short val = bb.getShort();
		int dataCmd = 0;
		// Clears bit 15, so both 0x8030 and 0x0030 give 0x30.
		dataCmd = val & 0x7FFF;

		boolean isFlow = false;
		switch (dataCmd) {
		case 0x2:
		case 0x3:
		case 0x13:
		case 0x14:
		case 0x15:
		case 0x16:
		case 0x18:
		case 0x1a:
		case 0x1b:
		case 0x1c:
		case 0x30:
		case 0x31:
		case 0x32:
		case 0x33:
		case 0x34:
		case 0x37:
		case 0x38:
		case 0x39:
		case 0x3a:
			isFlow = true;
		}
		// A command outside the listed set returns 0, the same value as a missing marker, so
		// callers cannot tell the two cases apart.
		if (isFlow) {
			return (short) dataCmd;
		} else {
			return 0;
		}
	}
}
