/*
 * Holds one app search recommendation: name, image URL, numeric type and description, read from a
 * JSON object. Fields read before any thrown error keep their values; the rest stay at null or 0.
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
public class Item_Search_App_Recommend implements Serializable {

	private String name;
	private String imgUrl;
	private int type;
	private String description;

	public Item_Search_App_Recommend(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			this.name = JsonHelper.optString(json, "name", "");
			this.imgUrl = JsonHelper.optString(json, "imgUrl", "");
			this.type = JsonHelper.optInt(json, "type", 0);
			this.description = JsonHelper.optString(json, "description", "");
		} catch (Throwable e) {

		}
	}

	public String getName() {
		return this.name;
	}

	public String getImgUrl() {
		return this.imgUrl;
	}

	public int getType() {
		return this.type;
	}

	public String getDescription() {
		return this.description;
	}

}
