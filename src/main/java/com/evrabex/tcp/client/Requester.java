/*
 * Base for client senders: connected stores the session, and run, started on its own thread by
 * ClientSessionHandler, calls doRequests. sendRequest needs connected to have run first.
 */
package com.evrabex.tcp.client;

import com.evrabex.tcp.Message;

import org.apache.mina.common.IoSession;

/**
 * 
 * 客户端发送请求基类
 * 
 */
public abstract class Requester implements Watcher {

	protected IoSession session;

	@Override
	public void run() {
		doRequests();
	}

	@Override
	public void connected(IoSession session) {
		this.session = session;
	}

	public void sendRequest(Message message) {
		session.write(message);
	}

	public void closeConnection() {
		session.close();
	}

	protected abstract void doRequests();
}
