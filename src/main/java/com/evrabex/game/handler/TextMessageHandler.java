package com.evrabex.game.handler;

import com.ixrotra.message.Script;
import com.evrabex.tcp.Const;
import com.evrabex.tcp.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageHandler implements Handler {

	@Override
	public void handle(Message msg) {
		try {
			// getJsonObject returns null for a body that is not JSON; the ids are then forwarded
			// alone. The header ids are copied into the JSON before forwarding.
			JSONObject jo = msg.getJsonObject();
			if (jo == null) jo = new JSONObject();
			jo.put(Const.MESSAGE_ID, msg.getMessageid());
			jo.put("fromId", msg.getFromid());
			jo.put("toId", msg.getToid());
			Script.getInstance().notifyOnMessage(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private String script(JSONObject jo){
		return "alert(window.location)";
	}
}
