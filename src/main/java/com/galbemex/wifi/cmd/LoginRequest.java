/*
 * Builds the command-28 login package from a licence, a user id and an optional token, and reads
 * replies from received packages. The outgoing payload is a run of length-prefixed UTF-8 fields.
 * The package header only carries the payload's length, so the sender must transmit payload
 * itself. For a reply, isSuccess checks the sub-command and getText reads a fixed 17-byte text.
 */
package com.galbemex.wifi.cmd;

import android.text.TextUtils;

import com.galbemex.wifi.WifiCmdDataPackage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * login request
 * 
 */
public final class LoginRequest {

	/**
	 * wifi data package
	 */
	public WifiCmdDataPackage packet = null;

	/**
	 * payload, a byte array
	 */
	public byte[] payload;

	private byte[] textBuffer = new byte[17];

	/**
	 * use the license
	 * 
	 * @param devLicence
	 * @param userID
	 * @param token
	 */
	public LoginRequest(String devLicence, String userID, String token) {
		packet = new WifiCmdDataPackage((short) 28);
		packet.subCmd = 0;

		byte[] devLicenceAttr = null;
		byte[] userAttr = null;
		byte[] tokenAttr = null;
		userAttr = toBytes(userID);
		devLicenceAttr = toBytes(devLicence);
		// Each field costs a 2-byte length plus its UTF-8 bytes. Licence "abc" and user "u1" give
		// 2 + 2 + 2 + 3 = 9 bytes, and token "t" adds 3 more for 12.
		int len = (2 + userAttr.length) + 2 + devLicenceAttr.length;
		// A null or empty token is left out entirely, while a null licence or user still takes a
		// 2-byte zero length.
		if (!TextUtils.isEmpty(token)) {
			tokenAttr = toBytes(token);
			len += tokenAttr.length + 2;
		}

		ByteBuffer payloadBuf = ByteBuffer.allocate(len);
		payloadBuf.order(ByteOrder.LITTLE_ENDIAN);

		// Fields are written licence first, then user, then token, each length as a little-endian
		// short. This differs from the order in which len was summed, but the total is the same.
		payloadBuf.putShort((short) devLicenceAttr.length);
		payloadBuf.put(devLicenceAttr);

		payloadBuf.putShort((short) userAttr.length);
		payloadBuf.put(userAttr);

		if (tokenAttr != null && tokenAttr.length > 0) {
			payloadBuf.putShort((short) tokenAttr.length);
			payloadBuf.put(tokenAttr);
		}

		payload = payloadBuf.array();

		packet.dataLength = (short) payload.length;
	}

	/**
	 * constructor
	 * 
	 * @param packet
	 */
	public LoginRequest(WifiCmdDataPackage packet) {
		this.packet = packet;
	}

	public final boolean isSuccess() {
		// A reply counts as successful only when its sub-command is 0.
		return packet.subCmd == 0;
	}

	/**
	 * text read from the first 17 bytes of the packet data
	 * 
	 * @return
	 */
	public final String getText() {
		ByteBuffer dataBuf = ByteBuffer.wrap(packet.data);
		// Needs at least 17 data bytes, or BufferUnderflowException is thrown. The text keeps any
		// trailing NULs and uses the default charset.
		dataBuf.get(textBuffer);
		return new String(textBuffer, 0, textBuffer.length);
	}

	private static byte[] toBytes(String str) {
		byte[] rs;
		try {
			// A null string becomes an empty one, so its field is sent as length 0 with no bytes.
			if (str == null) {
				str = "";
			}
			rs = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			rs = str.getBytes();
		}
		return rs;
	}

}
