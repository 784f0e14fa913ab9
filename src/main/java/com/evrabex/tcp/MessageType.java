/*
 * Integer codes that tag each message's type; ClientSessionHandler puts HEART_BEAT into its pings.
 * Most requests pair with a result code one higher, such as TEXT_MESSAGE 13 and
 * TEXT_MESSAGE_RESULT 14, and the confirm codes 9 and 12 follow their results.
 */
package com.evrabex.tcp;

public interface MessageType {
	int HEART_BEAT = 1;
	int HEART_BEAT_RESULT = 2;
	int CLIENT_LOGIN = 3;
	int LOGIN_RESULT = 4;
	int FRIENDS = 5;
	int FRIENDS_RESULT = 6;
	//请求增加好友请求
	int ADD_FRIENDS = 7;
	//请求增加好友响应
	int ADD_FRIENDS_RESULT = 8;
	//确认加好友移动端是否同意之后反馈给服务器端的请求
	int ADD_FRIENDS_CONFIRM = 9;
	//邀请讨论组成员请求
	int ADD_GROUP = 10;
	//邀请讨论组成员响应
	int ADD_GROUP_RESULT = 11;
	//移动端收到邀请后返回确认信息
	int ADD_GROUP_CONFIRM = 12;
	//文字消息
	int TEXT_MESSAGE = 13;
	//文字消息响应
	int TEXT_MESSAGE_RESULT = 14;
	//语音消息
	int SOUND_MESSAGE = 15;
	//语音消息响应
	int SOUND_MESSAGE_RESULT = 16;
	//比较轻量的小多媒体消息
	int ROUTE_MESSAGE = 17;
	//多媒体消息响应
	int ROUTE_MESSAGE_RESULT = 18;
	//登陆服务器后取得的离线消息
	int OFFLINE_MSG = 19;
	//在线收到的消息（目前为多媒体消息）
	int ONLINE_MSG = 20;
	//通过消息接口单独获取好友列表的请求（用于离线了一段时间后获取）
	int OFFLINE_MSG_FROM = 21;
	//上面接口的响应
	int OFFLINE_MSG_FROM_RESULT = 22;
	//获取离线消息有好友的更新信息
	int FRIENDS_WITH_MESSAGE = 23;
	//获取用户详细信息（头像等）
	int GET_USER_DETAIL = 122;
	//用户详细信息反馈的结构
	int USER_DETAIL_RESULT = 123;
	
	//重新分组重新获取客户端组织结构的 
	int GET_ORGNIZE=124;
	int GET_ORGNIZE_RESULT = 125;
	
	//登录完成后请求在线列表
	int ONLINE_LIST = 126;
	
	//断开连接 
	int DISCONNECT = 127;
	
	/**
	 * 查询成员是否已读
	 */
	int MESSAGE_ISREAD = 118;
	/**
	 * Result code for MESSAGE_ISREAD. The 118 to 127 block sits apart from 1 to 23, so a new code
	 * has to avoid both ranges to stay distinct.
	 */
	int MESSAGE_ISREAD_RESULT = 119;
	
	
	int SEARCH_ORGNIZE = 120;
	int SEARCH_ORGNIZE_RESULT = 121;
}
