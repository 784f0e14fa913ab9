package com.uzmap.pkg.uzcore.uzmodule;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the APICloud engine's module call context, which is not rebuilt here: it holds the
 * arguments that a page passes as JSON, and hands each result back to the page by printing it and
 * keeping it, in order, for whoever waits for it.
 */
public class UZModuleContext {

	private final JSONObject args;

	private final BlockingQueue<JSONObject> results = new LinkedBlockingQueue<JSONObject>();

	public UZModuleContext(String json) throws JSONException {
		args = new JSONObject(json);
	}

	public String optString(String name) {
		return args.optString(name);
	}

	/**
	 * Unlike APICloud, this stub ignores delete, and error below also drops ret.
	 */
	public void success(JSONObject ret, boolean delete) {
		System.out.println("success: " + ret);
		results.add(ret);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		System.out.println("error: " + err);
		results.add(err);
	}

	/**
	 * @return the next result handed back, or null when none comes within the time given
	 */
	public JSONObject next(long seconds) throws InterruptedException {
		return results.poll(seconds, TimeUnit.SECONDS);
	}

	@Override
	public String toString() {
		return args.toString();
	}
}
