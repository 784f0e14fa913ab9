package com.eplat.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Stand-in for the platform's Spring holder, which is not part of this project: the beans of
 * applicationContext.xml on the classpath, loaded on first use.
 */
public class SpringManager {

	private static ApplicationContext context;

	public static synchronized Object getService(String name) {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
		}
		return context.getBean(name);
	}
}
