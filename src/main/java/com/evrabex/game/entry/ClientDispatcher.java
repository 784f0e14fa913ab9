/*
 * Routes each incoming Message to a handler chosen by its message type. A static initializer fills
 * one class-wide map from type code to handler, and every dispatcher instance shares that map.
 * runImpl is called by the PacketDispatcher base and looks the type up. It then calls that
 * handler's handle on the receiving thread, or prints a notice and drops the packet when no
 * handler is registered.
 */
package com.evrabex.game.entry;

import com.evrabex.game.handler.FriendsHandler;
import com.evrabex.game.handler.Handler;
import com.evrabex.game.handler.IsReadMessageHandler;
import com.evrabex.game.handler.LoginHandler;
import com.evrabex.game.handler.OfflineHandler;
import com.evrabex.game.handler.OfflineMessageHandler;
import com.evrabex.game.handler.OnlineLineHandler;
import com.evrabex.game.handler.OrgnizeHandler;
import com.evrabex.game.handler.OrgnizeSearchHandler;
import com.evrabex.game.handler.PingHandler;
import com.evrabex.game.handler.TextMessageHandler;
import com.evrabex.game.handler.UserDetailHandler;
import com.evrabex.tcp.Message;
import com.evrabex.tcp.MessageType;
import com.evrabex.tcp.PacketDispatcher;

import java.util.HashMap;

public class ClientDispatcher extends PacketDispatcher {
	
	private static HashMap<Integer,Handler> handlers = new HashMap<Integer,Handler>();
	
	static{
		register(MessageType.LOGIN_RESULT, new LoginHandler());// 登录
		register(MessageType.TEXT_MESSAGE, new TextMessageHandler());// 消息
		register(MessageType.ONLINE_MSG, new OnlineLineHandler());// 上线通知
		register(MessageType.OFFLINE_MSG, new OfflineHandler());// 离线通知
		register(MessageType.FRIENDS_RESULT, new FriendsHandler());// 好友变更通知
		register(MessageType.GET_ORGNIZE_RESULT, new OrgnizeHandler());// 组织变更通知
		register(MessageType.USER_DETAIL_RESULT, new UserDetailHandler());// 好友查询返回
		register(MessageType.OFFLINE_MSG_FROM_RESULT, new OfflineMessageHandler());// 离线消息通知
		register(MessageType.SEARCH_ORGNIZE_RESULT, new OrgnizeSearchHandler());// 用户所属组织查询 返回
		register(MessageType.MESSAGE_ISREAD, new IsReadMessageHandler());// 消息已读通知
		register(MessageType.HEART_BEAT_RESULT, new PingHandler());// 心跳响应
	}
	
	/**
	 * Registering a type that is already present replaces its earlier handler, because HashMap.put
	 * keeps only the last value for each key.
	 */
	public static void register(Integer key, Handler handler){
	    handlers.put(key, handler);
	}
	
	@Override
	public void runImpl(Message in) {
		System.out.println("收到" + in.toString());
		int type = in.getMessageType();
		// The int type is boxed to Integer for the lookup; a type with no entry yields null and
		// falls to the else branch.
		Handler h = handlers.get(type);
		if(h != null){
			h.handle(in);
		}else{
			System.out.println("不处理该数据包！");
		}
	}
}
