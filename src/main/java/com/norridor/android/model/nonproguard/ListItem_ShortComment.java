/*
 * Reads a short comment from JSON with strict getters, in key order, into package-private fields.
 * A missing key stops parsing at that point: with no "nick", sCommentId and userId are set while
 * every later field stays 0 or null.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ListItem_ShortComment implements Serializable {
	//"sCommentId":0,"userId":0,"nick":"","userImg":"","content":""
	//,"createTime":0,"support":0,"objection":0,"score":0
	int sCommentId;
	int userId;
	String nick;
	String userImg;
	String content;
	/**
	 * Raw value from the payload, not multiplied or formatted as the essay classes do.
	 */
	long createTime;
	int support;
	int objection;
	int score;
    
	/**
	 * Leaves all fields at Java defaults, for callers that fill the package-private fields
	 * directly.
	 */
	public ListItem_ShortComment() {
		
	}
	
    public ListItem_ShortComment(String response) throws JSONException {
        this(new JSONObject(response));
    }
    
    public ListItem_ShortComment(JSONObject json) {
		if (null == json) {
			return;
		}
        try {
        	sCommentId = json.getInt("sCommentId");
        	userId = json.getInt("userId");
        	nick = json.getString("nick");
        	userImg = json.getString("userImg");
        	content = json.getString("content");
        	createTime = json.getLong("createTime");
        	support = json.getInt("support");
        	objection = json.getInt("objection");
        	score = json.getInt("score");
		} catch (Throwable tr) {
        }
	}
}
