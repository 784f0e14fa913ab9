package com.evrabex.tcp;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Separates network reads from message handling. add puts incoming messages into a queue bounded
 * at 1000, and run, on its own thread, takes them one at a time and passes each to the subclass's
 * runImpl.
 */
public abstract class PacketDispatcher implements Runnable {

	private final static int LOW_WATER = 20;
	private final static int HIGH_WATER = 800;
	private final static int CAPACITY = 1000;

	private final BlockingQueue<Message> msgQueue;

	public PacketDispatcher() {
		msgQueue = new LinkedBlockingQueue<Message>(CAPACITY);
	}

	public void sendOut(Message out) {
		out.sendByBindSession();
	}

	public boolean add(Message in) {
		if (msgQueue.size() > LOW_WATER) {
			Const.LOG.info("msgQueue size: " + msgQueue.size());
		}

		if (!msgQueue.offer(in)) {
			Const.LOG.error("The packet discarded to add: " + in.toString());
			return false;
		} else {
			return true;
		}
	}

	@Override
	public final void run() {
		while (true) {
			try {
				runImpl(msgQueue.take());
			} catch (Exception e) {
				Const.LOG.error(e);
			}
		}
	}

	public abstract void runImpl(Message msg);

}
