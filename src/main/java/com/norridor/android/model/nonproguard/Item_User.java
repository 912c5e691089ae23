/*
 * Builds a serializable user record from a JSON object, or from a JSON string that is parsed into
 * one first. Absent keys fall back to an empty string or 0, and the honor array becomes a list of
 * Item_Medal entries. Only the nick and image are exposed through getters.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.common.android.core.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户基本信息
 * 
 */
public class Item_User implements Serializable {
	private String nick;
	private String userImg;
	private int userId;
	/**
	 * Holds Item_Medal entries, and is null when the "honor" key is absent or is not an array.
	 */
	private List honor;
	private int level;

	/**
	 * Throws JSONException when the text is not valid JSON; otherwise it hands off to the
	 * JSONObject constructor.
	 */
	public Item_User(String response) throws JSONException {
		this(new JSONObject(response));
	}

	public Item_User(JSONObject json) {
		if (null == json) {
			return;
		}
		// If anything throws, such as an honor element that is not an object, parsing stops there,
		// so level keeps its Java default of 0.
		try {
			nick = JsonUtil.optString(json, "nick", "");
			userImg = JsonUtil.optString(json, "userImg", "");
			userId = JsonUtil.optInt(json, "userId", 0);
			JSONArray honorArray = JsonUtil.optJSONArray(json, "honor", (JSONArray)null);
			if (null != honorArray) {
				honor = new ArrayList();
				for (int i = 0, length = honorArray.length(); i < length; i++) {
					honor.add(new Item_Medal(honorArray.getJSONObject(i)));
				}
			}
			level = JsonUtil.optInt(json, "level", 0);
			
		} catch (Throwable tr) {
        }
	}

	public String getNick() {
		return nick;
	}

	public String getUserImg() {
		return userImg;
	}
}
