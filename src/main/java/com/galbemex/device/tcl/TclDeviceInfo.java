/*
 * Translates between the numbered attribute map kept by AttributeProtocol and the wire formats of
 * one device type. initDefaults seeds zeros under the same fifteen keys that parseBuffer later
 * fills from a fixed 18-byte little-endian status buffer. encodeValue goes the other way, wrapping
 * the bytes for one attribute write in a command-2 frame and returning it as hex text. toCode,
 * toNativeCode and getStatusCode are fixed lookup tables from command types and indexes to numeric
 * codes.
 */
package com.galbemex.device.tcl;

import com.galbemex.device.Device;
import com.galbemex.protocol.AttributeProtocol;
import com.galbemex.protocol.BitUtils;
import com.galbemex.util.HexCodec;
import com.galbemex.wifi.cmd.PacketEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TclDeviceInfo extends AttributeProtocol {

	public TclDeviceInfo() {
		super();
	}

	@Override
	protected final void initDefaults() {
		// Each key gets a zero value, with a Short for the keys parseBuffer reads as two-byte
		// fields.
		setAttribute(6, Byte.valueOf((byte) 0));
		setAttribute(8, Byte.valueOf((byte) 0));
		setAttribute(7, Byte.valueOf((byte) 0));
		setAttribute(11, Byte.valueOf((byte) 0));
		setAttribute(10, Byte.valueOf((byte) 0));
		setAttribute(65559, Byte.valueOf((byte) 0));
		setAttribute(65541, Short.valueOf((short) 0));
		setAttribute(65537, Short.valueOf((short) 0));
		setAttribute(65560, Byte.valueOf((byte) 0));
		setAttribute(20, Byte.valueOf((byte) 0));
		setAttribute(65557, Short.valueOf((short) 0));
		setAttribute(65544, Byte.valueOf((byte) 0));
		setAttribute(65545, Byte.valueOf((byte) 0));
		setAttribute(65558, Byte.valueOf((byte) 0));
		setAttribute(131072, Short.valueOf((short) 0));
	}

	@Override
	public final int toCode(Device mcCmd) {
		// Type 10 with value 1, 2, 3 or 4 gives 4, 5, 6 or 7. Type 11 gives 1 whatever its value.
		// Every other type, and type 10 with any other value, gives 0.
		switch (mcCmd.getType()) {
		case 10: // '\n'
			switch (mcCmd.getValue()) {
			case 1: // '\001'
				return 4;

			case 2: // '\002'
				return 5;

			case 3: // '\003'
				return 6;

			case 4: // '\004'
				return 7;

			default:
				return 0;
			}

		case 11: // '\013'
			return 1;
		}
		return 0;
	}

	@Override
	public final int toNativeCode(int i) {
		// Returns 11 for every input, and the argument is not read.
		return 11;
	}

	@Override
	public final int getStatusCode(int i) {
		// Indexes 1 to 4 map to 60 to 63, so 3 gives 62. Index 5 and every other value give 0.
		switch (i) {
		case 1: // '\001'
			return 60;

		case 2: // '\002'
			return 61;

		case 3: // '\003'
			return 62;

		case 4: // '\004'
			return 63;

		case 5: // '\005'
			return 0;
		}
		return 0;
	}

	@Override
	public final void parseBuffer(byte[] buff) {
		// Both calls run before the null check below.
		super.parseBuffer(buff);
		logBuffer("bufferToAttributes", buff);
		if (buff != null) {
			try {
				// Reads 18 bytes in a fixed order: ten single bytes and four little-endian shorts.
				// Each read depends on all earlier ones, so inserting or removing a read shifts
				// every later attribute. A shorter buffer throws BufferUnderflowException at the
				// first read past its end, and the catch below prints it. Attributes read before
				// that point keep their new values, and the rest keep their previous ones. Bytes
				// after the 18th are ignored.
				ByteBuffer bytebuffer = ByteBuffer.wrap(buff);
				bytebuffer.order(ByteOrder.LITTLE_ENDIAN);
				byte statusFlags = bytebuffer.get();
				byte status_space[] = BitUtils.toBits(statusFlags);
				AttributeProtocol.trace("TCL", status_space);
				// Of the first byte's bit array, only elements 7 and 6 set attributes. If element
				// 7 is neither 0 nor 1, attribute 6 keeps its previous value.
				if (1 == status_space[7])
					setAttribute(6, Byte.valueOf((byte) 1));
				else if (status_space[7] == 0)
					setAttribute(6, Byte.valueOf((byte) 0));
				setAttribute(8, Byte.valueOf(status_space[6]));

				// Only element 0 of the second byte's bits matters: 1 stores 11 under key 7, and
				// anything else stores 10.
				byte err_space[] = BitUtils.toBits(bytebuffer.get());
				if (1 == err_space[0])
					setAttribute(7, Byte.valueOf((byte) 11));
				else
					setAttribute(7, Byte.valueOf((byte) 10));

				setAttribute(11, Byte.valueOf(bytebuffer.get()));
				setAttribute(10, Byte.valueOf(bytebuffer.get()));
				setAttribute(65559, Byte.valueOf(bytebuffer.get()));
				// Shorts are little-endian, so the bytes 0x34 0x12 give 0x1234 (4660), and values
				// above 0x7FFF come out negative.
				setAttribute(65541, Short.valueOf(bytebuffer.getShort()));
				setAttribute(65537, Short.valueOf(bytebuffer.getShort()));
				setAttribute(65560, Byte.valueOf(bytebuffer.get()));
				byte quality_space[] = BitUtils.toBits(bytebuffer.get());
				AttributeProtocol.trace("TCL-FUNCTIONS", quality_space);
				// Element 4 of this byte's bits picks 51 for the value 1 or 50 for the value 0.
				// Any other value leaves attribute 20 unchanged.
				if (1 == quality_space[4])
					setAttribute(20, Byte.valueOf((byte) 51));
				else if (quality_space[4] == 0)
					setAttribute(20, Byte.valueOf((byte) 50));

				setAttribute(65557, Short.valueOf(bytebuffer.getShort()));
				// the byte is taken as unsigned when its high bit is set
				int sign = (byte) (bytebuffer.get());
				int value = 0;
				boolean ret = (sign & 0x80) == 0x80;
				if (ret) {
					value = sign & 0xff;
				} else {
					value = sign;
				}
				setAttribute(65544, Short.valueOf((short) value));
				setAttribute(65545, Byte.valueOf(bytebuffer.get()));
				byte faultCodes_space[] = BitUtils.toBits(bytebuffer.get());
				AttributeProtocol.trace("TCL-faultCodes",
						faultCodes_space);
				// Only element 2 of the fault byte's bits is kept, copied as 1 or 0 into attribute
				// 65558.
				if (1 == faultCodes_space[2])
					setAttribute(65558, Byte.valueOf((byte) 1));
				else if (faultCodes_space[2] == 0)
					setAttribute(65558, Byte.valueOf((byte) 0));
				setAttribute(131072, Short.valueOf(bytebuffer.getShort()));
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	@Override
	public final String encodeValue(int key, Object value) {
		// encodeBytes, inherited from AttributeProtocol, builds the payload for this key and
		// value. PacketEncoder adds the header and checksum around it.
		byte[] bytes = encodeBytes(key, value);
		return HexCodec.bytesToHex(new PacketEncoder(bytes).encode());
	}
}
