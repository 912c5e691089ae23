/*
 * Reads an app id and image URL from JSON with strict getters. If "appId" is missing or not a
 * number, parsing stops and imageUrl stays null.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ListItem_Leisure implements Serializable {
	private int appId;
	private String imageUrl;

	public ListItem_Leisure(String response) throws JSONException {
		this(new JSONObject(response));
	}

	public ListItem_Leisure(JSONObject json) {
		if (null == json) {
			return;
		}
		try {
			appId = json.getInt("appId");
			imageUrl = json.getString("imageUrl");
		} catch (Throwable t) {
		}
	}

	public int getAppId() {
		return appId;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
