/*
 * Uses system properties, with defaults, for host, port, uid and password, then walks the module
 * through connect and login, learning its own staffid, a text to itself with its receipt, the
 * friends, organization, search, detail and offline queries, save, find and remove, runScript, and
 * logout. Page.reply fails the run when a 15-second wait brings no matching reply.
 */
package com.ixrotra.message;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The module's example: a page's calls, one after the other, against the IM server started with
 * the README's command. Each reply is printed as the page gets it. Run it with
 * mvn test -Dtest=ModuleExample [-Dhost=127.0.0.1 -Dport=9900 -Duid=demo -Dpwd=demo]
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleExample {

	@Test
	public void run() throws Exception {
		Page page = new Page();
		JSONObject host = new JSONObject().put("ip", System.getProperty("host", "127.0.0.1"))
				.put("port", Integer.parseInt(System.getProperty("port", "9900")));
		Page.reply(page.call("initConfig", new JSONObject().put("host", host)), "code", -100);
		Page.reply(page.call("connect"), "code", 100);

		String uid = System.getProperty("uid", "demo");
		page.call("loginEvent");
		Page.reply(page.call("login", new JSONObject().put("uid", uid).put("pwd", System.getProperty("pwd", "demo"))
				.put("clienttype", "android").put("systemflag", "1")), "code", "100");
		// The login reply can come before the module keeps the user, so getUser waits for logined.
		Page.await("login kept", 15, () -> MessageExport.logined);
		String me = Page.reply(page.call("getUser"), "uid", uid).getString("staffid");

		// Listeners are registered before sendText so the echoed text and receipt are not missed.
		UZModuleContext messages = page.call("messageEvent");
		UZModuleContext receipts = page.call("onMessageIsRead");
		String messageId = Page.reply(page.call("sendText", new JSONObject().put("toId", me).put("text", "你好")),
				"code", -100).getString("messageId");
		Page.reply(messages, "messageId", messageId);
		page.call("sendMessageIsRead", new JSONObject().put("messageId", messageId));
		Page.reply(receipts, "messageId", messageId);

		Page.reply(page.call("getFriends"), "code", "100");
		Page.reply(page.call("getOrgnize"), "code", "100");
		Page.reply(page.call("searchOrgnize", new JSONObject().put("key", "")), "code", "100");
		Page.reply(page.call("getUserDetail", new JSONObject().put("staffid", me)), "code", "100");
		Page.reply(page.call("getOfflineMessage"), "code", "100");

		Page.reply(page.call("save", new JSONObject().put("key", "me").put("obj", new JSONObject().put("staffid", me))), "code", -100);
		Page.reply(page.call("find", new JSONObject().put("key", "me")), "code", -100);
		Page.reply(page.call("remove", new JSONObject().put("key", "me")), "code", -100);

		page.module.runScript("document.title = '" + me + "'");
		// Idling the main looper lets the posted script reach the web view before the shadow is
		// read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("runScript: " + org.robolectric.Shadows.shadowOf(page.webView).getLastEvaluatedJavascript());

		// The example ends on the close message, without waiting for registrations to clear, as no
		// call follows.
		Page.reply(page.call("logout"), "msg", "连接已经关闭...");
	}
}
