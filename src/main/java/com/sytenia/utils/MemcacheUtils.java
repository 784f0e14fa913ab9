/*
 * Stores and reads SessionBean objects through the memcached client fetched from Spring as
 * "memcachedClient".
 */
package com.sytenia.utils;

import com.danga.MemCached.MemCachedClient;
import com.eplat.util.SpringManager;
import com.sytenia.im.domain.SessionBean;

public class MemcacheUtils {

	public static void clearCache() throws Exception{
		MemCachedClient client = (MemCachedClient)SpringManager.getService("memcachedClient");
		// Empties the entire cache, not only session entries.
		client.flushAll();
	}
	public static synchronized void writeSession(SessionBean sessionBean) throws Exception{
		MemCachedClient client = (MemCachedClient)SpringManager.getService("memcachedClient");
		// Keyed by staff id, so getSession finds the entry only when given that same id.
		client.set(sessionBean.getStaffid(), sessionBean);
	}

	public static synchronized SessionBean getSession(String tokenid)throws Exception {
		MemCachedClient client = (MemCachedClient)SpringManager.getService("memcachedClient");
		return (SessionBean)client.get(tokenid);
	}
	   

	
}
