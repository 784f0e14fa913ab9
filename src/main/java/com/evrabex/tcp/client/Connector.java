/*
 * Runs the client connection on a pooled thread. startup stores the Requester and PacketDispatcher
 * and submits run, which starts the dispatcher as a daemon thread, builds a MINA socket connector
 * with the codec filter and connects. After a successful connect the thread blocks until the
 * session closes, then ends without reconnecting.
 */
package com.evrabex.tcp.client;

import com.evrabex.tcp.CallbackNet;
import com.evrabex.tcp.CodecFactory;
import com.evrabex.tcp.Const;
import com.evrabex.tcp.PacketDispatcher;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.RuntimeIOException;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

/**
 * 
 * Server Connector
 * 
 */
public class Connector implements Runnable {

	private static final int MAX_CONNECT_TIMES = 3;
	private static final int CONNECT_TIMEOUT = 30;
	private static final int CONNECT_SLEEP_TIME = 3;
	private ExecutorService requestExecutor;
	private String hostName;
	private int port;
	private Requester req;
	private PacketDispatcher dispatcher;
	private int connectTimes = 0;
	private CallbackNet callback;

	public Connector(String hostName, int port) {
		this.hostName = hostName;
		this.port = port;
		requestExecutor = Executors.newCachedThreadPool();
	}

	public CallbackNet getCallback() {
		return callback;
	}

	public void setCallback(CallbackNet callback) {
		this.callback = callback;
	}

	/**
	 * Both must be set before run executes, since run passes them to each new
	 * ClientSessionHandler.
	 */
	public void startup(Requester req, PacketDispatcher dispatcher) {
		this.dispatcher = dispatcher;

		this.req = req;
		requestExecutor.execute(this);
	}

	@Override
	public void run() {
		Thread thread = new Thread(dispatcher);
		// Daemon, so the dispatcher's endless loop does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		SocketConnector connector = new SocketConnector();
		connector.setWorkerTimeout(1);
		SocketConnectorConfig cfg = new SocketConnectorConfig();
		cfg.setConnectTimeout(CONNECT_TIMEOUT);
		cfg.getFilterChain().addLast("codec", new ProtocolCodecFilter(new CodecFactory()));

		long startTime = System.currentTimeMillis();
		while (true) {
			// Create TCP/IP connection
			IoSession session;
			try {
				ConnectFuture cf = connector
						.connect(new InetSocketAddress(hostName, port), new ClientSessionHandler(req, dispatcher), cfg);
				cf.join();
				session = cf.getSession();
			} catch (RuntimeIOException e) {
				connectTimes++;
				// 无回调时继续重连
				if (connectTimes >= MAX_CONNECT_TIMES && callback != null) {
					callback.callBack();
					break;
				}
				Const.LOG.error(e);
				try {
					Thread.sleep(CONNECT_SLEEP_TIME * 1000);
				} catch (InterruptedException e1) {
				}
				continue;
			}

			session.getCloseFuture().join();
			long endTime = System.currentTimeMillis();
			// add protocal execute time;
			System.out.println("Connector thread end...Passtime:" + (endTime - startTime) + "毫秒");
			break;
		}
	}

	/**
	 * 关闭存放连接任务的线程池
	 * 
	 */
	public void shutdownExecutor() {
		requestExecutor.shutdown();
	}

}
