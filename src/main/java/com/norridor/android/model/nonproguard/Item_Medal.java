/*
 * Holds one medal read from a JSON object: type, image URL, name and an award flag. The String
 * constructor parses the text and delegates; null input leaves every field at its default.
 */
package com.norridor.android.model.nonproguard;

import net.base.lib.util.json.JsonHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 勋章
 * 
 * 
 */
public class Item_Medal implements Serializable {

	private int type;
	private String imgUrl;
	private String name;
	private boolean award;

	public Item_Medal(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public Item_Medal(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			this.type = JsonHelper.optInt(json, "type", 0);
			this.imgUrl = JsonHelper.optString(json, "imgUrl", "");
			this.name = JsonHelper.optString(json, "name", "");
			// award is read as a boolean, with false passed as the fallback.
			this.award = JsonHelper.optBoolean(json, "award", false);
		} catch (Throwable e) {

		}
	}

	public String getName() {
		return this.name;
	}

	public String getImgUrl() {
		return this.imgUrl;
	}

}
