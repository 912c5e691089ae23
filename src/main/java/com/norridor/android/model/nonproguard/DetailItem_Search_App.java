/*
 * Parses an app search reply: the "recommend" and "keywordList" arrays in the "result" object
 * become Item_Search_App_Recommend and Item_Search_App_Keyword lists. The no-argument constructor
 * leaves both lists null.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.base.lib.util.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用搜索详情
 * 
 * 
 */
public class DetailItem_Search_App implements Serializable {

	private List recommends;
	private List keywords;

	public DetailItem_Search_App() {

	}

	public DetailItem_Search_App(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public DetailItem_Search_App(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			// Both lists are created before any reading, so they are never null for a non-null
			// object. A missing result gives two empty lists, and an entry that fails
			// getJSONObject stops parsing while keeping the earlier entries.
			this.recommends = new ArrayList();
			this.keywords = new ArrayList();

			JSONObject result = JsonHelper.optJSONObject(json, "result", (JSONObject) null);
			if (result != null) {
				JSONArray recommends = JsonHelper.optJSONArray(result, "recommend",
						(JSONArray) null);
				if (recommends != null) {
					int length = recommends.length();
					for (int i = 0; i < length; i++) {
						this.recommends.add(new Item_Search_App_Recommend(
								recommends.getJSONObject(i)));
					}
				}
				// Keywords are read only after every recommendation entry has parsed.
				JSONArray keywords = JsonHelper.optJSONArray(result, "keywordList",
						(JSONArray) null);
				if (keywords != null) {
					int length = keywords.length();
					for (int i = 0; i < length; i++) {
						this.keywords.add(new Item_Search_App_Keyword(keywords
								.getJSONObject(i)));
					}
				}
			}

		} catch (Throwable e) {

		}
	}

	public List getRecommends() {
		return this.recommends;
	}

	public List getKeywords() {
		return this.keywords;
	}

}
