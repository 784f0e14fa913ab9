package com.evrabex.game.handler;

import com.ixrotra.message.Script;
import com.evrabex.tcp.Const;
import com.evrabex.tcp.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息已读通知
 */
public class IsReadMessageHandler implements Handler{

	@Override
	public void handle(Message msg) {
		try {
			
			// getJsonObject returns null for a body that is not JSON; the ids are then sent alone.
			JSONObject jo = msg.getJsonObject();
			if (jo == null) jo = new JSONObject();
			jo.put(Const.MESSAGE_ID, msg.getMessageid());
			jo.put("fromId", msg.getFromid());
			jo.put("toId", msg.getToid());
			Script.getInstance().notifyOnMessageRead(jo);
			// After notifying, the same message is sent back with an empty JSON body.
			msg.setBody("{}");
			msg.sendByBindSession();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
