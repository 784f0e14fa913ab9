/*
 * Caps concurrent sessions with one atomic counter shared by every session that passes this filter
 * instance. A session over the cap is closed as soon as it is created.
 */
package com.evrabex.tcp.server;

import com.evrabex.tcp.Const;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.common.IoFilterAdapter;
import org.apache.mina.common.IoSession;

public class ConnectionFilter extends IoFilterAdapter {

	private AtomicInteger connectedCount = new AtomicInteger(0);

	private int maxConnections;

	public ConnectionFilter(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public void sessionCreated(NextFilter nextFilter, IoSession session)
			throws Exception {
		// With maxConnections 100, the 101st session raises the count to 101 and is closed. Its
		// later sessionClosed brings the count back to 100.
		if (connectedCount.incrementAndGet() > maxConnections) {
			Const.LOG.error(connectedCount.get() + "超过最大连接数被关闭:"
					+ session.getRemoteAddress().toString());
			session.close();
		}

		nextFilter.sessionCreated(session);
	}

	public void sessionClosed(NextFilter nextFilter, IoSession session)
			throws Exception {
		connectedCount.decrementAndGet();
		nextFilter.sessionClosed(session);
	}

}
