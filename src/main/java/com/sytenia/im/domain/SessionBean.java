/*
 * Serializable bean holding only a staffid; the fixed serialVersionUID lets stored copies
 * deserialize after compatible class changes.
 */
package com.sytenia.im.domain;

import java.io.Serializable;

/**
 * 用户会话，以staffid保存在memcached中
 */
public class SessionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String staffid;

	public String getStaffid() {
		return staffid;
	}

	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}
}
