/*
 * Builds a community entry from JSON: app id, name, icon, image URL and its essays. The "essay"
 * key may hold either an array or a single object, and both become a list of ListItem_Essay.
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
 * 社区中的基本信息
 * 
 */
public class ListItem_Community implements Serializable {

	private int appId;
	private String name;
	private String icon;
	private String imageUrl;
	private List essays;

	public ListItem_Community(String response) throws JSONException {
		this(new JSONObject(response));
	}

	/**
	 * A null argument returns at once, and getEssays then returns null.
	 */
	public ListItem_Community(JSONObject json) {
		if (null == json) {
			return;
		}
		try {
			appId = JsonUtil.optInt(json, "appId", 0);
			name = JsonUtil.optString(json, "name", "");
			icon = JsonUtil.optString(json, "icon", "");
			imageUrl = JsonUtil.optString(json, "imageUrl", "");
			// The list is created before the essay key is read, so it is non-null, possibly empty,
			// whenever parsing gets this far.
			essays = new ArrayList();
			JSONArray essayArray = JsonUtil.optJSONArray(json, "essay", (JSONArray)null);
			if (null != essayArray) {
				for (int i = 0, size = essayArray.length(); i < size; i++) {
					essays.add(new ListItem_Essay(essayArray.getJSONObject(i)));
				}
			} else {
				JSONObject tempObject = JsonUtil.optJSONObject(json, "essay", (JSONObject)null);
				if (null != tempObject) {
					essays.add(new ListItem_Essay(tempObject));
				}
			}
        } catch (Throwable tr) {
        }
	}

	public int getAppId() {
		return appId;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public List getEssays() {
		return essays;
	}
}
