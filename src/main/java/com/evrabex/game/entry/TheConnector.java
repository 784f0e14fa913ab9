/*
 * Holds one process-wide connection. The first getInstance(ip, port) builds a Connector and a
 * ClientRequester and starts them with a new ClientDispatcher, and later calls return that same
 * instance whatever the arguments. free shuts the connector's executor and clears the instance, so
 * the next call connects anew.
 */
package com.evrabex.game.entry;

import com.evrabex.tcp.CallbackNet;
import com.evrabex.tcp.client.Connector;

public class TheConnector {
	private static TheConnector instance;
	private Connector conn;
	private ClientRequester request = null;

	private TheConnector(String ip, int port) {
		conn = new Connector(ip,port);
		request = new ClientRequester();
		conn.startup(request, new ClientDispatcher());
	}

	public ClientRequester getRequest() {
		return request;
	}

	public static TheConnector getInstance(String ip, int port) {
		if (instance == null) {
			instance = new TheConnector(ip,port);
		}
		return instance;
	}
	public static TheConnector getInstance() {
		return instance;
	}
	public void setCallback(CallbackNet callback) {
		if(conn!=null)
			conn.setCallback(callback);
	}

	public static void free() {
		if (instance != null) {
			if (instance.conn != null) {
				instance.conn.shutdownExecutor();
			}
			instance = null;
		}
	}

	public static boolean isClosed(){
		return instance==null||instance.request==null||instance.request.getSession()==null;
	}
}
