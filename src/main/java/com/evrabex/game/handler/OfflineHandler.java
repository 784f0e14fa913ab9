/*
 * Prints the sender id of each offline notice and does nothing else.
 */
package com.evrabex.game.handler;

import com.evrabex.tcp.Message;

public class OfflineHandler implements Handler {

	@Override
	public void handle(Message msg) {
		System.out.println("用户" + msg.getFromid() + "已经离线...");
	}

}
