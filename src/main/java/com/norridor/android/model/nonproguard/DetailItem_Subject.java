/*
 * Reads a topic: title, content, author and creation time as strings from a "subject" object, and
 * the top-level "list" array as ListItem_Subject entries.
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
 * 话题详情
 * 
 * 
 */
public class DetailItem_Subject implements Serializable {

	private String title;
	private String content;
	private String createTime;
	private String author;

	private List items;

	public DetailItem_Subject(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public DetailItem_Subject(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			JSONObject subject = JsonHelper.optJSONObject(json, "subject", (JSONObject) null);
			if (subject != null) {

				// createTime is kept as text, unlike the numeric timestamps in the other detail
				// types.
				this.createTime = JsonHelper.optString(subject, "createTime", "");
				this.author = JsonHelper.optString(subject, "author", "");
				this.title = JsonHelper.optString(subject, "title", "");
				this.content = JsonHelper.optString(subject, "content", "");
			}

			// items is created even when "subject" is missing, so for a non-null object with no
			// list, getItems returns an empty list rather than null. It stays null for null input
			// or after a failure while reading subject.
			this.items = new ArrayList();
			JSONArray array = JsonHelper.optJSONArray(json, "list", (JSONArray) null);
			if (array != null) {
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject item = array.getJSONObject(i);
					this.items.add(new ListItem_Subject(item));
				}
			}
		} catch (Throwable e) {

		}

	}

	public String getTitle() {
		return this.title;
	}

	public String getContent() {
		return this.content;
	}

	public List getItems() {
		return this.items;
	}

}
