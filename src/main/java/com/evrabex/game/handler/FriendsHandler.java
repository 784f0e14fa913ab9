/*
 * Parses a friends-result packet's body as JSON and passes it to Script's friends notification; a
 * body that fails to parse is only logged.
 */
package com.evrabex.game.handler;

import com.ixrotra.message.Script;
import com.evrabex.tcp.Const;
import com.evrabex.tcp.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友变更通知
 */
public class FriendsHandler implements Handler{

	@Override
	public void handle(Message msg) {
		try {
			JSONObject jo = new JSONObject(msg.getContent());
			Script.getInstance().notifyOnFriends(jo);
		} catch (JSONException e) {
			Const.LOG.error(e);
		}
	}

}
