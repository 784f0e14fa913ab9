/*
 * Handles a login result: forwards its JSON body to Script, updates MessageExport's login state,
 * and sends the same message back with body "{}".
 */
package com.evrabex.game.handler;

import com.ixrotra.message.MessageExport;
import com.ixrotra.message.Script;
import com.evrabex.tcp.Const;
import com.evrabex.tcp.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler implements Handler {

	@Override
	public void handle(Message msg) {
		try {
			JSONObject jo = new JSONObject(msg.getContent());
			Script.getInstance().notifyOnLogin(jo);
		} catch (JSONException e) {
			Const.LOG.error(e);
		}		
		// Reparses the body: code "100" sets the logged-in state and stores the user, and any
		// other code clears it. A missing field throws, which skips the reply.
		try {
			JSONObject jo = new JSONObject(msg.getContent());
			String code = jo.getString("code");
			if (code.equals("100")) {
				MessageExport.logined =true;
				JSONObject user = jo.getJSONObject("user");
				msg.getSession().setAttribute("theUser", user);
				MessageExport.user = user;
			}else{
				MessageExport.logined =false;
			}
			msg.setBody("{}");
			msg.sendByBindSession();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
