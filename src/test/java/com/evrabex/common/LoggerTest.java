/*
 * Redirects System.out while one logger writes at three levels, then checks that the console and
 * the day's log file both keep info and error but drop debug, and that the file has the stack
 * trace.
 */
package com.evrabex.common;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Logger with the settings in conf/log.properties: level INFO, to the console and to ./log.
 */
public class LoggerTest {

	@Test
	public void levelDecidesWhatReachesConsoleAndFile() throws Exception {
		// The time suffix gives each run a fresh logger name and log file.
		String name = "LoggerTest" + System.currentTimeMillis();
		Logger log = Logger.getLogger(name);
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(console, true));
		try {
			log.info("info line");
			log.debug("debug line");
			log.error("error line", new IllegalStateException("boom"));
		} finally {
			// Restoring in finally keeps a failing call from leaving System.out redirected.
			System.setOut(out);
		}
		String file = new String(Files.readAllBytes(
				Paths.get("log", DateUtil.getCurDateTime("yyyy-MM-dd") + name + ".log")));
		for (String text : new String[] { console.toString(), file }) {
			assertTrue(text, text.contains("[INFO]: info line"));
			assertTrue(text, text.contains("[ERROR]: error line"));
			assertFalse(text, text.contains("debug line"));
		}
		assertTrue(file, file.contains("java.lang.IllegalStateException: boom"));
		assertTrue(file, file.contains("at " + LoggerTest.class.getName()));
	}
}
