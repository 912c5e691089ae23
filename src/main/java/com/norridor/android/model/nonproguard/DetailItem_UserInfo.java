/*
 * Builds a user profile from the "info" object: scalar profile fields plus three arrays turned
 * into ListItem_App, Item_Medal and ListItem_Community lists. Each list stays null when its array
 * is absent.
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
 * 用户详情
 * 
 * 
 */
public class DetailItem_UserInfo implements Serializable {

	private int signin;
	private String imageUrl;
	private String nick;
	private String userImg;
	private int level;
	private String signature;
	private List medals;
	private List likeApps;
	private List communities;

	public DetailItem_UserInfo(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public DetailItem_UserInfo(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			JSONObject info = JsonHelper.optJSONObject(json, "info", (JSONObject) null);
			if (info != null) {
				this.signin = JsonHelper.optInt(info, "signin", 0);
				this.imageUrl = JsonHelper.optString(info, "imageUrl", "");
				this.nick = JsonHelper.optString(info, "nick", "");
				this.userImg = JsonHelper.optString(info, "userImg", "");
				this.level = JsonHelper.optInt(info, "level", 0);
				this.signature = JsonHelper.optString(info, "signature", "");
				// This inner try catches only JSONException, so a non-object entry in likeApp ends
				// that loop but parsing continues with honor. For example, [app, 5] leaves one app
				// in likeApps.
				try {
					JSONArray like = JsonHelper.optJSONArray(info, "likeApp", (JSONArray) null);
					if (like != null) {
						// The list is sized and assigned before the loop, so a failure leaves it
						// non-null and holding the entries built so far.
						this.likeApps = new ArrayList(like.length());
						int length = like.length();
						for (int i = 0; i < length; i++) {
							this.likeApps.add(new ListItem_App(like
									.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
				}
				try {
					// Medals come from the key "honor" and are isolated from failures the same way
					// as likeApp.
					JSONArray medal = JsonHelper.optJSONArray(info, "honor", (JSONArray) null);
					if (medal != null) {
						this.medals = new ArrayList(medal.length());
						int length = medal.length();
						for (int i = 0; i < length; i++) {
							this.medals.add(new Item_Medal(medal
									.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
				}
				// There is no inner try here: a bad community entry falls through to the outer
				// catch, which leaves communities partly filled and stops all parsing.
				JSONArray community = JsonHelper.optJSONArray(info, "community", (JSONArray) null);
				if (community != null) {
					this.communities = new ArrayList(community.length());
					int length = community.length();
					for (int i = 0; i < length; i++) {
						this.communities.add(new ListItem_Community(community
								.getJSONObject(i)));
					}
				}
			}
		} catch (Throwable e) {

		}
	}

	public List getCommunities() {
		return this.communities;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public String getNick() {
		return this.nick;
	}

	public String getUserImg() {
		return this.userImg;
	}

	public int getLevel() {
		return this.level;
	}

	public String getSignature() {
		return this.signature;
	}

	public List getMedals() {
		return this.medals;
	}

	public List getLikeApps() {
		return this.likeApps;
	}

}
