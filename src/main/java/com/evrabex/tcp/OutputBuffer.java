/*
 * Builds an outgoing packet body in an auto-expanding MINA buffer. Callers append numbers, raw
 * bytes, length-prefixed data or UTF-8 strings in protocol order, then take the result with
 * getAllBytes. The narrow integer writers log any value that does not fit but still write the
 * truncated cast.
 */
package com.evrabex.tcp;

import java.io.UnsupportedEncodingException;

import org.apache.mina.common.ByteBuffer;

public class OutputBuffer {

	private ByteBuffer body;

	public OutputBuffer() {
		body = BufUtil.getAutoExpandBuf();
	}

	/**
	 * 包体可转换为byte[]
	 */
	public byte[] getAllBytes() {
		return BufUtil.getBufBytes(body);
	}

	/**
	 * Writes data.length in the chosen width before the bytes, so a 5-byte array with SHORT gives
	 * a 2-byte 5 followed by the 5 bytes.
	 */
	public void putPrefixedData(Prefix type, byte[] data) {
		switch (type) {
		case BYTE:
			putByte(data.length);
			break;
		case SHORT:
			putShort(data.length);
			break;
		case INT:
			putInt(data.length);
			break;
		}
		putBytes(data);
	}

	public void putBytes(byte[] src) {
		body.put(src);
	}

	public void putBytes(byte[] src, int start, int length) {
		body.put(src, start, length);
	}

	public void putDouble(double d) {
		body.putDouble(d);
	}

	public void putFloat(float f) {
		body.putFloat(f);
	}

	public void putLong(long lng) {
		body.putLong(lng);
	}

	public void putInt(int i) {
		body.putInt(i);
	}

	/**
	 * 注意short类型只有16bit，负数只有数值含意，没有-0的说法 所有的数值不超过short的取值范围，可改long或int
	 */
	public void putShort(int i) {
		if(i > Short.MAX_VALUE || i < Short.MIN_VALUE) {
			Const.LOG.error("数值[" + i + "]超过short边界");
		}
		// The cast keeps the low 16 bits, so 40000 is written as -25536.
		body.putShort((short) i);
	}

	/**
	 * 注意byte类型只有8bit，负数只有数值含意，没有-0的说法 所有的数值不超过byte的取值范围，可改int
	 */
	public void putByte(int i) {
		if(i > Byte.MAX_VALUE || i < Byte.MIN_VALUE) {
			Const.LOG.error("数值[" + i + "]超过byte边界");
		}
		body.put((byte) i);
	}

	/**
	 * 此处要指定字符集，否则取的是系统默认的字节编码 utf8下一个汉字等于3个byte，前面用short做长度的前缀
	 */
	public void putString(String s) {
		if (s == null) {
			putShort(0);
		} else {
			byte[] sbuf = null;
			try {
				sbuf = s.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			// The prefix counts UTF-8 bytes, not characters, so two ASCII letters plus one Chinese
			// character get prefix 5.
			putPrefixedData(Prefix.SHORT, sbuf);
		}
	}
}
