/*
 * Keeps JSON objects in memory in one shared HashMap keyed by string, reached through a lazily
 * created single instance; putting under an existing key replaces the earlier value.
 */
package com.ixrotra.message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 单例中保存JSON对象在内存中
 * key=value
 */

public class MainCache {

	private static MainCache instance = null;
	
	private Map<String,JSONObject> jsonMap =new HashMap<String, JSONObject>();
	
	private MainCache(){
		
	}
	
	public static MainCache getInstance(){
		if(instance == null){
			instance = new MainCache();
		}
		return instance;
	}
	
	//放入对象
	public void putObject(String key,JSONObject jobj){
		jsonMap.put(key, jobj);
	}
	
	//从缓存查找对象
	public JSONObject lookUp(String key){
		// Returns null when the key was never stored or has been removed.
		return jsonMap.get(key);
	}
	
	//从缓存移走对象
	public void remove(String key){
		jsonMap.remove(key);
	}
}
