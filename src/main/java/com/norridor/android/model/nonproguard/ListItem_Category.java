/*
 * Reads a category entry from JSON using the strict JSONObject getters, so any missing or mistyped
 * key ends parsing early. Fields read before that point keep their values, and the later ones stay
 * at 0 or null.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ListItem_Category implements Serializable {
	private int cid;
	private int size;
	private int appId;
	private String name;
	private String imageUrl;
	private String title;
	private String cateName;

	public ListItem_Category(String response) throws JSONException {
		this(new JSONObject(response));
	}

	public ListItem_Category(JSONObject json) {
		if (null == json) {
			return;
		}
		// Keys are read in order, so for input with "cid" but no "size", cid is set while size,
		// appId and all four strings stay 0 or null.
		try {
			cid = json.getInt("cid");
			size = json.getInt("size");
			appId = json.getInt("appId");
			name = json.getString("name");
			imageUrl = json.getString("imageUrl");
			title = json.getString("title");
			cateName = json.getString("cateName");
		} catch (Throwable t) {
		}
	}

	public int getCid() {
		return cid;
	}

	public int getSize() {
		return size;
	}

	public int getAppId() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getCateName() {
		return cateName;
	}

}
