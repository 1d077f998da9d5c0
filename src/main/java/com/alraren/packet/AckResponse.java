/*
 * Parses an acknowledgement datagram laid out in a fixed order. The fields are a 2-byte head, a
 * result code, a 16-byte name, an 18-byte id, an 11-byte serial, a 4-byte seq, a 16-byte key, a
 * status byte and a 2-byte tail, 71 bytes in all. The head, seq and tail are read little-endian.
 * isSuccess requires a result code of 0 and both magic values.
 */
package com.alraren.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AckResponse {
    private static final byte ACK_FAILURE = 1;
    private static final short MAGIC_HEAD = 19283;
    private static final short MAGIC_TAIL = 19522;
    private final short magicHead;
    private final byte resultCode;
    private final byte[] nameBytes;
    private final byte[] idBytes;
    private final byte[] serialBytes;
    public final byte[] keyBytes;
    public byte status;
    public final int seq;
    private final short magicTail;

    public AckResponse(byte[] bytes) {
        this.nameBytes = new byte[16];
        this.idBytes = new byte[18];
        this.serialBytes = new byte[11];
        this.keyBytes = new byte[16];
        this.status = ACK_FAILURE;
        // An input shorter than 71 bytes throws BufferUnderflowException while reading.
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        this.magicHead = buf.getShort();
        buf.order(ByteOrder.BIG_ENDIAN);
        this.resultCode = buf.get();
        buf.get(this.nameBytes);
        buf.get(this.idBytes);
        buf.get(this.serialBytes);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        this.seq = buf.getInt();
        buf.order(ByteOrder.BIG_ENDIAN);
        buf.get(this.keyBytes);
        this.status = buf.get();
        buf.order(ByteOrder.LITTLE_ENDIAN);
        this.magicTail = buf.getShort();
    }

    public final String getName() {
        String name = new String(this.nameBytes);
        // The name is cut at the first NUL character, so zero padding in the 16-byte field is
        // removed.
        int index = name.indexOf(0);
        if (index != -1) {
            return name.substring(0, index);
        }
        return name;
    }

    public final String getId() {
        // Only the first 17 of the 18 id bytes are used.
        return new String(this.idBytes, 0, 17);
    }

    public final String getSerial() {
        StringBuffer sn = new StringBuffer(new String(this.serialBytes));
        // A dash is inserted before the last three characters; for example, "ABCDEFGH123" becomes
        // "ABCDEFGH-123".
        sn.insert(sn.length() - 3, "-");
        return sn.toString();
    }

    public final boolean isSuccess() {
        return this.resultCode == 0 && this.magicHead == MAGIC_HEAD && this.magicTail == MAGIC_TAIL;
    }
}
