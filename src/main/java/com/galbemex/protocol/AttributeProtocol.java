/*
 * Holds the attribute values a device protocol reads, sorted by id, and turns a write of one
 * attribute into command bytes. Subclasses set defaults in initDefaults, read status in
 * parseBuffer and map codes. parseText decodes hex into parseBuffer, and encodeValue wraps
 * encodeBytes in a PacketEncoder frame and returns the result as hex.
 */
package com.galbemex.protocol;

import com.galbemex.device.Device;
import com.galbemex.util.HexCodec;
import com.galbemex.wifi.cmd.PacketEncoder;
import com.xxx.framework.util.Logger2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the device protocols: keeps the attributes (id to Byte/Short value) read from a status
 * buffer and encodes an attribute command for the device.
 */
public abstract class AttributeProtocol {

	/** Marker byte of the attribute frames (as in the cmd 3 reports). */
	private static final byte FRAME_MARK = (byte) 0xCB;
	/** Frame id of an attribute write; reports use 1 and 2. */
	private static final short FRAME_SET_ATTRIBUTE = 3;

	private final Map<Integer, Object> attributes = new TreeMap<Integer, Object>();

	public AttributeProtocol() {
		// initDefaults runs inside this constructor, before the subclass's own field initializers,
		// so it must not depend on them.
		initDefaults();
	}

	protected abstract void initDefaults();

	public abstract int toCode(Device device);

	public abstract int toNativeCode(int code);

	public abstract int getStatusCode(int code);

	/**
	 * Each protocol reads its own layout after this call.
	 */
	public void parseBuffer(byte[] buffer) {
	}

	/**
	 * Status text as sent by encodeValue: hex.
	 */
	public void parseText(String text) {
		parseBuffer(HexCodec.hexToBytes(text));
	}

	/**
	 * The command frame (cmd 2 wrapping encodeBytes) as hex text.
	 */
	public String encodeValue(int id, Object value) {
		return HexCodec.bytesToHex(new PacketEncoder(encodeBytes(id, value)).encode());
	}

	/**
	 * Attribute write, little-endian: 0xCB, frame id 3, value width, attribute id (u32), value.
	 * The width is that of the attribute's current value (Byte 1, Short 2), else of the value.
	 */
	public byte[] encodeBytes(int id, Object value) {
		// The stored value fixes the width, so a write matches the type already held; with no
		// stored value, the new value's own type decides, and a Boolean gives width 1.
		Object current = attributes.containsKey(id) ? attributes.get(id) : value;
		int width = current instanceof Short ? 2 : current instanceof Integer ? 4 : 1;
		long number;
		// A Boolean is sent as 1 or 0; any other value must be a Number.
		if (value instanceof Boolean) {
			number = ((Boolean) value).booleanValue() ? 1 : 0;
		} else {
			number = ((Number) value).longValue();
		}
		// The header takes 8 bytes: mark, frame id (2), width, id (4). Writing 300 to id 5 while
		// it holds a Short gives CB 03 00 02 05 00 00 00 2C 01.
		ByteBuffer buffer = ByteBuffer.allocate(8 + width);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(FRAME_MARK);
		buffer.putShort(FRAME_SET_ATTRIBUTE);
		buffer.put((byte) width);
		buffer.putInt(id);
		if (width == 1) {
			buffer.put((byte) number);
		} else if (width == 2) {
			buffer.putShort((short) number);
		} else {
			buffer.putInt((int) number);
		}
		return buffer.array();
	}

	public void setAttribute(int id, Object value) {
		attributes.put(id, value);
	}

	public Object getAttribute(int id) {
		return attributes.get(id);
	}

	protected void logBuffer(String tag, byte[] buffer) {
		Logger2.debug(getClass(), tag + ": " + (buffer == null ? "null" : HexCodec.bytesToHex(buffer)));
	}

	public static void trace(String tag, byte[] buffer) {
		Logger2.debugWithTag("protocol", tag + ": " + (buffer == null ? "null" : HexCodec.bytesToHex(buffer)));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + attributes;
	}
}
