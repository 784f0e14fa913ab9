/*
 * Round-trips signed values of each width and two strings through OutputBuffer and InputBuffer,
 * reading in write order.
 */
package com.evrabex.tcp;

import static org.junit.Assert.*;

import org.junit.Test;

public class BufferTest {

	@Test
	public void valuesReadBackInTheOrderWritten() {
		OutputBuffer out = new OutputBuffer();
		out.putByte(-7);
		out.putShort(30000);
		out.putInt(-123456789);
		out.putLong(1234567890123L);
		out.putString("你好, world");
		out.putString(null);
		out.putInt(42);

		InputBuffer in = new InputBuffer(out.getAllBytes());
		assertEquals(-7, in.getByte());
		assertEquals(30000, in.getShort());
		assertEquals(-123456789, in.getInt());
		assertEquals(1234567890123L, in.getLong());
		assertEquals("你好, world", in.getString());
		// Null is read back as empty text, and the int after it still lines up.
		assertEquals("", in.getString());
		assertEquals(42, in.getInt());
	}
}
