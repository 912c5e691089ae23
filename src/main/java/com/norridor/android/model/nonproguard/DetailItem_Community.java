/*
 * Reads a community detail from a JSON object with a "community" object and an optional "admin"
 * user, which is built as Item_User. The String constructor parses the text first and delegates. A
 * null object, missing keys or any thrown error leave the remaining fields at their defaults.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;

import net.base.lib.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区详情
 * 
 * 
 */
public class DetailItem_Community implements Serializable {

	private int appId;
	private String name;
	private String icon;
	private int averageScore;
	private int support;
	private int downloadCount;
	private int hot;
	private int likeAmount;
	private Item_User admin;

	public DetailItem_Community(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public DetailItem_Community(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			JSONObject community = JsonHelper.optJSONObject(json, "community", (JSONObject) null);
			if (community != null) {
				this.appId = JsonHelper.optInt(community, "appId", 0);
				this.name = JsonHelper.optString(community, "name", "");
				this.icon = JsonHelper.optString(community, "icon", "");
				this.averageScore = JsonHelper.optInt(community, "avgscore", 0);
				this.support = JsonHelper.optInt(community, "support", 0);
				this.downloadCount = JsonHelper.optInt(community, "downCount", 0);
				this.hot = JsonHelper.optInt(community, "hot", 0);
				this.likeAmount = JsonHelper.optInt(community, "likeAmount", 0);
			}
			JSONObject admin = JsonHelper.optJSONObject(json, "admin", (JSONObject) null);
			if (admin != null) {
				// admin stays null when the key is absent, so callers of getAdmin must allow null.
				this.admin = new Item_User(admin);
			}
		} catch (Throwable e) {
		}
	}

	public int getAppId() {
		return this.appId;
	}

	/**
	 * support is the only field with a setter, so a caller can change the count locally without
	 * reparsing.
	 */
	public void setSupport(int support) {
		this.support = support;
	}

	public String getName() {
		return this.name;
	}

	public String getIcon() {
		return this.icon;
	}

	public int getSupport() {
		return this.support;
	}

	public Item_User getAdmin() {
		return this.admin;
	}

}
