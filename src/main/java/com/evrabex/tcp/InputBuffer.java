/*
 * Reads little-endian values in sequence from a copy of a byte array; each getter advances one
 * shared position.
 */
package com.evrabex.tcp;

import java.io.UnsupportedEncodingException;

import org.apache.mina.common.ByteBuffer;

public class InputBuffer {

	private ByteBuffer body;

	public InputBuffer(byte[] src) {
		body = BufUtil.getAutoExpandBuf();
		body.put(src);
		body.flip();
	}

	public byte getByte() {
		return body.get();
	}

	public short getShort() {
		return body.getShort();
	}

	public int getInt() {
		return body.getInt();
	}

	public long getLong() {
		return body.getLong();
	}

	/**
	 * The string is length-prefixed: bytes 03 00 61 62 63 give length 3 and the text "abc".
	 */
	public String getString() {
		short len = getShort();
		byte[] dst = new byte[len];
		body.get(dst);
		String str = null;
		try {
			str = new String(dst, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}
}
