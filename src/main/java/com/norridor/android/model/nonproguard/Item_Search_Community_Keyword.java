/*
 * Holds one community search keyword: the display name and app id, read from "name" and "appId".
 * Null input leaves them as null and 0.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;

import net.base.lib.util.json.JsonHelper;

import org.json.JSONObject;

public class Item_Search_Community_Keyword implements Serializable {

	private String name;
	private int appId;

	public Item_Search_Community_Keyword(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			this.name = JsonHelper.optString(json, "name", "");
			this.appId = JsonHelper.optInt(json, "appId", 0);
		} catch (Throwable e) {

		}
	}

	public String getName() {
		return this.name;
	}

	public int getAppId() {
		return this.appId;
	}

}
