/*
 * Parses a community search hit into app id, name and icon, with 0 or "" for absent keys. The
 * class declares no getters.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;

import net.common.android.core.json.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索社区
 */

@SuppressWarnings("serial")
public class ListItem_Search_Community implements Serializable {
//	"appId":0,"name":"","icon":""
private int appId;
private String name;
private String icon;

public ListItem_Search_Community(String response) throws JSONException {
	this(new JSONObject(response));
}

/**
 * A null argument leaves appId 0 and both strings null.
 */
public ListItem_Search_Community(JSONObject json) {
	if (null == json) {
		return;
	}
	try {
		appId = JsonUtil.optInt(json, "appId", 0);
		name = JsonUtil.optString(json, "name", "");
		icon = JsonUtil.optString(json, "icon", "");

    } catch (Throwable t) {
    }
}
}
