/*
 * Callback that ClientDispatcher calls with each received Message of a registered type.
 */
package com.evrabex.game.handler;

import com.evrabex.tcp.Message;

public interface Handler {
	
	public void handle(Message msg);

}
