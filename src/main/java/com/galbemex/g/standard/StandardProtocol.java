/*
 * Maps device models and codes to numeric values, decodes a 39-byte little-endian status record
 * into numbered attributes, and hex-encodes outgoing values through PacketEncoder. initDefaults
 * gives every key that parseBuffer writes a typed starting value. parseBuffer reads fields in wire
 * order and then logs the input length together with the object's string form.
 */
package com.galbemex.g.standard;

import com.galbemex.device.Device;
import com.galbemex.protocol.AttributeProtocol;
import com.galbemex.protocol.BitUtils;
import com.galbemex.util.HexCodec;
import com.galbemex.wifi.cmd.PacketEncoder;
import com.xxx.framework.util.Logger2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StandardProtocol extends AttributeProtocol {
  @Override protected final void initDefaults() {
    setAttribute(11, Byte.valueOf((byte) 0));
    setAttribute(7, Byte.valueOf((byte) 0));
    setAttribute(6, Byte.valueOf((byte) 0));
    setAttribute(9, Byte.valueOf((byte) 0));
    setAttribute(65537, Short.valueOf((short) 0));
    // (short) 0xFFFF is stored as -1, the only non-zero default.
    setAttribute(65538, Short.valueOf((short) 0xFFFF));
    setAttribute(65539, Short.valueOf((short) 0));
    setAttribute(65540, Short.valueOf((short) 0));
    setAttribute(65541, Short.valueOf((short) 0));
    setAttribute(65550, Short.valueOf((short) 0));
    setAttribute(65551, Short.valueOf((short) 0));
    setAttribute(65552, Short.valueOf((short) 0));
    setAttribute(65553, Short.valueOf((short) 0));
    setAttribute(65547, Short.valueOf((short) 0));
    setAttribute(65549, Short.valueOf((short) 0));
    setAttribute(65556, Short.valueOf((short) 0));
    setAttribute(65543, Short.valueOf((short) 0));
    setAttribute(65555, Short.valueOf((short) 0));
    setAttribute(65542, Byte.valueOf((byte) 0));
    setAttribute(10, Byte.valueOf((byte) 0));
  }

  /**
   * Models 1-4 give 1, 11, 9 and 10; any other model leaves i at 0.
   */
  @Override public final int toCode(Device device) {
    int i = 0;
    switch (device.getModel()) {
      case 1:
        i = 1;
        break;
      case 2:
        i = 11;
        break;
      case 3:
        i = 9;
        break;
      case 4:
        i = 10;
        break;
    }
    return i;
  }

  /**
   * Code 1 gives 11, and codes 2-4 give 103, 101 and 102. This table is separate from toCode, and
   * unknown codes give 0.
   */
  @Override public final int toNativeCode(int code) {
    int i = 0;
    switch (code) {
      case 1:
        i = 11;
        break;
      case 2:
        i = 103;
        break;
      case 3:
        i = 101;
        break;
      case 4:
        i = 102;
        break;
    }
    return i;
  }

  @Override public final int getStatusCode(int code) { return 0; }

  /**
   * Layout: offsets 0 and 1 are bytes, offset 2 holds the flags, offsets 3-36 are seventeen
   * shorts, and offsets 37 and 38 are the last two bytes. A buffer shorter than 39 bytes stops at
   * the first read past its end; the exception is caught, and later keys are not written.
   */
  @Override public final void parseBuffer(byte[] arrayOfByte) {
    super.parseBuffer(arrayOfByte);
    logBuffer("bufferToAttributes", arrayOfByte);
    if (arrayOfByte != null) {
      try {
        ByteBuffer localByteBuffer = ByteBuffer.wrap(arrayOfByte);
        localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        setAttribute(11, Byte.valueOf(localByteBuffer.get()));
        setAttribute(7, Byte.valueOf(localByteBuffer.get()));
        // the third byte carries single-bit flags
        byte[] bits = BitUtils.toBits(localByteBuffer.get());
        setAttribute(6, Byte.valueOf(bits[0]));
        setAttribute(9, Byte.valueOf(bits[1]));
        // Little-endian: bytes 0x10 0x27 at offsets 3-4 give 0x2710, which is 10000.
        setAttribute(65537, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65538, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65539, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65540, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65541, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65550, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65551, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65552, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65553, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65547, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65547, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65547, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65547, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65549, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65556, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65543, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65555, Short.valueOf(localByteBuffer.getShort()));
        // These two single bytes sit at offsets 37 and 38 and are the last reads.
        setAttribute(65542, Byte.valueOf(localByteBuffer.get()));
        setAttribute(10, Byte.valueOf(localByteBuffer.get()));
      } catch (Exception localException) {
        localException.printStackTrace();
      }
      // This runs after the catch, so it logs even when parsing stopped early. It is inside the
      // null check, so arrayOfByte.length is always safe to read here.
      Logger2.info(getClass(), "bufferToAttributes buffer " + arrayOfByte.length + " " + toString());
    }
  }

  /**
   * The bytes from the inherited encodeBytes go through PacketEncoder.encode and are returned as
   * hex text.
   */
  @Override public final String encodeValue(int i, Object v) {
    return HexCodec.bytesToHex((new PacketEncoder(encodeBytes(i, v))).encode());
  }
}
