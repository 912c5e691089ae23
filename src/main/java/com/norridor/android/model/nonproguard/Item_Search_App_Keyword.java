/*
 * Holds one app search keyword read from the "keyword" key; null input leaves it null.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;

import net.base.lib.util.json.JsonHelper;

import org.json.JSONObject;

public class Item_Search_App_Keyword implements Serializable {

	private String keyword;

	public Item_Search_App_Keyword(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			this.keyword = JsonHelper.optString(json, "keyword", "");
		} catch (Throwable e) {

		}
	}

	public String getKeyword() {
		return this.keyword;
	}

}
