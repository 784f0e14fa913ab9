package com.ixrotra.message;

import static org.junit.Assert.fail;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Does the host's part for a page: an activity with a web view as its content, the module built on
 * that view, and module.NAME calls made by name, as the engine makes them.
 */
class Page {

	final UZWebView webView;
	final MessageExport module;

	Page() {
		// setup() takes the activity through create, start and resume, so it is live before the
		// view is attached.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		webView = new UZWebView(activity);
		activity.setContentView(webView);
		module = new MessageExport(webView);
	}

	UZModuleContext call(String name, UZModuleContext context) throws Exception {
		System.out.println("module." + name + "(" + context + ")");
		// A missing jsmethod_ method throws NoSuchMethodException. An exception thrown by the
		// method arrives wrapped in InvocationTargetException.
		MessageExport.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, context);
		return context;
	}

	UZModuleContext call(String name, JSONObject args) throws Exception {
		// Each call gets a new context built from the JSON text of args.
		return call(name, new UZModuleContext(args.toString()));
	}

	UZModuleContext call(String name) throws Exception {
		return call(name, new JSONObject());
	}

	/**
	 * Waits for the context's next reply whose field key has the given value (as text), passing
	 * over the ones before it.
	 */
	static JSONObject reply(UZModuleContext context, String key, Object value) throws Exception {
		JSONObject reply;
		// When next(15) gives null, the wait ends and the test fails.
		while ((reply = context.next(15)) != null) {
			// Values are compared as text, so 100 and "100" both match. A missing key reads as ""
			// and never matches a non-empty value.
			if (String.valueOf(value).equals(reply.optString(key))) {
				return reply;
			}
		}
		fail("no reply with " + key + "=" + value + " to " + context);
		return null;
	}

	/**
	 * Waits up to the seconds given for what the module does by itself or after it has handed a
	 * reply on.
	 */
	static void await(String what, int seconds, BooleanSupplier condition) throws Exception {
		// Checks 20 times a second, 50 ms apart; 15 seconds allows up to 300 checks.
		for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		// Checked once more after the loop, so a condition that turns true during the last sleep
		// still passes.
		if (!condition.getAsBoolean()) {
			fail(what);
		}
	}
}
