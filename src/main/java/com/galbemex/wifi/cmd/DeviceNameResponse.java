/*
 * Builds an outgoing command-27 package whose declared length is the 45-byte textBytes size. It
 * can also decode a received package's data as UTF-8 into text, cut at the first NUL.
 */
package com.galbemex.wifi.cmd;

import com.galbemex.wifi.WifiCmdDataPackage;

import java.io.UnsupportedEncodingException;

/**
 * wifi device name response
 * 
 */
public final class DeviceNameResponse {

	/**
	 * wifi request packet
	 */
	public WifiCmdDataPackage packet = null;

	/**
	 * Device name
	 */
	public String text = null;

    public byte[] textBytes=new byte[45];

    public DeviceNameResponse() {
        packet = new WifiCmdDataPackage((short) 27);
		packet.subCmd = 0;

        // The header declares 45 bytes whatever the array holds.
        packet.dataLength= (short) textBytes.length;
	}

	public DeviceNameResponse(WifiCmdDataPackage packet) {
		this.packet = packet;
        byte[] temData=packet.data;
        try {
			text=new String(temData,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// "utf-8"解析后，可能带有结束符'\0'
		int length=text.indexOf(0);
		if(length!=-1){
            text=text.substring(0,length);
        }

	}

}
