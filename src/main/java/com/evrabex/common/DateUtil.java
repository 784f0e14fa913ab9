/*
 * Formats the current time with a fresh SimpleDateFormat built from the given pattern.
 */
package com.evrabex.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * @param pattern 日期格式，如yyyy-MM-dd
	 * @return 按格式返回当前时间
	 */
	public static String getCurDateTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
