/*
 * Wraps one picture entry and keeps only its "imgUrl" string; null input leaves the URL null.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;

import net.base.lib.util.json.JsonHelper;

import org.json.JSONObject;

/**
 * 图片
 * 
 * 
 */
public class Item_Picture implements Serializable {

	private String imgUrl;

	public Item_Picture(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			this.imgUrl = JsonHelper.optString(json, "imgUrl", "");
		} catch (Throwable e) {

		}
	}

	public String getImgUrl() {
		return this.imgUrl;
	}

}
