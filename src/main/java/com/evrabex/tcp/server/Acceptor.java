/*
 * Runs a TCP server on a fixed port and feeds its messages to a PacketDispatcher, which runs on
 * its own thread. startup starts the dispatcher thread, then builds a filter chain of connection
 * limiting, protocol codec and an executor stage, and binds with a ServerSessionHandler. When
 * binding fails, it unbinds, shuts down both thread pools, logs the error, sleeps one second and
 * tries again. The call therefore blocks until a bind succeeds.
 */
package com.evrabex.tcp.server;

import com.evrabex.tcp.CodecFactory;
import com.evrabex.tcp.Const;
import com.evrabex.tcp.PacketDispatcher;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.common.DefaultIoFilterChainBuilder;
import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoAcceptorConfig;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;

public class Acceptor {

	private int listenPort;

	private int maxConnections;

	private IoAcceptorConfig acceptorConfig;

	public Acceptor(int listenPort, int maxConnections) {
		this.listenPort = listenPort;
		this.maxConnections = maxConnections;
		this.acceptorConfig = new SocketAcceptorConfig();
		// MANUAL stops MINA from adding its own executor stage, so the ExecutorFilter added in
		// startup is the only hand-off to worker threads.
		this.acceptorConfig.setThreadModel(ThreadModel.MANUAL);
	}

	public void startup(PacketDispatcher dispatcher) {
		Thread dispatcherThread = new Thread(dispatcher);
		dispatcherThread.start();

		while (true) {
			IoAcceptor acceptor = null;
			// Fresh pools are created on every attempt because a failed attempt shuts its pools
			// down with shutdownNow.
			ExecutorService ioProcessExecutor = Executors.newCachedThreadPool();
			ExecutorService ioEventExecutor = Executors.newCachedThreadPool();

			try {
				// This uses one I/O processor more than there are CPUs, for example five
				// processors on a four-core machine.
				acceptor = new SocketAcceptor(
						Runtime.getRuntime().availableProcessors() + 1,
						ioProcessExecutor);
				DefaultIoFilterChainBuilder defChain = acceptorConfig
						.getFilterChain();
				// drop filters left over from a failed earlier attempt
				defChain.clear();
				defChain.addFirst("connections", new ConnectionFilter(
						maxConnections));
				defChain.addLast("codec", new ProtocolCodecFilter(
						new CodecFactory()));
				defChain.addLast("threadPool", new ExecutorFilter(
						ioEventExecutor));
				InetSocketAddress socketAddress = new InetSocketAddress(
						listenPort);
				acceptor.bind(socketAddress,
						new ServerSessionHandler(dispatcher), acceptorConfig);
				Const.LOG.info("Acceptor listening on " + socketAddress);
				break;
			} catch (Exception e) {
				acceptor.unbindAll();
				ioProcessExecutor.shutdownNow();
				ioEventExecutor.shutdownNow();

				Const.LOG.error(e);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
			}
		}
	}
}
