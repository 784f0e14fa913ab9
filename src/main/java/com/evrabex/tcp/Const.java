/*
 * Shared protocol constants, the tcp logger and an id generator.
 */
package com.evrabex.tcp;

import com.evrabex.common.Logger;

import java.nio.ByteOrder;
import java.util.UUID;

public class Const {

	public static final Logger LOG = Logger.getLogger("tcp");// 地球人都知道的日志文件！
	public static final int DEFAULT_BUFFER_CAPACITY = 1024;
	public static final ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
	public static final byte PROTOCOL_VERSION = 1;
	/**
	 * 100 * 1024 = 102400 bytes.
	 */
	public static final int MAX_REQUEST_PACKET = 100 * DEFAULT_BUFFER_CAPACITY;
	public static final int CONNECT_TIME_OUT = 120;// 秒
	public static final String MESSAGE_ID = "messageId";
	public static final int PING_TIME_SEC = 30;// 定时器间隔时间 秒

	public static String createUUID() {
		// A random UUID without dashes is 32 hex characters, the same length as Message's all-zero
		// default ids.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

}
