/*
 * Holds one community recommendation with app id, name and image URL, read from a JSON object.
 * Null input or a thrown error leaves any unread fields at 0 or null.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;

import net.base.lib.util.json.JsonHelper;

import org.json.JSONObject;

/**
 * 推荐
 * 
 * 
 */
public class Item_Search_Community_Recommend implements Serializable {

	private int appId;
	private String name;
	private String imgUrl;

	public Item_Search_Community_Recommend(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			this.appId = JsonHelper.optInt(json, "appId", 0);
			this.name = JsonHelper.optString(json, "name", "");
			this.imgUrl = JsonHelper.optString(json, "imgUrl", "");
		} catch (Throwable e) {

		}
	}

	public String getName() {
		return this.name;
	}

	public String getImgUrl() {
		return this.imgUrl;
	}

	public int getAppId() {
		return this.appId;
	}

}
