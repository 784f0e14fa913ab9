/*
 * Queues outgoing messages: send adds them without blocking to a queue of at most 1000 and reports
 * whether they fit, and doRequests drains it forever in arrival order through sendRequest.
 */
package com.evrabex.game.entry;

import com.evrabex.tcp.Message;
import com.evrabex.tcp.client.Requester;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.mina.common.IoSession;

/**
 * Messages wait in a bounded queue and are drained by one loop in doRequests.
 */
public class ClientRequester extends Requester {
	private static final int CAPACITY = 1000;
	private static final int LOW_WATER = 20;
	private static final int HIGH_WATER = CAPACITY - 200;
	private final BlockingQueue<Message> msgQueue = new LinkedBlockingQueue<Message>(CAPACITY);
	
	public ClientRequester() {
	}

	public boolean send(Message in) {
		if (msgQueue.size() > LOW_WATER) {
			System.out.println("msgQueue size: "+msgQueue.size());
		}
		// When the queue is full, offer returns false at once and the message is dropped.
		if (!msgQueue.offer(in)) {
			System.out.println("The packet discarded to add: " + in.toString());
			return false;
		}
		return true;
	}

	public IoSession getSession(){
		return session;
	}
	
	@Override
	protected void doRequests() {
		while (true) {
			try {
				// take blocks while the queue is empty; a failing send is printed and the loop
				// continues.
				Message msg = msgQueue.take();
				sendRequest(msg);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

}
