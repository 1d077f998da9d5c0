/*
 * Plain holder of two integers and byte arrays, each allocated at construction with its own fixed
 * length of 16, 18, 32 or 64 bytes.
 */
package com.galbemex.wifi;

/**
 * Device Block
 * 
 * 
 */
public final class DeviceBlock {

	public int	major;
	public int	minor;

	public byte[]	serial	= new byte[32];
	public byte[]	model	= new byte[32];
	public byte[]	firmware= new byte[32];

	public byte[]	secret	= new byte[32];
	public byte[]	info	= new byte[64];
	public byte[]	token	= new byte[16];

	public byte[]	nonce	= new byte[16];
	public byte[]	iv		= new byte[16];
	public byte[]	salt	= new byte[16];
	public byte[]	signature	= new byte[18];

	public DeviceBlock() {
	}
}
