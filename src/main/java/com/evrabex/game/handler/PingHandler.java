/*
 * Handles heartbeat replies only by logging the packet's fields at debug level.
 */
package com.evrabex.game.handler;

import com.evrabex.tcp.Message;

/**
 * 心跳包
 */
public class PingHandler implements Handler{

	@Override
	public void handle(Message msg) {
		msg.debug();

	}

}
