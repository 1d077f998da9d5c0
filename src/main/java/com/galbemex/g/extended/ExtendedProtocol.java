/*
 * Maps device models and codes to numeric values, decodes a 37-byte little-endian status record
 * into numbered attributes, and turns outgoing values into hex text. initDefaults seeds every key
 * parseBuffer writes, so each has a typed value before any record is parsed. parseBuffer reads
 * fields in wire order, which differs from the order of the defaults. encodeValue takes the bytes
 * from the inherited encodeBytes, passes them through PacketEncoder, and hex-encodes the result.
 */
package com.galbemex.g.extended;

import com.galbemex.device.Device;
import com.galbemex.protocol.AttributeProtocol;
import com.galbemex.protocol.BitUtils;
import com.galbemex.util.HexCodec;
import com.galbemex.wifi.cmd.PacketEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ExtendedProtocol extends AttributeProtocol {
  @Override protected final void initDefaults() {
    setAttribute(11, Byte.valueOf((byte) 0));
    setAttribute(7, Byte.valueOf((byte) 0));
    setAttribute(6, Byte.valueOf((byte) 0));
    setAttribute(9, Byte.valueOf((byte) 0));
    setAttribute(13, Byte.valueOf((byte) 0));
    setAttribute(65537, Short.valueOf((short) 0));
    // (short) 0xffff is stored as -1.
    setAttribute(65538, Short.valueOf((short) 0xffff));
    setAttribute(65539, Short.valueOf((short) 0));
    setAttribute(65540, Short.valueOf((short) 0));
    setAttribute(65541, Short.valueOf((short) 0));
    setAttribute(65542, Byte.valueOf((byte) 0));
    setAttribute(65543, Short.valueOf((short) 0));
    setAttribute(65547, Short.valueOf((short) 0));
    setAttribute(65548, Short.valueOf((short) 0));
    setAttribute(65549, Short.valueOf((short) 0));
    setAttribute(65550, Short.valueOf((short) 0));
    setAttribute(65551, Short.valueOf((short) 0));
    setAttribute(65552, Short.valueOf((short) 0));
    setAttribute(65553, Short.valueOf((short) 0));
    setAttribute(65554, Short.valueOf((short) 0));
    setAttribute(65555, Short.valueOf((short) 0));
    setAttribute(65556, Short.valueOf((short) 0));
    setAttribute(10, Byte.valueOf((byte) 0));
  }

  /**
   * Models 1, 2 and 3 give 1, 11 and 14. With no default case, any other model leaves i at 0.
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
        i = 14;
        break;
    }
    return i;
  }

  /**
   * This table is independent of toCode: code 2 gives 15 here, while model 2 gives 11 in toCode.
   * Codes outside 1-3 give 0.
   */
  @Override public final int toNativeCode(int code) {
    int i = 0;
    switch (code) {
      case 1:
        i = 11;
        break;
      case 2:
        i = 15;
        break;
      case 3:
        i = 14;
        break;
    }
    return i;
  }

  /**
   * Codes 1-3 map to 60-62, and anything else to 0.
   */
  @Override public final int getStatusCode(int code) {
    int i = 0;
    switch (code) {
      case 1:
        i = 60;
        break;
      case 2:
        i = 61;
        break;
      case 3:
        i = 62;
        break;
    }
    return i;
  }

  /**
   * Layout: offsets 0 and 1 are bytes, offset 2 holds the flags, offsets 3-34 are sixteen shorts,
   * and offsets 35 and 36 are the last two bytes. A buffer shorter than 37 bytes stops at the
   * first read past its end; the exception is caught, and later fields are not written.
   */
  @Override public final void parseBuffer(byte[] arrayOfByte) {
    super.parseBuffer(arrayOfByte);
    // The buffer is logged before the null check, so a null input is passed to logBuffer as well.
    logBuffer("bufferToAttributes", arrayOfByte);
    if (arrayOfByte != null) {
      try {
        ByteBuffer localByteBuffer = ByteBuffer.wrap(arrayOfByte);
        localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        setAttribute(11, Byte.valueOf(localByteBuffer.get()));
        setAttribute(7, Byte.valueOf(localByteBuffer.get()));
        // the third byte carries single-bit flags
        arrayOfByte = BitUtils.toBits(localByteBuffer.get());
        setAttribute(6, Byte.valueOf(arrayOfByte[0]));
        setAttribute(9, Byte.valueOf(arrayOfByte[1]));
        setAttribute(13, Byte.valueOf(arrayOfByte[2]));
        setAttribute(65537, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65538, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65539, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65540, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65541, Short.valueOf(localByteBuffer.getShort()));
        // After 65541 the wire order jumps to 65550-65553 and then 65549. Swapping any two of
        // these lines would shift the value assigned to each later key.
        setAttribute(65550, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65551, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65552, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65553, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65549, Short.valueOf(localByteBuffer.getShort()));
        // These three reads consume 6 bytes, one for each of 65547, 65548 and 65554.
        setAttribute(65547, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65548, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65554, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65556, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65543, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65555, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65542, Byte.valueOf(localByteBuffer.get()));
        setAttribute(10, Byte.valueOf(localByteBuffer.get()));
      } catch (Exception localException) {
        localException.printStackTrace();
      }
    }
  }

  /**
   * The int key and value go first through the inherited encodeBytes, then through
   * PacketEncoder.encode, and the encoded bytes become a hex string.
   */
  @Override public final String encodeValue(int i, Object v) {
    return HexCodec.bytesToHex((new PacketEncoder(encodeBytes(i, v))).encode());
  }
}
