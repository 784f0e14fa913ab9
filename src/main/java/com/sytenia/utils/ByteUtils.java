/*
 * Each converter maps byte i to bits 8i..8i+7, so int2bytes/byte2int and long2byte/byte2long are
 * inverse pairs; byteMd5 hex-encodes the MD5 digest through HexUtils.
 */
package com.sytenia.utils;

import java.security.MessageDigest;

/**
 * Conversions between numbers and little-endian bytes, the order of all the packet buffers.
 */
public class ByteUtils {

	public static byte[] int2bytes(int num) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (num >>> (8 * i));
		}
		return b;
	}

	public static byte[] long2byte(long num) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (num >>> (8 * i));
		}
		return b;
	}

	public static int byte2int(byte[] b) {
		int num = 0;
		for (int i = 0; i < 4; i++) {
			// The 0xFF mask stops sign extension, so byte -1 adds 0xFF at its place, not
			// 0xFFFFFFFF; arrays under 4 bytes throw, and extra bytes are ignored.
			num |= (b[i] & 0xFF) << (8 * i);
		}
		return num;
	}

	public static long byte2long(byte[] b) {
		long num = 0;
		for (int i = 0; i < 8; i++) {
			num |= (b[i] & 0xFFL) << (8 * i);
		}
		return num;
	}

	/**
	 * @return 字节数组的MD5，32位十六进制字符
	 */
	public static String byteMd5(byte[] b) throws Exception {
		return HexUtils.byteToHex(MessageDigest.getInstance("MD5").digest(b));
	}
}
