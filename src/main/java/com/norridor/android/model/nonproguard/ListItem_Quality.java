/*
 * Holds one entry of the featured module, read from JSON with per-key defaults. showText defaults
 * to true, label to -1, and url to null rather than "". The "id" key is stored as itemId.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;

import net.common.android.core.json.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选模块
 * 
 */
@SuppressWarnings("serial")
public class ListItem_Quality implements Serializable {
	// "size":0,"type":0,"id":0,"imageUrl":"","showText":0,
	// "title":"","subTitle":"","time":0,"label":0
	private int size;
	private int type;
	private int itemId;
	private String imageUrl;
	private boolean showText;
	private String title;
	private String subTitle;
	private long time;
	private int label;
	private String url;

	/**
	 * Leaves showText false and label 0, which differ from the defaults the JSON constructor uses
	 * for absent keys.
	 */
	public ListItem_Quality() {

	}

	public ListItem_Quality(String response) throws JSONException {
		this(new JSONObject(response));
	}

	public ListItem_Quality(JSONObject json) {
		if (null == json) {
			return;
		}
		try {
			size = JsonUtil.optInt(json, "size", 0);
			type = JsonUtil.optInt(json, "type", 0);
			itemId = JsonUtil.optInt(json, "id", 0);
			imageUrl = JsonUtil.optString(json, "imageUrl", "");
			showText = JsonUtil.optBoolean(json, "showText", true);
			title = JsonUtil.optString(json, "title", "");
			subTitle = JsonUtil.optString(json, "subTitle", "");
			// Stored as the raw long from the payload, with no unit conversion or formatting.
			time = JsonUtil.optLong(json, "time", 0l);
			label = JsonUtil.optInt(json, "label", -1);
			// Unlike the other strings, an absent url stays null, so callers must null-check
			// getUrl.
			url = JsonUtil.optString(json, "url", (String) null);
        } catch (Throwable tr) {
        }
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public int getType() {
		return type;
	}

	public int getItemId() {
		return itemId;
	}

	public int getSize() {
		return size;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getTime() {
		return time;
	}

	public int getLabel() {
		return label;
	}

	public boolean isShowText() {
		return showText;
	}
}
