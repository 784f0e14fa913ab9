/*
 * Handles the client side of a MINA session. On open it hands the session to the Requester, starts
 * that requester on its own thread and reports success to the script layer. Received messages are
 * queued on the PacketDispatcher. Idle periods either close a silent connection or, once logged
 * in, send a heartbeat, and closing is reported to the script layer.
 */
package com.evrabex.tcp.client;

import com.ixrotra.message.MessageExport;
import com.ixrotra.message.Script;
import com.evrabex.game.entry.TheConnector;
import com.evrabex.tcp.Const;
import com.evrabex.tcp.Message;
import com.evrabex.tcp.MessageType;
import com.evrabex.tcp.PacketDispatcher;

import java.util.UUID;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientSessionHandler extends IoHandlerAdapter {

	private Requester req;

	private PacketDispatcher dispatcher;

	public ClientSessionHandler(Requester req, PacketDispatcher dispatcher) {
		this.req = req;
		this.dispatcher = dispatcher;
	}

	@Override
	public void sessionOpened(IoSession session) {
		Const.LOG.debug("已连接到服务器...");
		req.connected(session);
		new Thread(req).start();
		// Idle events fire after PING_TIME_SEC seconds with neither reads nor writes, and they
		// drive sessionIdle.
		session.setIdleTime(IdleStatus.BOTH_IDLE, Const.PING_TIME_SEC);
		try {
			JSONObject out = new JSONObject();
			out.put("code", 100);
			out.put("msg", "成功连接到服务器...");

			Script.getInstance().notifyOnConnect_success(out);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendPing(IoSession session) {
		Message out = new Message(session);
		out.setMessageType(MessageType.HEART_BEAT);
		final UUID uuid = UUID.randomUUID();
		// One random UUID without dashes serves as the message id, the checksum and the target id.
		out.setMessageid(uuid.toString().replaceAll("-", ""));

		/*
		 * 校验码 
		 */
		out.setChecksum(uuid.toString().replaceAll("-", ""));
		try {
			out.setFromid(MessageExport.user.getString("staffid"));
		} catch (JSONException e) {
			Const.LOG.error(e);
		}
		out.setToid(uuid.toString().replaceAll("-", ""));
		// Sent through the connector's shared requester rather than written to this session
		// directly.
		TheConnector.getInstance().getRequest().send(out);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		// Closes once nothing has been read for longer than CONNECT_TIME_OUT seconds. Otherwise
		// the idle tick becomes a heartbeat, but only after login.
		if (System.currentTimeMillis() - session.getLastReadTime() > Const.CONNECT_TIME_OUT * 1000) {
			session.close();
		} else {
			if (MessageExport.logined) {
				sendPing(session);
			}
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		Message p = (Message) message;
		// The boolean result is ignored, so a message refused by a full queue is only logged by
		// the dispatcher.
		dispatcher.add(p);
	}

	
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		try {
			JSONObject out = new JSONObject();
			out.put("code", 100);
			out.put("msg", "连接已经关闭...");

			Script.getInstance().notifyOnNet_close(out);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Const.LOG.error("连接被关闭:" + session.getRemoteAddress().toString());
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		Const.LOG.error("连接出现异常，Session:" + session.getRemoteAddress().toString() + "; Exception:" + cause.getMessage());
	}
}
