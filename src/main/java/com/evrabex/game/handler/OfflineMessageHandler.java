/*
 * Forwards an offline-message packet's JSON body to Script. Then, whether or not parsing
 * succeeded, it sends the same message back with body "{}"; a failure in either step is only
 * logged.
 */
package com.evrabex.game.handler;

import com.ixrotra.message.Script;
import com.evrabex.tcp.Const;
import com.evrabex.tcp.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMessageHandler implements Handler {

	@Override
	public void handle(Message msg) {
		try {
			JSONObject jo = new JSONObject(msg.getContent());
			Script.getInstance().notifyOnOfflineMessage(jo);
		} catch (JSONException e) {
			Const.LOG.error(e);
		}
		try {
			msg.setBody("{}");
			msg.sendByBindSession();
		} catch (Exception e) {
			Const.LOG.error(e);
		}
	}

}
