/*
 * Writes a session keyed by a nanoTime-unique staffid, reads it back, checks that an unknown key
 * gives null, then clears the cache and expects the session gone.
 */
package com.sytenia.utils;

import static org.junit.Assert.*;

import com.sytenia.im.domain.SessionBean;

import org.junit.Test;

/**
 * Sessions in memcached on localhost:11211, through the client of applicationContext.xml.
 */
public class MemcacheUtilsTest {

	@Test
	public void writeGetAndClearSessions() throws Exception {
		String staffid = "staff" + System.nanoTime();
		SessionBean bean = new SessionBean();
		bean.setStaffid(staffid);
		MemcacheUtils.writeSession(bean);
		assertEquals(staffid, MemcacheUtils.getSession(staffid).getStaffid());
		assertNull(MemcacheUtils.getSession("unknown" + staffid));

		MemcacheUtils.clearCache();
		assertNull(MemcacheUtils.getSession(staffid));
	}
}
