/*
 * Bridges a web page to an in-memory JSON cache and to a TCP chat connection. Each jsmethod_
 * handler reads its parameters from the module context, does its work, and answers at once through
 * that context with a JSON object holding code and msg, where -100 marks success or a request sent
 * and -200 a failure. Any exception instead sends the shared err object through the error
 * callback. Network handlers build a Message on the connector's current session, and most first
 * pass the context to a Script setter. Order matters: initConfig must run before connect, and
 * requests that use staffid need the static user to be set.
 */
package com.ixrotra.message;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.ValueCallback;

import com.evrabex.game.entry.ClientRequester;
import com.evrabex.game.entry.TheConnector;
import com.evrabex.tcp.CallbackNet;
import com.evrabex.tcp.Const;
import com.evrabex.tcp.Message;
import com.evrabex.tcp.MessageType;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MessageExport extends UZModule {
	
	/**
	 * Assigned in the constructor, so getInstance returns the most recently constructed module,
	 * and null before any has been built.
	 */
	private static MessageExport instance;
	/**
	 * Shared error reply: the constructor fills it with code -200 and a generic client-check
	 * message, createError overwrites msg with the latest exception's message, and every handler's
	 * catch sends this same object.
	 */
	private JSONObject err= new JSONObject();
	private UZWebView webView;
	
	public static MessageExport getInstance() {
	    return instance;
	}
	
	/**
	 * Runs script in the page on the web view's thread via post. From KitKat on it evaluates the
	 * bare code and drops the result; older versions load it as a URL, which is why the
	 * javascript: prefix is used only in that branch.
	 */
	public void runScript(final String javascript) {
		final String script = "javascript:" + javascript;
		webView.post(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					webView.evaluateJavascript(javascript, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							
						}
					});
				} else {
					webView.loadUrl(script);
				}
			}
		});
	}
	
	/**
	 * Fills err before any handler can fail, then publishes this module through the static
	 * instance.
	 */
	public MessageExport(UZWebView webView) {
		super(webView);
		
		try {
			err.put("code", -200);
			err.put("msg", "客户端验证错误...");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		instance = this;
		this.webView = webView;
	}

	/**
	 * 将异常信息写入错误对象，供回调页面使用
	 */
	private void createError(Exception e){
		
		try {
			err.put("code", -200);
			err.put("msg", e.getMessage());
		} catch (JSONException e1) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removing a key that is not cached still answers -100.
	 */
	public void jsmethod_remove(UZModuleContext moduleContext){
		try{
			//获取参数
			String key = moduleContext.optString("key");
			
			//使用自己的方法
			MainCache.getInstance().remove(key);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "删除对象成功...");
			
			moduleContext.success(jo, false);
		}catch(Exception e){
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	public void jsmethod_find(UZModuleContext moduleContext){
		try{
			//获取参数
			String key = moduleContext.optString("key");
			
			//使用自己的方法
			JSONObject value = MainCache.getInstance().lookUp(key);
			
			int code = -100;
			String msg = "获取对象成功...";
			
			// A key with no cached object gives -200; putting a null value with org.json removes
			// obj, so that reply carries only code and msg.
			if(value == null){
				code = -200;
				msg = "获取对象失败...";
			}
			
			
			JSONObject jo = new JSONObject();
			jo.put("code", code);
			jo.put("msg", msg);
			jo.put("obj", value);
			
			moduleContext.success(jo, false);
		}catch(Exception e){
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	
	public void jsmethod_save(UZModuleContext moduleContext){
		try{
			//获取参数
			String key = moduleContext.optString("key");
			String obj = moduleContext.optString("obj");
			
			//使用自己的方法
			JSONObject value = new JSONObject(obj);
			MainCache.getInstance().putObject(key, value);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "缓存对象成功...");
			
			moduleContext.success(jo, false);
		}catch(Exception e){
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
		
	}
	
	public JSONObject config;
	
	public void jsmethod_initConfig(UZModuleContext moduleContext){
		try{
			
			//获取所有参数
			String all = moduleContext.toString();
			config = new JSONObject(all);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "读取配置成功...");
			
			moduleContext.success(jo, false);
		}catch(Exception e){
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
		
	}
	
	public void jsmethod_connect(UZModuleContext moduleContext){
		try {
			
			// config stays null until initConfig has succeeded, so calling connect first throws
			// here and the page receives err.
			JSONObject host = config.getJSONObject("host");
			String ip = host.getString("ip");
			// Port is read as a string; Integer.valueOf below throws NumberFormatException for
			// text such as "80a", which also ends in err.
			String port = host.getString("port");
			TheConnector.free();
			
			// Failure handler given to the connector: it builds a reply with code 200, unlike the
			// negative codes used elsewhere, passes it to Script.notifyOnConnect_fail and returns
			// true; a JSON error is only logged.
			CallbackNet callback = new CallbackNet(){

			    @Override
			    public boolean callBack() {
					try {
						JSONObject out = new JSONObject();
						out.put("code", 200);
						out.put("msg", "连接失败...");
						
						Script.getInstance().notifyOnConnect_fail(out);
					} catch (JSONException e) {
			    		Const.LOG.error(e);
			    	}
			        return true;
			    }
			    
			};
			// The same context is handed over for both the success and the failure outcome of the
			// connection.
			Script.getInstance().setMcOnConnect_success(moduleContext);
			Script.getInstance().setMcOnConnect_fail(moduleContext);
			
			TheConnector.getInstance(ip,Integer.valueOf(port)).setCallback(callback);
			
			TheConnector.getInstance(ip,Integer.valueOf(port)).getRequest();
			
			// This reply only says the connection is being made; it is sent as soon as getRequest
			// returns.
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "正在连接服务器...");
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
		
	}
	
	public void jsmethod_logout(UZModuleContext moduleContext){
		try {
			// With an open connection the context goes to Script for the close outcome and the
			// session is closed; when already closed the reply is -200, even though its msg
			// reports a successful exit.
			if(!TheConnector.isClosed()){
				Script.getInstance().setMcOnConnect_close(moduleContext);
				TheConnector.getInstance().getRequest().getSession().close();
				
				
				JSONObject jo = new JSONObject();
				jo.put("code", -100);
				jo.put("msg", "正在退出...");
				
				moduleContext.success(jo, false);
			}else{
				JSONObject jo = new JSONObject();
				jo.put("code", -200);
				jo.put("msg", "成功退出...");
				
				moduleContext.success(jo, false);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	public void jsmethod_login(UZModuleContext moduleContext){
		try {
			String uid = moduleContext.optString("uid");
			String pwd = moduleContext.optString("pwd");
			String clienttype = moduleContext.optString("clienttype");
			String systemflag = moduleContext.optString("systemflag");
			
			// The login body is a JSON string of the four parameters exactly as the page gave
			// them.
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("pwd", pwd);
			jo.put("clienttype", clienttype);
			jo.put("systemflag", systemflag);
			
			ClientRequester request = TheConnector.getInstance().getRequest();
			
			Message msg = new Message(request.getSession());
			msg.setMessageType(MessageType.CLIENT_LOGIN);
			// One random UUID, with its four hyphens removed (36 characters down to 32), serves as
			// both message id and checksum.
			UUID uuid = UUID.randomUUID();  
			msg.setMessageid(uuid.toString().replaceAll("-", ""));
			msg.setChecksum(uuid.toString().replaceAll("-", ""));
			msg.setBody(jo.toString());
			
			// The context is passed to Script before sending, through the same setter
			// jsmethod_loginEvent uses.
			Script.getInstance().setMcOnLogin(moduleContext);
			request.send(msg);
			
			JSONObject jo1 = new JSONObject();
			jo1.put("code", -100);
			jo1.put("msg", "正在登录...");
			
			moduleContext.success(jo1, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	/**
	 * Static state shared by all handlers. Nothing in this class assigns either field, and each
	 * handler that calls user.getString("staffid") throws when user is null or lacks staffid,
	 * which its catch turns into an err reply.
	 */
	public static JSONObject user;
	public static boolean logined;
	
	public void jsmethod_getUser(UZModuleContext moduleContext){
		// With no user, the shared err object is sent through success rather than error, so the
		// page tells the two cases apart only by code.
		if(user == null){
			moduleContext.success(err, false);
		}else{
			moduleContext.success(user, false);
		}
	}
	
	
	public void jsmethod_reciveMessage(UZModuleContext moduleContext){
		try {
			
			// Only passes the context to Script and sends nothing; jsmethod_messageEvent uses the
			// same setter.
			Script.getInstance().setMcOnMessage(moduleContext);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "正在侦听消息...");
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	public void jsmethod_sendText(UZModuleContext moduleContext){
		try {
			// The whole parameter set, toId included, becomes the message body, and toId is also
			// copied into the header.
			String all = moduleContext.toString();
			String toId = moduleContext.optString("toId");
			
			ClientRequester request = TheConnector.getInstance().getRequest();
			
			Message msg = new Message(request.getSession());
			msg.setMessageType(MessageType.TEXT_MESSAGE);
			// Const.createUUID supplies one value used as both id and checksum.
			String uuid = Const.createUUID();
			msg.setMessageid(uuid);
			msg.setChecksum(uuid);
			msg.setFromid(user.getString("staffid"));
			msg.setToid(toId);
			msg.setBody(all);
			
			// No context goes to Script here, so this reply, which carries the message id, is the
			// only answer this handler gives.
			request.send(msg);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "请求正在发送...");
			jo.put("messageId",msg.getMessageid());
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	/**
	 * Sends a FRIENDS request with the user's own staffid as both sender and receiver and the full
	 * parameter set as body; getOrgnize, getOfflineMessage, getUserDetail and searchOrgnize repeat
	 * this shape with their own message type and Script setter.
	 */
	public void jsmethod_getFriends(UZModuleContext moduleContext){
		try {
			String all = moduleContext.toString();
			
			ClientRequester request = TheConnector.getInstance().getRequest();
			
			Message msg = new Message(request.getSession());
			msg.setMessageType(MessageType.FRIENDS);
			UUID uuid = UUID.randomUUID();  
			msg.setMessageid(uuid.toString().replaceAll("-", ""));
			msg.setChecksum(uuid.toString().replaceAll("-", ""));
			msg.setFromid(user.getString("staffid"));
			msg.setToid(user.getString("staffid"));
			msg.setBody(all);
			
			Script.getInstance().setMcOnFriends(moduleContext);
			request.send(msg);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "请求正在发送...");
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	public void jsmethod_getOrgnize(UZModuleContext moduleContext){
		try {
			String all = moduleContext.toString();
			
			ClientRequester request = TheConnector.getInstance().getRequest();
			
			Message msg = new Message(request.getSession());
			msg.setMessageType(MessageType.GET_ORGNIZE);
			UUID uuid = UUID.randomUUID();  
			msg.setMessageid(uuid.toString().replaceAll("-", ""));
			msg.setChecksum(uuid.toString().replaceAll("-", ""));
			msg.setFromid(user.getString("staffid"));
			msg.setToid(user.getString("staffid"));
			msg.setBody(all);
			
			Script.getInstance().setMcOnOrgnize(moduleContext);
			request.send(msg);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "请求正在发送...");
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}		
	}
	
	public void jsmethod_getOfflineMessage(UZModuleContext moduleContext){
		try {
			String all = moduleContext.toString();
			
			ClientRequester request = TheConnector.getInstance().getRequest();
			
			Message msg = new Message(request.getSession());
			// Same shape as getFriends; the context goes to setMcOnOfflineMessage.
			msg.setMessageType(MessageType.OFFLINE_MSG_FROM);
			UUID uuid = UUID.randomUUID();  
			msg.setMessageid(uuid.toString().replaceAll("-", ""));
			msg.setChecksum(uuid.toString().replaceAll("-", ""));
			msg.setFromid(user.getString("staffid"));
			msg.setToid(user.getString("staffid"));
			msg.setBody(all);
			
			Script.getInstance().setMcOnOfflineMessage(moduleContext);
			request.send(msg);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "请求正在发送...");
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}		
	}
	
	public void jsmethod_getUserDetail(UZModuleContext moduleContext){
		try {
			String all = moduleContext.toString();
			
			ClientRequester request = TheConnector.getInstance().getRequest();
			
			Message msg = new Message(request.getSession());
			msg.setMessageType(MessageType.GET_USER_DETAIL);
			// Like sendText, this uses Const.createUUID rather than a hyphen-stripped random UUID
			// for id and checksum.
			String uuid = Const.createUUID();
			msg.setMessageid(uuid);
			msg.setChecksum(uuid);
			msg.setFromid(user.getString("staffid"));
			msg.setToid(user.getString("staffid"));
			msg.setBody(all);
			
			Script.getInstance().setMcOnUserDetail(moduleContext);
			request.send(msg);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "请求正在发送...");
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}		
	}
	
	public void jsmethod_onMessageIsRead(UZModuleContext moduleContext){
		try {
			Script.getInstance().setMcOnMessageRead(moduleContext);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "正在侦听对方已读通知...");
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	public void jsmethod_sendMessageIsRead(UZModuleContext moduleContext){
		try {
			String all = moduleContext.toString();
			String messageId = moduleContext.optString("messageId");
			
			ClientRequester request = TheConnector.getInstance().getRequest();
			
			Message msg = new Message(request.getSession());
			msg.setMessageType(MessageType.MESSAGE_ISREAD);
			String uuid = Const.createUUID();   
			// Unlike the other requests, the message id is the caller's messageId and only the
			// checksum is freshly generated, so the two differ.
			msg.setMessageid(messageId);
			msg.setChecksum(uuid);
			msg.setFromid(user.getString("staffid"));
			msg.setToid(user.getString("staffid"));
			msg.setBody(all);
			
			// No context is passed to Script before this send, so the page gets only the reply
			// below.
			request.send(msg);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "请求正在发送...");
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	public void jsmethod_searchOrgnize(UZModuleContext moduleContext){
		try {
			String all = moduleContext.toString();
			
			ClientRequester request = TheConnector.getInstance().getRequest();
			
			Message msg = new Message(request.getSession());
			msg.setMessageType(MessageType.SEARCH_ORGNIZE);
			UUID uuid = UUID.randomUUID();  
			msg.setMessageid(uuid.toString().replaceAll("-", ""));
			msg.setChecksum(uuid.toString().replaceAll("-", ""));
			msg.setFromid(user.getString("staffid"));
			msg.setToid(user.getString("staffid"));
			msg.setBody(all);
			
			// Uses its own setter, setMcOnOrgnize_search, not the one that getOrgnize and
			// orgnizeEvent share.
			Script.getInstance().setMcOnOrgnize_search(moduleContext);
			request.send(msg);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "请求正在发送...");
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}		
	}
	
	public void jsmethod_onConnectCloseEvent(UZModuleContext moduleContext){
		try {
			// This and the registration handlers below only pass the context to a Script setter
			// and confirm with -100; they send nothing over the connection.
			Script.getInstance().setMcOnServer_close(moduleContext);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "网络连接监听事件注册成功...");
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	public void jsmethod_loginEvent(UZModuleContext moduleContext){
		try {
			// Uses the same setter that jsmethod_login calls before sending its login request.
			Script.getInstance().setMcOnLogin(moduleContext);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "登录响应事件注册成功...");
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	public void jsmethod_orgnizeEvent(UZModuleContext moduleContext){
		try {
			// Shares its setter with jsmethod_getOrgnize.
			Script.getInstance().setMcOnOrgnize(moduleContext);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "机构组织响应事件注册成功...");
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	public void jsmethod_friendsEvent(UZModuleContext moduleContext){
		try {
			// Shares its setter with jsmethod_getFriends.
			Script.getInstance().setMcOnFriends(moduleContext);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "好友列表响应事件注册成功...");
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
	}
	
	public void jsmethod_messageEvent(UZModuleContext moduleContext){
		try {
			// Shares its setter with jsmethod_reciveMessage.
			Script.getInstance().setMcOnMessage(moduleContext);
			
			JSONObject jo = new JSONObject();
			jo.put("code", -100);
			jo.put("msg", "消息响应事件注册成功...");
			
			moduleContext.success(jo, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			createError(e);
			moduleContext.error(err, err, false);
		}
		
	}
}
