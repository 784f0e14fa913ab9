package com.danga.MemCached;

import java.io.IOException;

import net.spy.memcached.AddrUtil;

/**
 * Stand-in for the memcached client whose package no registry serves: the calls that the project
 * makes, handed on to spymemcached against the servers given as "host:port host:port".
 */
public class MemCachedClient {

	private final net.spy.memcached.MemcachedClient client;

	/**
	 * In this stub the String is a server list. In the danga client, a String constructor argument
	 * names a SockIOPool.
	 */
	public MemCachedClient(String servers) throws IOException {
		client = new net.spy.memcached.MemcachedClient(AddrUtil.getAddresses(servers));
	}

	public boolean set(String key, Object value) throws Exception {
		return client.set(key, 0, value).get();
	}

	public Object get(String key) {
		return client.get(key);
	}

	public boolean flushAll() throws Exception {
		return client.flush().get();
	}
}
