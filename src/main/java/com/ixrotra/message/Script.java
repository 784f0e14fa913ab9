/*
 * Keeps one shared set of registered UZModuleContext callbacks, one per event from the messaging
 * connection, and forwards each event's JSONObject to its callback by calling success(jobj,
 * false). Callers register through the setters and fire events through the notify methods; a
 * notify on an empty slot does nothing. Closing events clear every slot through free, so callbacks
 * must be registered again after a connection closes. A network drop first calls
 * TheConnector.free, then uses the connect-close callback or falls back to the server-close one.
 */
package com.ixrotra.message;

import com.evrabex.game.entry.TheConnector;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public class Script {
	/**
	 * Sets all twelve callback slots to null; later notify calls then do nothing until the setters
	 * run again.
	 */
	public void free(){
		mcOnConnect_success = null;
		mcOnConnect_fail = null;
		mcOnConnect_close = null;
		mcOnServer_close = null;
		mcOnLogin = null;
		mcOnOrgnize = null;
		mcOnOrgnize_search = null;
		mcOnFriends = null;
		mcOnMessage = null;
		mcOnUserDetail = null;
		mcOnOfflineMessage = null;
		mcOnMessageRead = null;
	}
	
	private Script(){}
	private static Script instance;
	/**
	 * Creates the instance on the first call and returns that same object afterward, so every
	 * caller shares one set of callback slots.
	 */
	public static Script getInstance(){
		if(instance == null){
			instance = new Script();
		}
		return instance;
	}

	//消息已读
	public UZModuleContext getMcOnMessageRead() {
		return mcOnMessageRead;
	}
	public void setMcOnMessageRead(UZModuleContext mcOnMessageRead) {
		this.mcOnMessageRead = mcOnMessageRead;
	}
	private UZModuleContext mcOnMessageRead;

	//组织架构搜索
	public UZModuleContext getMcOnOrgnize_search() {
		return mcOnOrgnize_search;
	}
	public void setMcOnOrgnize_search(UZModuleContext mcOnOrgnize_search) {
		this.mcOnOrgnize_search = mcOnOrgnize_search;
	}
	private UZModuleContext mcOnOrgnize_search;

	//服务器强制关闭处理接口
	public UZModuleContext getMcOnServer_close() {
		return mcOnServer_close;
	}
	public void setMcOnServer_close(UZModuleContext mcOnServer_close) {
		this.mcOnServer_close = mcOnServer_close;
	}
	private UZModuleContext mcOnServer_close;

	//离线消息接口
	public UZModuleContext getMcOnOfflineMessage() {
		return mcOnOfflineMessage;
	}
	public void setMcOnOfflineMessage(UZModuleContext mcOnOfflineMessage) {
		this.mcOnOfflineMessage = mcOnOfflineMessage;
	}
	private UZModuleContext mcOnOfflineMessage;

	//获取用户信息
	public UZModuleContext getMcOnUserDetail() {
		return mcOnUserDetail;
	}
	public void setMcOnUserDetail(UZModuleContext mcOnUserdetail) {
		this.mcOnUserDetail = mcOnUserdetail;
	}
	private UZModuleContext mcOnUserDetail;
	

	//成功连上服务器
	public UZModuleContext getMcOnConnect_success() {
		return mcOnConnect_success;
	}
	public void setMcOnConnect_success(UZModuleContext mcOnConnect) {
		this.mcOnConnect_success = mcOnConnect;
	}
	private UZModuleContext mcOnConnect_success;

	//登录
	public UZModuleContext getMcOnLogin() {
		return mcOnLogin;
	}
	public void setMcOnLogin(UZModuleContext mcOnLogin) {
		this.mcOnLogin = mcOnLogin;
	}
	private UZModuleContext mcOnLogin;
	
	//组织机构表
	public UZModuleContext getMcOnOrgnize() {
		return mcOnOrgnize;
	}
	public void setMcOnOrgnize(UZModuleContext mcOnOrgnize) {
		this.mcOnOrgnize = mcOnOrgnize;
	}
	private UZModuleContext mcOnOrgnize;
	
	//好友信息
	public UZModuleContext getMcOnFriends() {
		return mcOnFriends;
	}
	public void setMcOnFriends(UZModuleContext mcOnFriends) {
		this.mcOnFriends = mcOnFriends;
	}
	private UZModuleContext mcOnFriends;

	
	//消息处理接口
	public UZModuleContext getMcOnMessage() {
		return mcOnMessage;
	}
	public void setMcOnMessage(UZModuleContext mcOnMessage) {
		this.mcOnMessage = mcOnMessage;
	}
	private UZModuleContext mcOnMessage;
	
	//连接失败
	public UZModuleContext getMcOnConnect_fail() {
		return mcOnConnect_fail;
	}
	public void setMcOnConnect_fail(UZModuleContext mcOnConnect_fail) {
		this.mcOnConnect_fail = mcOnConnect_fail;
	}
	private UZModuleContext mcOnConnect_fail;


	//连接关闭
	public UZModuleContext getMcOnConnect_close() {
		return mcOnConnect_close;
	}
	public void setMcOnConnect_close(UZModuleContext mcOnConnect_close) {
		this.mcOnConnect_close = mcOnConnect_close;
	}
	private UZModuleContext mcOnConnect_close;
	

	//成功连上服务器
	public void notifyOnConnect_success(JSONObject jobj){
		if(mcOnConnect_success != null){
			// Exceptions from the callback are printed and swallowed here and in the three other
			// connection notifications, so the caller keeps running.
			try {
				mcOnConnect_success.success(jobj, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	//连接失败
	public void notifyOnConnect_fail(JSONObject jobj){
		if(mcOnConnect_fail != null){
			try {
				mcOnConnect_fail.success(jobj, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}	
	
	//网络断开：释放连接，有连接关闭回调时通知它，否则按服务器关闭处理
	public void notifyOnNet_close(JSONObject jobj){
		// The connector is released before either callback runs, even when neither close callback
		// is registered.
		TheConnector.free();
		// With no connect-close callback the event takes the server-close path, which itself does
		// nothing if that slot is also empty.
		if(mcOnConnect_close == null){
			notifyOnServer_close(jobj);
		}else{
			notifyOnConnect_close(jobj);
		}
	}
	
	//连接关闭
	public void notifyOnConnect_close(JSONObject jobj){
		if(mcOnConnect_close != null){
			try {
				mcOnConnect_close.success(jobj, false);
				// Runs only after success returns normally; if the callback throws, every slot
				// stays registered.
				free();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	//服务器强制关闭连接
	public void notifyOnServer_close(JSONObject jobj){
		if(mcOnServer_close != null){
			try {
				mcOnServer_close.success(jobj, false);
				free();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
		
	
	//登录
	public void notifyOnLogin(JSONObject jobj){
		// Unlike the connection notifications, this and the following notify methods do not catch
		// exceptions from success, so those reach the caller.
		if(mcOnLogin != null)mcOnLogin.success(jobj, false);
	}
	
	//组织架构
	public void notifyOnOrgnize(JSONObject jobj){
		if(mcOnOrgnize != null)mcOnOrgnize.success(jobj, false);
	}

	//组织架构搜索
	public void notifyOnOrgnize_search(JSONObject jobj){
		if(mcOnOrgnize_search != null)mcOnOrgnize_search.success(jobj, false);
	}
	
	//好友列表
	public void notifyOnFriends(JSONObject jobj){
		if(mcOnFriends != null)mcOnFriends.success(jobj, false);
	}	

	//消息已读
	public void notifyOnMessageRead(JSONObject jobj){
		if(mcOnMessageRead != null)mcOnMessageRead.success(jobj, false);
	}		
	
	//消息处理入口
	public void notifyOnMessage(JSONObject jobj){
		if(mcOnMessage != null)mcOnMessage.success(jobj, false);
	}
	
	//用户详细信息
	public void notifyOnUserDetail(JSONObject jobj){
		if(mcOnUserDetail != null)mcOnUserDetail.success(jobj, false);
	}

	//离线消息接口
	public void notifyOnOfflineMessage(JSONObject jobj){
		if(mcOnOfflineMessage != null)mcOnOfflineMessage.success(jobj, false);
	}
	
}
