/*
 * Parses a community search reply whose "result" object holds "recommend" and "keywordList"
 * arrays, turned into Item_Search_Community_Recommend and Item_Search_Community_Keyword lists.
 * With the no-argument constructor or a null object, both lists stay null.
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
 * 社区搜索详情
 * 
 * 
 */
public class DetailItem_Search_Community implements Serializable {

	private List recommends;
	private List keywords;

	public DetailItem_Search_Community() {

	}

	public DetailItem_Search_Community(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public DetailItem_Search_Community(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			// The lists are created before reading, so any non-null input yields non-null lists. A
			// failing entry ends parsing early: a non-object at index 2 leaves two recommendations
			// and no keywords.
			this.recommends = new ArrayList();
			this.keywords = new ArrayList();

			JSONObject result = JsonHelper.optJSONObject(json, "result", (JSONObject) null);
			if (result != null) {

				JSONArray recommends = JsonHelper.optJSONArray(result, "recommend",
						(JSONArray) null);
				if (recommends != null) {
					int length = recommends.length();
					for (int i = 0; i < length; i++) {
						this.recommends
								.add(new Item_Search_Community_Recommend(
										recommends.getJSONObject(i)));
					}
				}
				// Reached only if every recommendation entry parsed.
				JSONArray keywords = JsonHelper.optJSONArray(result, "keywordList",
						(JSONArray) null);
				if (keywords != null) {
					int length = keywords.length();
					for (int i = 0; i < length; i++) {
						this.keywords
								.add(new Item_Search_Community_Keyword(keywords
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
