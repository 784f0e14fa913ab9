/*
 * Connects MINA session events to the PacketDispatcher. Decoded inbound messages, plus one
 * DISCONNECT message for each closed session, are added to the dispatcher, while open, exception
 * and sent events are only logged.
 */
package com.evrabex.tcp.server;

import com.evrabex.tcp.Const;
import com.evrabex.tcp.Message;
import com.evrabex.tcp.MessageType;
import com.evrabex.tcp.PacketDispatcher;

import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public class ServerSessionHandler extends IoHandlerAdapter {

	private PacketDispatcher dispatcher;

	public ServerSessionHandler(PacketDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public void sessionOpened(IoSession session) throws Exception {
		Const.LOG.error("连接被建立，Session:" + session.getRemoteAddress().toString());
	}

	public void sessionClosed(IoSession session) throws Exception {
		// Wrapping the closed session in a DISCONNECT message lets the dispatcher learn of the
		// disconnect through the same add path as ordinary messages.
		Message p = new Message(session);
		p.setMessageType(MessageType.DISCONNECT);
		dispatcher.add(p);
		Const.LOG.error("连接被关闭:" + session.getRemoteAddress().toString());

	}

	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		Const.LOG.error("连接出现异常，Session:"
				+ session.getRemoteAddress().toString() + "; Exception:"
				+ cause.getMessage());
	}

	public void messageReceived(IoSession session, Object message)
			throws Exception {
		// This relies on the codec filter in the chain producing Message objects; any other type
		// throws ClassCastException here.
		Message p = (Message) message;
		dispatcher.add(p);
		Const.LOG.info("Message recevie:" + p.toString());
	}

	public void messageSent(IoSession session, Object message) throws Exception {
		Message out = (Message) message;
		Const.LOG.info("Message Sent:" + out.toString());
	}

}
