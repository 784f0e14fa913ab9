/*
 * Parses the packet body as JSON and hands it to Script.notifyOnOrgnize; a body that fails to
 * parse is only logged.
 */
package com.evrabex.game.handler;

import com.ixrotra.message.Script;
import com.evrabex.tcp.Const;
import com.evrabex.tcp.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgnizeHandler implements Handler{

	@Override
	public void handle(Message msg) {
		try {
			JSONObject jo = new JSONObject(msg.getContent());
			Script.getInstance().notifyOnOrgnize(jo);
		} catch (JSONException e) {
			Const.LOG.error(e);
		}
	}

}
