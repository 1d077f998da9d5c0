/*
 * Builds raw little-endian frames and acks by hand and checks which ones the parsers accept: the
 * command codes WifiCmdDataPackage.parseCmd lets through, the CommonReport payload that needs a
 * marker byte and id, and AckResponse success, which needs result 0 and a trailing magic.
 */
package com.galbemex.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alraren.packet.AckResponse;
import com.galbemex.wifi.cmd.CommonReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The rules frames are taken or dropped by: command whitelist, report marker, ack magic and result. */
@RunWith(RobolectricTestRunner.class)
public class LanFrameTest {

	/**
	 * Marker, command, a zero short and the data length, each 16-bit little-endian, then the data;
	 * the allocation leaves two zero bytes after it.
	 */
	private static byte[] frame(int marker, int cmd, int... values) {
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			data[i] = (byte) values[i];
		}
		ByteBuffer b = ByteBuffer.allocate(10 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) marker).putShort((short) cmd).putShort((short) 0).putShort((short) data.length).put(data);
		return b.array();
	}

	@Test
	public void onlyListedCommandsAreTaken() {
		// 0x8003 comes back as 3, so the high bit is not part of the command code.
		assertEquals(3, WifiCmdDataPackage.parseCmd(frame(0xBB, 0x8003)));
		assertEquals(28, WifiCmdDataPackage.parseCmd(frame(0xBB, 28)));
		// the reply to a reset (25) and unknown commands are dropped, as is a frame without the marker
		assertEquals(0, WifiCmdDataPackage.parseCmd(frame(0xBB, 25)));
		assertEquals(0, WifiCmdDataPackage.parseCmd(frame(0xBB, 0x40)));
		assertEquals(0, WifiCmdDataPackage.parseCmd(frame(0xBC, 3)));
	}

	@Test
	public void reportPayloadNeedsTheMarker() {
		byte[] status = {1, 2, 3};
		WifiCmdDataPackage report = new WifiCmdDataPackage((short) 3,
				frame(0xBB, 3, 0xCB, 1, 0, 0, 1, 2, 3));
		assertArrayEquals(status, new CommonReport(report).payload);
		WifiCmdDataPackage other = new WifiCmdDataPackage((short) 3, frame(0xBB, 3, 0xCA, 1, 0, 0, 1));
		assertNull(new CommonReport(other).payload);
		WifiCmdDataPackage unknownId = new WifiCmdDataPackage((short) 3, frame(0xBB, 3, 0xCB, 5, 0, 0, 1));
		assertNull(new CommonReport(unknownId).payload);
	}

	private static byte[] ack(int result, int tail) {
		// 71 bytes: the leading magic at 0, the result at 2, the name from 3, the id from 19 and
		// the trailing magic at 69.
		ByteBuffer b = ByteBuffer.allocate(71).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0x4B53).put((byte) result);
		b.put("127.0.0.9".getBytes()).position(19).put("AC:CF:23:00:00:09".getBytes());
		b.putShort(69, (short) tail);
		return b.array();
	}

	@Test
	public void ackCountsOnlyWithResultZeroAndBothMagics() {
		// Only result 0 together with tail 0x4C42 counts; result 1 or a zero tail fails.
		assertTrue(new AckResponse(ack(0, 0x4C42)).isSuccess());
		assertEquals("127.0.0.9", new AckResponse(ack(0, 0x4C42)).getName());
		assertEquals("AC:CF:23:00:00:09", new AckResponse(ack(0, 0x4C42)).getId());
		assertFalse(new AckResponse(ack(1, 0x4C42)).isSuccess());
		assertFalse(new AckResponse(ack(0, 0)).isSuccess());
	}
}
