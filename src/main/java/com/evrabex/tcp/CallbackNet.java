package com.evrabex.tcp;

/**
 * Implementations return false to have the packet dropped.
 */
public interface CallbackNet {
	
	/**
	 * @return true for 已处理， false for 未处理并且丢弃该数据包
	 */
	public boolean callBack();

}
