/*
 * Parses a device-info reply's data into fixed-width fields and builds the matching outgoing
 * command-20 frame. The parsing constructor reads serial, name, MAC, version, key, flag and token
 * in that order, and the getters turn the byte fields into text. encode sends only the 8-byte
 * header and a checksum, without any parsed field.
 */
package com.galbemex.wifi.cmd;

import com.galbemex.wifi.WifiCmdDataPackage;
import com.util.checksum.Checksum;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * response device info query
 */

public final class DeviceInfoResponse {

    /**
     * wifi request packet
     */
    private WifiCmdDataPackage packet = null;

    private final byte[] serial = new byte[16];
    private final byte[] name = new byte[18];
    private final byte[] mac = new byte[11];
    public final byte[] key = new byte[16];
    public final byte[] token = new byte[20];

    public byte flag = 0x01;
    public int version = 0x0;

    public DeviceInfoResponse() {
        packet = new WifiCmdDataPackage((short) 20);
        packet.subCmd = 0;

    }

    /**
     * constructor
     *
     * @param packet
     */
    public DeviceInfoResponse(WifiCmdDataPackage packet) {
        this.packet = packet;

        byte[] data = this.packet.data;
        // The fields need 16 + 18 + 11 + 4 + 16 + 1 + 20 = 86 bytes. Shorter or null data leaves
        // every array zeroed, version 0 and flag 1. Bytes after the 86th are ignored.
        int size = serial.length + name.length + mac.length + 4 + key.length + 1 + token.length;
        if (data == null || data.length < size) {
            return;
        }
        // The data is copied into a new buffer, and little-endian order applies to the 4-byte
        // version.
        ByteBuffer buf = ByteBuffer.allocate(data.length);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(data);
        ((Buffer) buf).position(0);
        buf.get(serial);
        buf.get(name);
        buf.get(mac);
        version = buf.getInt();
        buf.get(key);
        flag = buf.get();
        buf.get(token);

    }

    public final byte[] encode() {

        // The frame is the 8-byte header from toBytes followed by a 2-byte checksum, 10 bytes in
        // all. Each toBytes call builds the header again.
        ByteBuffer buffer = ByteBuffer.allocate(packet.toBytes().length + 2);
        buffer.put(packet.toBytes());
        // Byte order only matters for the checksum short written next, since the header arrives as
        // ready-made bytes.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort(Checksum.checksum(packet.toBytes(),
                packet.toBytes().length));
        return buffer.array();
    }

    public final String getSerial() {
        String value = new String(serial);
        // The text ends at the first NUL character, so bytes 'A', 'B', 0 give "AB". Decoding uses
        // the platform default charset.
        int length=value.indexOf(0);
        if(length!=-1){
            value=value.substring(0,length);
        }

        return value;
    }

    public final String getName() {
        String value = new String(name);
        int length=value.indexOf(0);
        if(length!=-1){
            value=value.substring(0,length);
        }
        return value;
    }

    public final String getMacAddress() {
        String macBase = new String(mac);
        StringBuffer sb = new StringBuffer(macBase);
        // Inserts '-' before the last three characters, so an 11-character value ABCDEFGHIJK
        // becomes ABCDEFGH-IJK. Trailing NUL bytes are not trimmed first and count toward those
        // three.
        sb.insert(macBase.length()-3, "-");
        return sb.toString();
    }

}
