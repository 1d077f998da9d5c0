/*
 * Converts between Base64 text and a 25-byte little-endian frame. parseText decodes incoming text,
 * and parseBuffer splits the bytes into numbered attributes. For outgoing values, encodeBytes
 * picks a payload byte and buildFrame lays out header, command byte, payload and an additive
 * checksum; encodeValue then Base64-encodes the frame. The currentType field is kept between
 * buildFrame calls and chooses the frame index that receives the payload. toCode and toNativeCode
 * map device models and codes through fixed tables.
 */
package com.galbemex.g.plc;

import com.galbemex.device.Device;
import com.galbemex.protocol.AttributeProtocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.bouncycastle.util.encoders.Base64;

public final class PlcProtocol extends AttributeProtocol {
  /**
   * These are public and non-final, and buildFrame compares type against them and writes them as
   * command bytes. Reassigning one changes which types match and which command is sent.
   */
  public static int typeZero = 0;
  public static int typeFive = 5;
  public static int typeTen = 10;
  public static int typeThirteen = 13;

  /**
   * Set by buildFrame for the listed types and kept between calls; buildFrame uses it as the
   * absolute index of the payload byte.
   */
  private int currentType;//最后生成的命令类型

  @Override protected final void initDefaults() {
    setAttribute(131073, Byte.valueOf((byte) 0));
    setAttribute(131074, Byte.valueOf((byte) 0));
    setAttribute(131075, Byte.valueOf((byte) 0));
    setAttribute(6, Byte.valueOf((byte) 0));
    setAttribute(131076, Byte.valueOf((byte) 0));
    setAttribute(7, Byte.valueOf((byte) 0));
    setAttribute(14, Byte.valueOf((byte) 0));
    setAttribute(10, Byte.valueOf((byte) 0));
    setAttribute(13, Byte.valueOf((byte) 0));
    setAttribute(15, Byte.valueOf((byte) 0));
    setAttribute(131077, Byte.valueOf((byte) 0));
    setAttribute(16, Byte.valueOf((byte) 0));
    setAttribute(131078, Byte.valueOf((byte) 0));
    setAttribute(131079, Byte.valueOf((byte) 0));
    setAttribute(65537, Short.valueOf((short) 0));
    setAttribute(131080, Byte.valueOf((byte) 0));
    setAttribute(65544, Byte.valueOf((byte) 0));
    setAttribute(131081, Byte.valueOf((byte) 0));
    setAttribute(65545, Byte.valueOf((byte) 0));
    setAttribute(131088, Byte.valueOf((byte) 0));
    setAttribute(131089, Byte.valueOf((byte) 0));
    setAttribute(65541, Short.valueOf((short) 0));
    setAttribute(131092, Byte.valueOf((byte) 0));
  }

  /**
   * Models 80-85 map to 11, 4, 5, 6, 9 and 1; any other model gives 0.
   */
  @Override public final int toCode(Device device) {
    int i = 0;

    switch (device.getModel()) {
      case 80:
        i = 11;
        break;
      case 81:
        i = 4;
        break;
      case 82:
        i = 5;
        break;
      case 83:
        i = 6;
        break;
      case 84:
        i = 9;
        break;
      case 85:
        i = 1;
    }
    return i;
  }


  /**
   * Code 85 gives 11, and codes 80-84 give 15, 60, 61, 62 and 13; anything else gives 0.
   */
  @Override public final int toNativeCode(int code) {
    int i = 0;

    switch (code) {
      case 85:
        i = 11;
        break;
      case 80:
        i = 15;
        break;
      case 81:
        i = 60;
        break;
      case 82:
        i = 61;
        break;
      case 83:
        i = 62;
        break;
      case 84:
        i = 13;
    }
    return i;
  }

  @Override public final int getStatusCode(int code) { return 0; }

  /**
   * Base64.decode runs outside parseBuffer's try block, so a decoding failure propagates to the
   * caller.
   */
  @Override public final void parseText(String msg) {
    parseBuffer(Base64.decode(msg));
  }


  /**
   * The 25 bytes read here match the frame size buildFrame produces: 22 single bytes plus shorts
   * at offsets 14-15 and 22-23. A shorter buffer stops at the first read past its end; the
   * exception is caught, and later keys are not written.
   */
  @Override public final void parseBuffer(byte[] arrayOfByte) {
    super.parseBuffer(arrayOfByte);
    logBuffer("PLCProtocolMfresh: buffer to attr", arrayOfByte);

    if (arrayOfByte != null) {
      try {
        ByteBuffer localByteBuffer = ByteBuffer.wrap(arrayOfByte);
        localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        setAttribute(131073, localByteBuffer.get());
        setAttribute(131074, localByteBuffer.get());
        setAttribute(131075, localByteBuffer.get());
        // Only the byte value of ASCII '1' (0x31) sets attribute 6 to 1. Any other byte, including
        // 0x30 or a raw 1, sets it to 0. encodeBytes writes 0x31 or 0x30 for Boolean values at
        // this same offset 3.
        if ((byte) '1' == localByteBuffer.get()) {
          setAttribute(6, (byte) 1);
        } else {
          setAttribute(6, (byte) 0);
        }
        setAttribute(131076, localByteBuffer.get());
        setAttribute(7, localByteBuffer.get());
        setAttribute(14, localByteBuffer.get());
        setAttribute(10, localByteBuffer.get());
        setAttribute(13, localByteBuffer.get());
        setAttribute(15, localByteBuffer.get());
        setAttribute(131077, localByteBuffer.get());
        setAttribute(16, localByteBuffer.get());
        setAttribute(131078, localByteBuffer.get());
        setAttribute(131079, localByteBuffer.get());
        // Attribute 65537 spans offsets 14-15, little-endian. buildFrame writes its payload for
        // type 65537 at index 14, the low byte.
        setAttribute(65537, localByteBuffer.getShort());
        setAttribute(131080, localByteBuffer.get());
        setAttribute(65544, localByteBuffer.get());
        setAttribute(131081, localByteBuffer.get());
        setAttribute(65545, localByteBuffer.get());
        setAttribute(131088, localByteBuffer.get());
        setAttribute(131089, localByteBuffer.get());
        setAttribute(65541, localByteBuffer.getShort());
        setAttribute(131092, localByteBuffer.get());
      } catch (Exception localException) {
        localException.printStackTrace();
      }
    }
  }

  /**
   * Builds a 25-byte frame: 'B', 0, command code, payload, checksum at index 24.
   *
   * @param type  表示属性id
   * @param value payload written at the index given by the command type
   */
  private byte[] buildFrame(int type, int value) {
    // The default 3 stays in place for type 6, the one listed type without its own command
    // assignment. Any unlisted type gets 17.
    byte command = 3;

    ByteBuffer localByteBuffer = ByteBuffer.allocate(25);
    localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

    localByteBuffer.put((byte) 0x42);
    localByteBuffer.put((byte) 0x00);

    // Example for type 7 with true: index 0 = 0x42, index 2 = command 5, index 5 = 0x31. The
    // checksum is 0x42 + 0x05 + 0x31 = 0x78.
    if (type == typeZero) {
      currentType = typeZero;
      command = (byte) typeZero;
    } else if (type == 6) {
      currentType = 3;
    } else if (type == 7) {
      currentType = typeFive;
      command = (byte) typeFive;
    } else if (type == typeTen) {
      currentType = typeTen;
      command = (byte) typeTen;
    } else if (type == 8) {
      currentType = typeThirteen;
      command = (byte) typeThirteen;
    } else if (type == 65537) {
      currentType = 14;
      command = (byte) 14;
    } else {
      command = 17;
    }

    localByteBuffer.put(command);
    // The absolute put does not move the buffer position, and (byte) keeps only the low 8 bits: a
    // value of 300 is written as 44.
    localByteBuffer.put(currentType, (byte) value);

    // The sum wraps in a byte. For type 8 it is 0x42 + 13 + 0xd0 = 287, which is stored as 31.
    byte sum = 0;
    for (int i = 0; i < 24; i++) {
      sum += localByteBuffer.get(i);
    }
    localByteBuffer.put(24, sum);

    logBuffer("PLCProtocolMfresh" + type + ": genereate", localByteBuffer.array());

    return localByteBuffer.array();
  }

  /**
   * The frame bytes from encodeBytes are Base64-encoded and wrapped as a String, the same form
   * parseText accepts.
   */
  @Override public final String encodeValue(int type, Object value) {
    return new String(Base64.encode(encodeBytes(type, value)));
  }


  @Override public final byte[] encodeBytes(int type, Object value) {
    byte[] arrayOfByte = {};

    // Type 65537 requires value to be an Integer, because the cast throws for any other type.
    if (type == 65537) {
      arrayOfByte = buildFrame(type, (int) value);
    } else if (type == 8) {
      // Type 8 ignores the given value and always sends 0xd0.
      arrayOfByte = buildFrame(type, 0xd0);
    } else if (value instanceof Boolean) {
      if (((Boolean) value).booleanValue()) {
        arrayOfByte = buildFrame(type, (byte) 0x31);
      } else {
        arrayOfByte = buildFrame(type, (byte) 0x30);
      }
    } else if (value instanceof Byte) {
      if (((Byte) value).byteValue() == 0x55) {
        arrayOfByte = buildFrame(type, 0x55);
      } else if (((Byte) value).byteValue() == 0x50) {
        arrayOfByte = buildFrame(type, (byte) 0x50);
      } else if (((Byte) value).byteValue() == 0x51) {
        arrayOfByte = buildFrame(type, (byte) 0x51);
      } else if (((Byte) value).byteValue() == 0x52) {
        arrayOfByte = buildFrame(type, (byte) 0x52);
      } else if (((Byte) value).byteValue() == 0x53) {
        arrayOfByte = buildFrame(type, (byte) 0x53);
      } else if (((Byte) value).byteValue() == 0x54) {
        arrayOfByte = buildFrame(type, (byte) 0x54);
      }
    }

    return arrayOfByte;
  }
}
