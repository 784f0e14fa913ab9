/*
 * Creates little-endian, auto-expanding MINA buffers and copies the written bytes out of them.
 */
package com.evrabex.tcp;

import org.apache.mina.common.ByteBuffer;

public class BufUtil {
	
	/**
	 * @return 返回小端的自动扩容的buf
	 */
	protected static ByteBuffer getAutoExpandBuf() {
		return getAutoExpandBuf(Const.DEFAULT_BUFFER_CAPACITY);
	}

	/**
	 * @param initCapacity
	 * @return 返回小端的自动扩容的buf
	 */
	protected static ByteBuffer getAutoExpandBuf(int initCapacity) {
		ByteBuffer body = ByteBuffer.allocate(initCapacity,true); // direct buffer
		body.order(Const.DEFAULT_BYTE_ORDER);
		body.setAutoExpand(true);
		return body;
	}

	/**
	 * Copies bytes 0 up to position; the flip and the read leave src positioned at its limit.
	 */
	protected static byte[] getBufBytes(ByteBuffer src) {
		byte[] b = new byte[src.position()];
		src.flip();
		src.get(b);
		return b;
	}

}
