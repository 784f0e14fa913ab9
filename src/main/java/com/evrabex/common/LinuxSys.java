package com.evrabex.common;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * Console output for Linux, written in the charset that Logger uses there.
 */
public class LinuxSys {

	private static PrintStream out;

	static {
		try {
			// Autoflush is on, so each println reaches the console at once.
			out = new PrintStream(System.out, true, Logger.LINUX_CHARSET);
		} catch (UnsupportedEncodingException e) {
			// If the JVM lacks Logger.LINUX_CHARSET, output goes to System.out in the platform's
			// default encoding.
			out = System.out;
		}
	}

	public static void println(String s) {
		out.println(s);
	}
}
