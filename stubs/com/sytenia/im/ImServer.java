package com.sytenia.im;

import com.evrabex.tcp.Const;
import com.evrabex.tcp.Message;
import com.evrabex.tcp.MessageType;
import com.evrabex.tcp.PacketDispatcher;
import com.evrabex.tcp.server.Acceptor;
import com.sytenia.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IM server that the module talks to, which is not part of this project. It is
 * built on the project's own Acceptor and keeps in memory the users who have logged in, the
 * session of each one online, the messages kept for users who are offline and who sent each
 * message, and answers each request from those.
 */
public class ImServer extends PacketDispatcher {

	private static final String STAFFID = "staffid";

	/** staffid to uid of every user who has logged in */
	private final Map<String, String> users = new LinkedHashMap<String, String>();
	private final Map<String, IoSession> online = new HashMap<String, IoSession>();
	private final Map<String, List<Message>> kept = new HashMap<String, List<Message>>();
	private final Map<String, String> senders = new HashMap<String, String>();

	public static void main(String[] args) {
		new Acceptor(Integer.parseInt(args[0]), 100).startup(new ImServer());
	}

	@Override
	public void runImpl(Message msg) {
		try {
			String me = (String) msg.getAttribute(STAFFID);
			switch (msg.getMessageType()) {
			case MessageType.CLIENT_LOGIN:
				login(msg);
				break;
			case MessageType.HEART_BEAT:
				reply(msg, MessageType.HEART_BEAT_RESULT, null);
				break;
			case MessageType.FRIENDS:
				JSONArray friends = new JSONArray();
				for (String staffid : online.keySet()) {
					if (!staffid.equals(me)) {
						friends.put(user(staffid));
					}
				}
				reply(msg, MessageType.FRIENDS_RESULT, ok().put("friends", friends));
				break;
			case MessageType.GET_ORGNIZE:
				reply(msg, MessageType.GET_ORGNIZE_RESULT, ok().put("orgnize", search("")));
				break;
			case MessageType.SEARCH_ORGNIZE:
				String key = msg.getJsonObject().optString("key");
				reply(msg, MessageType.SEARCH_ORGNIZE_RESULT, ok().put("users", search(key)));
				break;
			case MessageType.GET_USER_DETAIL:
				String staffid = msg.getJsonObject().optString(STAFFID);
				reply(msg, MessageType.USER_DETAIL_RESULT, users.containsKey(staffid)
						? ok().put("user", userOnline(staffid)) : fail("用户不存在..."));
				break;
			case MessageType.TEXT_MESSAGE:
				senders.put(msg.getMessageid(), msg.getFromid());
				if (!sendTo(msg.getToid(), msg)) {
					List<Message> list = kept.get(msg.getToid());
					if (list == null) {
						list = new ArrayList<Message>();
						kept.put(msg.getToid(), list);
					}
					list.add(msg);
				}
				break;
			case MessageType.OFFLINE_MSG_FROM:
				offlineMessages(msg, me);
				break;
			case MessageType.MESSAGE_ISREAD:
				if (!"{}".equals(msg.getContent())) {
					sendTo(senders.get(msg.getMessageid()), msg);
				}
				break;
			case MessageType.DISCONNECT:
				if (me != null && online.get(me) == msg.getSession()) {
					online.remove(me);
					notifyOthers(me, MessageType.OFFLINE_MSG);
				}
				break;
			default:
				// the client's acknowledgements ("{}" bodies of 4 and 22) need no answer
				Const.LOG.debug("ImServer drops " + msg.getMessageType());
			}
		} catch (Exception e) {
			Const.LOG.error(e);
		}
	}

	private void login(Message msg) throws Exception {
		JSONObject in = msg.getJsonObject();
		String uid = in.optString("uid");
		if (uid.isEmpty() || in.optString("pwd").isEmpty()) {
			reply(msg, MessageType.LOGIN_RESULT, fail("用户名或密码不能为空..."));
			return;
		}
		String staffid = ByteUtils.byteMd5(uid.getBytes("UTF-8"));
		users.put(staffid, uid);
		online.put(staffid, msg.getSession());
		msg.setAttribute(STAFFID, staffid);
		reply(msg, MessageType.LOGIN_RESULT, ok().put("msg", "登录成功...").put("user", user(staffid)));
		notifyOthers(staffid, MessageType.ONLINE_MSG);
	}

	private void offlineMessages(Message msg, String me) throws JSONException {
		JSONArray messages = new JSONArray();
		List<Message> list = kept.remove(me);
		if (list != null) {
			for (Message m : list) {
				JSONObject jo = m.getJsonObject();
				jo.put(Const.MESSAGE_ID, m.getMessageid());
				jo.put("fromId", m.getFromid());
				messages.put(jo);
			}
		}
		reply(msg, MessageType.OFFLINE_MSG_FROM_RESULT, ok().put("messages", messages));
	}

	/** every user who has logged in and whose uid contains key */
	private JSONArray search(String key) throws JSONException {
		JSONArray found = new JSONArray();
		for (Map.Entry<String, String> e : users.entrySet()) {
			if (e.getValue().contains(key)) {
				found.put(userOnline(e.getKey()));
			}
		}
		return found;
	}

	private JSONObject user(String staffid) throws JSONException {
		return new JSONObject().put(STAFFID, staffid).put("uid", users.get(staffid));
	}

	private JSONObject userOnline(String staffid) throws JSONException {
		return user(staffid).put("online", online.containsKey(staffid));
	}

	private void notifyOthers(String staffid, int type) {
		for (Map.Entry<String, IoSession> e : online.entrySet()) {
			if (!e.getKey().equals(staffid)) {
				Message out = new Message(e.getValue());
				out.setMessageType(type);
				out.setFromid(staffid);
				out.setToid(e.getKey());
				out.setMessageid(Const.createUUID());
				sendOut(out);
			}
		}
	}

	/** @return false when toid is not online */
	private boolean sendTo(String toid, Message msg) {
		IoSession session = toid == null ? null : online.get(toid);
		if (session == null) {
			return false;
		}
		msg.setSession(session);
		sendOut(msg);
		return true;
	}

	private void reply(Message in, int type, JSONObject body) {
		Message out = in.newByOldSession();
		out.setMessageType(type);
		out.setMessageid(in.getMessageid());
		out.setFromid(in.getToid());
		out.setToid(in.getFromid());
		if (body != null) {
			out.setBody(body.toString());
		}
		sendOut(out);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", "100");
	}

	private static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("code", "200").put("msg", msg);
	}
}
