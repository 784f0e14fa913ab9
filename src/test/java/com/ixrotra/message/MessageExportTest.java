/*
 * Starts one ImServer on a free port in the first setUp and shares it across tests, while each
 * test gets a fresh Page. Replies are picked by field value with Page.reply, so earlier or
 * unrelated replies on a context are skipped, and state the module sets after replying, such as
 * logined and user, is polled with Page.await. Most connecting tests end with logout so the next
 * test connects afresh.
 */
package com.ixrotra.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrabex.game.entry.TheConnector;
import com.evrabex.tcp.Message;
import com.evrabex.tcp.MessageType;
import com.evrabex.tcp.server.Acceptor;
import com.sytenia.im.ImServer;
import com.sytenia.utils.ByteUtils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The module's jobs, called as a page calls them, against the IM server stand-in run in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageExportTest {

	/**
	 * Static so the server from the first setUp serves every test instance; zero means not yet
	 * started.
	 */
	private static int serverPort;
	private Page page;

	/**
	 * Lets the system choose an unused port, then releases it for the caller to bind.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Before
	public void setUp() throws Exception {
		if (serverPort == 0) {
			serverPort = freePort();
			new Acceptor(serverPort, 100).startup(new ImServer());
		}
		page = new Page();
	}

	/**
	 * Mirrors ImServer's login, hex MD5 of the uid's UTF-8 bytes, so tests know each user's
	 * staffid in advance.
	 */
	private static String staffid(String uid) throws Exception {
		return ByteUtils.byteMd5(uid.getBytes("UTF-8"));
	}

	private UZModuleContext connect(int port) throws Exception {
		JSONObject host = new JSONObject().put("ip", "127.0.0.1").put("port", port);
		Page.reply(page.call("initConfig", new JSONObject().put("host", host)), "code", -100);
		return page.call("connect");
	}

	private JSONObject login(String uid, String pwd) throws Exception {
		// The same context goes to loginEvent and login and is read for the reply; an empty
		// password expects code 200, as ImServer rejects it.
		UZModuleContext context = new UZModuleContext(new JSONObject().put("uid", uid).put("pwd", pwd)
				.put("clienttype", "android").put("systemflag", "1").toString());
		page.call("loginEvent", context);
		page.call("login", context);
		JSONObject reply = Page.reply(context, "code", pwd.isEmpty() ? "200" : "100");
		// LoginHandler hands the reply on before it keeps the user, and sets logined before user
		Page.await("login kept", 15, () -> pwd.isEmpty() ? !MessageExport.logined
				: MessageExport.logined && MessageExport.user != null && uid.equals(MessageExport.user.optString("uid")));
		return reply;
	}

	private void connectAs(String uid) throws Exception {
		Page.reply(connect(serverPort), "code", 100);
		login(uid, "secret");
	}

	/**
	 * Another user, logged in on a socket of its own; returns once the server has answered.
	 */
	private static Socket otherUser(String uid) throws Exception {
		// Talks to the server directly, bypassing the module, so the server holds a second user's
		// session.
		Socket socket = new Socket("127.0.0.1", serverPort);
		Message login = new Message(null);
		login.setMessageType(MessageType.CLIENT_LOGIN);
		login.setBody(new JSONObject().put("uid", uid).put("pwd", "secret").toString());
		socket.getOutputStream().write(login.packet());
		byte[] header = new byte[Message.SIZE_MIN];
		DataInputStream in = new DataInputStream(socket.getInputStream());
		in.readFully(header);
		// Bytes 1 to 4 of the header hold the body's little-endian length, so the whole login
		// reply is drained.
		in.readFully(new byte[ByteUtils.byte2int(java.util.Arrays.copyOfRange(header, 1, 5))]);
		return socket;
	}

	private void logout() throws Exception {
		Page.reply(page.call("logout"), "msg", "连接已经关闭...");
		// Script clears its registrations after the close reply; a connect before that would lose its own registration
		Page.await("registrations cleared", 15, () -> Script.getInstance().getMcOnConnect_close() == null);
	}

	@Test
	public void connectReachesServer() throws Exception {
		UZModuleContext context = connect(serverPort);
		// the session can open before connect has returned
		String replies = context.next(15) + " " + context.next(15);
		assertTrue(replies, replies.contains("{\"code\":-100,\"msg\":\"正在连接服务器...\"}"));
		assertTrue(replies, replies.contains("{\"code\":100,\"msg\":\"成功连接到服务器...\"}"));
		logout();
	}

	@Test
	public void connectWhereNothingListensFailsAfterThreeTries() throws Exception {
		long start = System.currentTimeMillis();
		UZModuleContext context = connect(freePort());
		// Replies before the failure, such as the -100 notice, are passed over until code 200
		// comes.
		assertEquals("连接失败...", Page.reply(context, "code", 200).getString("msg"));
		// two pauses of three seconds between the three tries
		assertTrue(System.currentTimeMillis() - start >= 6000);
	}

	@Test
	public void loginAndGetUser() throws Exception {
		Page.reply(connect(serverPort), "code", 100);
		// The login reply's user is the one ImServer built, with the uid's MD5 as staffid.
		JSONObject user = login("alice", "secret").getJSONObject("user");
		assertEquals(staffid("alice"), user.getString("staffid"));
		assertTrue(MessageExport.logined);
		JSONObject got = Page.reply(page.call("getUser"), "uid", "alice");
		assertEquals(staffid("alice"), got.getString("staffid"));

		// Logging in again with an empty password is refused with no user and clears logined.
		assertFalse(login("alice", "").has("user"));
		logout();
	}

	@Test
	public void textToSelfAndItsReadReceipt() throws Exception {
		connectAs("bob");
		String me = staffid("bob");
		UZModuleContext messages = page.call("reciveMessage");
		UZModuleContext receipts = page.call("onMessageIsRead");
		// Addressed to its own staffid, the text comes back on this session, which the server
		// finds online.
		UZModuleContext sent = page.call("sendText", new JSONObject().put("toId", me).put("text", "你好"));
		// The -100 reply to sendText carries the messageId used to match the echo and receipt.
		String messageId = Page.reply(sent, "code", -100).getString("messageId");

		JSONObject got = Page.reply(messages, "messageId", messageId);
		assertEquals(me, got.getString("fromId"));
		assertEquals(me, got.getString("toId"));
		assertEquals("你好", got.getString("text"));

		// ImServer forwards the receipt to the sender it recorded for this messageId, here this
		// same user.
		page.call("sendMessageIsRead", new JSONObject().put("messageId", messageId));
		assertEquals(me, Page.reply(receipts, "messageId", messageId).getString("fromId"));
		logout();
	}

	@Test
	public void friendsOrgnizeSearchAndUserDetail() throws Exception {
		// Logged in first on its own socket, the other user is online, and the friends list holds
		// only online users other than oneself.
		Socket frank = otherUser("frank");
		connectAs("carol");
		String me = staffid("carol");
		UZModuleContext friendsEvent = page.call("friendsEvent");
		page.call("getFriends", friendsEvent);
		JSONObject friends = Page.reply(friendsEvent, "code", "100");
		assertTrue(friends.getJSONArray("friends").toString().contains(staffid("frank")));
		assertFalse(friends.getJSONArray("friends").toString().contains(me));
		frank.close();

		UZModuleContext orgnizeEvent = page.call("orgnizeEvent");
		page.call("getOrgnize", orgnizeEvent);
		JSONObject orgnize = Page.reply(orgnizeEvent, "code", "100");
		assertTrue(orgnize.getJSONArray("orgnize").toString().contains(me));

		// Search matches a substring of uid; no other uid on the shared server contains this key,
		// so the first result is this user.
		JSONObject found = Page.reply(page.call("searchOrgnize", new JSONObject().put("key", "aro")), "code", "100");
		assertEquals("carol", found.getJSONArray("users").getJSONObject(0).getString("uid"));

		JSONObject detail = Page.reply(page.call("getUserDetail", new JSONObject().put("staffid", me)), "code", "100");
		assertEquals("carol", detail.getJSONObject("user").getString("uid"));
		assertTrue(detail.getJSONObject("user").getBoolean("online"));
		logout();
	}

	@Test
	public void textToOfflineUserArrivesInItsOfflineMessages() throws Exception {
		connectAs("dave");
		// The recipient has never logged in, so ImServer keeps the text for that staffid.
		Page.reply(page.call("sendText", new JSONObject().put("toId", staffid("erin")).put("text", "在吗")), "code", -100);
		// a reply to a later request shows that the server has the text
		Page.reply(page.call("getFriends"), "code", "100");
		logout();

		connectAs("erin");
		// ImServer hands over and removes the kept texts, adding messageId and fromId to each.
		JSONObject offline = Page.reply(page.call("getOfflineMessage"), "code", "100");
		JSONObject message = offline.getJSONArray("messages").getJSONObject(0);
		assertEquals(staffid("dave"), message.getString("fromId"));
		assertEquals("在吗", message.getString("text"));
		logout();
	}

	@Test
	public void logoutAndServerClose() throws Exception {
		Page.reply(connect(serverPort), "code", 100);
		logout();
		Page.reply(page.call("logout"), "code", -200);

		// A second server started with 0 where the others use 100 is expected to close the
		// connection, reported on the close listener registered before connect.
		int closingPort = freePort();
		new Acceptor(closingPort, 0).startup(new ImServer());
		UZModuleContext closed = page.call("onConnectCloseEvent");
		connect(closingPort);
		Page.reply(closed, "msg", "连接已经关闭...");
	}

	@Test
	public void saveFindRemove() throws Exception {
		JSONObject obj = new JSONObject().put("name", "张三");
		Page.reply(page.call("save", new JSONObject().put("key", "k").put("obj", obj)), "code", -100);
		JSONObject found = Page.reply(page.call("find", new JSONObject().put("key", "k")), "code", -100);
		assertEquals("张三", found.getJSONObject("obj").getString("name"));
		Page.reply(page.call("remove", new JSONObject().put("key", "k")), "code", -100);
		// After remove, find answers code -200 and carries no obj.
		JSONObject absent = Page.reply(page.call("find", new JSONObject().put("key", "k")), "code", -200);
		assertFalse(absent.has("obj"));
	}

	@Test
	public void runScriptReachesWebView() {
		page.module.runScript("document.title = '你好'");
		// Idling the main looper runs what runScript posted, so the shadow can report the
		// evaluated script.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("document.title = '你好'", shadowOf(page.webView).getLastEvaluatedJavascript());
	}

	@Test
	public void heartbeatWhenIdleAndPresenceNotices() throws Exception {
		connectAs("gina");
		String henry = staffid("henry");
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(console, true, "UTF-8"));
		try {
			// This login makes ImServer notify online users, and closing the socket later makes it
			// send the offline notice.
			Socket socket = otherUser("henry");
			Page.await("online notice", 15, () -> console.toString().contains("用户" + henry + "已经上线..."));
			socket.close();
			Page.await("offline notice", 15, () -> console.toString().contains("用户" + henry + "已经离线..."));
			// after 30 idle seconds the client pings, and PingHandler takes the server's answer
			Page.await("heartbeat answer", 45, () -> console.toString().contains("收到" + MessageType.HEART_BEAT_RESULT + System.lineSeparator()));
			// the dispatcher has handled the answer once a later reply is through
			Page.reply(page.call("getFriends"), "code", "100");
			// Every packet must have been handled, and the client connection must still be open.
			assertFalse(console.toString().contains("不处理该数据包！"));
			assertFalse(TheConnector.isClosed());
		} finally {
			System.setOut(out);
		}
		logout();
	}
}
