/*
 * Converts between hex text and byte arrays, two hex digits per byte.
 */
package com.sytenia.utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class HexUtils {
	public static byte[] hex2Byte(String inHex) {
		int hexlen = inHex.length();
		byte[] result = new byte[(hexlen / 2)];
		int j = 0;
		// Reads characters in pairs, so "0aFF" gives {10, -1}; an odd length makes charAt(i + 1)
		// throw on the last character.
		for (int i = 0; i < hexlen; i += 2) {
			result[j] = (byte) Integer.parseInt(
					String.valueOf(inHex.charAt(i)) + inHex.charAt(i + 1), 16);
			j++;
		}
		return result;
	}

	public static String byteToHex(byte[] data) {
		String digest = "";
		int i;

		DataInputStream in1 = new DataInputStream(new ByteArrayInputStream(data));
		try {
			for (i = 0; i < data.length; i++) {
				// Unsigned reads turn byte -1 into "ff"; 10 gives "a", padded to "0a"; output is
				// lowercase.
				String tmp = Integer.toHexString(in1.readUnsignedByte());
	
				if (tmp.length() == 1) {
					tmp = "0" + tmp;
				}
	
				digest = digest + tmp;
			}
		} catch (Exception e2) {

		}
		
		return digest;
	}
}
