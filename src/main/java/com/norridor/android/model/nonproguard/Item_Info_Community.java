/*
 * Holds a community summary (app id, icon, name, hot) read from a JSON object. The String
 * constructor parses the text and delegates, and a null object or thrown error leaves fields at
 * null or 0.
 */
package com.norridor.android.model.nonproguard;

import net.base.lib.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Item_Info_Community {

	private int appId;
	private String icon;
	private String name;
	private int hot;

	public Item_Info_Community(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public Item_Info_Community(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			this.appId = JsonHelper.optInt(json, "appId", 0);
			this.icon = JsonHelper.optString(json, "icon", "");
			this.name = JsonHelper.optString(json, "name", "");
			this.hot = JsonHelper.optInt(json, "hot", 0);
		} catch (Throwable e) {

		}
	}

	public String getName() {
		return this.name;
	}

	public int getAppId() {
		return this.appId;
	}

	public String getIcon() {
		return this.icon;
	}

}
