package com.evrabex.tcp.client;

import org.apache.mina.common.IoSession;

/**
 * 
 * 请求者观察者接口
 * 
 */
public interface Watcher extends Runnable {

	/**
	 * 连接成功
	 */
	public void connected(IoSession session);
}
