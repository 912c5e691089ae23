/*
 * Holds a saved login's open id, token, expire and type. It is built either from the map that
 * saveLogin assembles or from the JSON string that toString produces, so a token can be stored as
 * text and read back. Failures in either constructor are caught, and the affected fields keep
 * their defaults.
 */
package com.norridor.android.login;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import net.youmi.android.libs.common.json.JsonUtils;

public class LoginToken implements Serializable {

	private String openId;
	private String token;
	private String expire;
    private int type;
	
	public LoginToken(Map<String , Object> tokenMap){
		try {
			openId = (String)tokenMap.get("openid");
			token = (String)tokenMap.get("token");
			expire = (String)tokenMap.get("expire");
            // A missing or non-Integer type throws here after the three strings are already set,
            // so those strings keep their values and type stays 0.
            type=(Integer)tokenMap.get("type");
		} catch (Exception e) {}
	}
	
	public LoginToken(String tokenString){
		try {
			 JSONObject tokenObject = JsonUtils.parse(tokenString);
	            if (tokenObject != null) {
	                openId = JsonUtils.getString(tokenObject, "openid", "");
	                token = JsonUtils.getString(tokenObject, "token", "");
	                expire = JsonUtils.getString(tokenObject, "expire", "");
                    type=JsonUtils.getInt(tokenObject, "type", 0);
	            }
		} catch (Exception e) {}
	}
	
	public String getOpenId(){
		return openId;
	}
	
	public String getToken(){
		return token;
	}
	
	public String getExpire(){
		return expire;
	}

	@Override
	public String toString(){
		try {
			JSONObject tokenObject = new JSONObject();
			tokenObject.put("openid", openId);
			tokenObject.put("token", token);
			tokenObject.put("expire", expire);
            tokenObject.put("type", type);
			return tokenObject.toString();
		} catch (JSONException e) {
			return "{openid:" + openId + ",token:" + token + ",expire:" + expire + ",type"+ type+ "}";
		}
	}
}
