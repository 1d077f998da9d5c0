/*
 * Decodes a fixed little-endian status record into numbered attributes on top of
 * AttributeProtocol. initDefaults gives every key that parseBuffer later writes a typed Byte or
 * Short starting value, so readers see a value before the first record arrives. parseBuffer then
 * overwrites those keys in wire order. The three code-mapping methods return 0 for every input.
 */
package com.galbemex.g.basic;

import com.galbemex.device.Device;
import com.galbemex.protocol.AttributeProtocol;
import com.galbemex.protocol.BitUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BasicProtocol extends AttributeProtocol {
  public static int typeOne = 1;
  public static int typeTwo = 2;
  public static int typeThree = 3;


  @Override protected final void initDefaults() {
    setAttribute(11, Byte.valueOf((byte) 0));
    setAttribute(7, Byte.valueOf((byte) 0));
    setAttribute(6, Byte.valueOf((byte) 0));
    setAttribute(9, Byte.valueOf((byte) 0));
    setAttribute(12, Byte.valueOf((byte) 0));
    setAttribute(13, Byte.valueOf((byte) 0));
    setAttribute(65537, Short.valueOf((short) 0));
    // (short) 0xffff is stored as -1, the only non-zero default here.
    setAttribute(65538, Short.valueOf((short) 0xffff));
    setAttribute(65539, Short.valueOf((short) 0));
    setAttribute(65544, Byte.valueOf((byte) 0));
    setAttribute(65545, Byte.valueOf((byte) 0));
    setAttribute(65546, Byte.valueOf((byte) 0));
    setAttribute(65540, Short.valueOf((short) 0));
    setAttribute(65541, Short.valueOf((short) 0));
    setAttribute(65542, Byte.valueOf((byte) 0));
    setAttribute(65543, Short.valueOf((short) 0));
    setAttribute(10, Byte.valueOf((byte) 0));
  }

  /**
   * Ignores the device and always yields 0, as do toNativeCode and getStatusCode.
   */
  @Override public final int toCode(Device device) {
    return 0;
  }

  @Override public final int toNativeCode(int code) {
    return 0;
  }

  @Override public final int getStatusCode(int code) {
    return 0;
  }

  /**
   * The record takes 20 bytes. Offsets 0 and 1 are single bytes and 2 holds the flags. Then come
   * shorts at 3-8, bytes at 9-11 and shorts at 12-17; 65543 is read before 65542 (offset 18), and
   * 10 is at 19. A shorter buffer throws BufferUnderflowException, which is caught, so fields read
   * before that point keep their new values and later ones are not written.
   */
  @Override public final void parseBuffer(byte[] arrayOfByte) {
    super.parseBuffer(arrayOfByte);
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
        setAttribute(12, Byte.valueOf(arrayOfByte[2]));
        setAttribute(13, Byte.valueOf(arrayOfByte[3]));
        // Little-endian means bytes 0x34 0x12 at offsets 3-4 give 0x1234 (4660).
        setAttribute(65537, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65538, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65539, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65544, Byte.valueOf(localByteBuffer.get()));
        setAttribute(65545, Byte.valueOf(localByteBuffer.get()));
        setAttribute(65546, Byte.valueOf(localByteBuffer.get()));
        setAttribute(65540, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65541, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65543, Short.valueOf(localByteBuffer.getShort()));
        setAttribute(65542, Byte.valueOf(localByteBuffer.get()));
        setAttribute(10, Byte.valueOf(localByteBuffer.get()));
      } catch (Exception localException) {
        localException.printStackTrace();
      }
    }
  }
}
