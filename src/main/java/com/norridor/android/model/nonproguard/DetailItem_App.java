/*
 * Builds an app detail record from a JSON object that holds an "app" object plus "recommend",
 * "like" and "shortComment" arrays, turning array entries into Item_Picture and the inner
 * Recommend, Like and ShortComment types. The String constructor parses the text and hands off to
 * the JSONObject one, which fills fields top to bottom inside one try block. A null object leaves
 * every field at its Java default, including null lists.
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
 * 应用详情
 * 
 * 
 */
public class DetailItem_App implements Serializable {

	private int appId;
	private String name;
	private String description;
	private String packageName;
	private int versionCode;
	private String versionName;
	private String updateTime;
	private int categoryId;
	private String icon;
	private List screenshots;
	private String author;
	private String apkUrl;
	private String apkSize;
	private String apkMd5;
	private int averageScore;
	private int supportCount;
	private int downloadCount;
	private int hot;
	private int likeAmount;

	/**
	 * These three lists, like screenshots, stay null when their array is absent, so their getters
	 * can return null.
	 */
	private List recommends;
	private List shortComments;
	private List likes;

	public DetailItem_App(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public DetailItem_App(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			// A missing "app" object skips only the scalar fields and screenshots; the three
			// sibling arrays are still read from the top-level object.
			JSONObject app = JsonHelper.optJSONObject(json, "app", (JSONObject) null);
			if (app != null) {
				this.appId = JsonHelper.optInt(app, "appId", 0);
				this.name = JsonHelper.optString(app, "name", "");
				this.description = JsonHelper.optString(app, "description", "");
				this.packageName = JsonHelper.optString(app, "packageName", "");
				this.versionCode = JsonHelper.optInt(app, "versionCode", 0);
				this.versionName = JsonHelper.optString(app, "versionName", "");
				this.updateTime = JsonHelper.optString(app, "updateTime", "");
				// The category id comes from the key "acId", not "categoryId".
				this.categoryId = JsonHelper.optInt(app, "acId", 0);
				this.icon = JsonHelper.optString(app, "icon", "");
				JSONArray screenshots = JsonHelper.optJSONArray(app, "screenshot",
						(JSONArray) null);
				if (screenshots != null) {
					int length = screenshots.length();
					// The list is sized to the array length. getJSONObject throws for any entry
					// that is not an object, which jumps to the catch below.
					this.screenshots = new ArrayList(length);
					for (int i = 0; i < length; i++) {
						this.screenshots.add(new Item_Picture(screenshots
								.getJSONObject(i)));
					}
				}
				this.author = JsonHelper.optString(app, "author", "");
				this.apkUrl = JsonHelper.optString(app, "apk", "");
				this.apkSize = JsonHelper.optString(app, "apkSize", "");
				this.apkMd5 = JsonHelper.optString(app, "apkMd5", "");
				this.averageScore = JsonHelper.optInt(app, "avgscore", 0);
				this.supportCount = JsonHelper.optInt(app, "support", 0);
				this.downloadCount = JsonHelper.optInt(app, "downCount", 0);
				this.hot = JsonHelper.optInt(app, "hot", 0);
				this.likeAmount = JsonHelper.optInt(app, "likeAmount", 0);
			}
			// Recommend, Like and ShortComment are inner classes, so each one is created through
			// this outer instance.
			JSONArray recommends = JsonHelper.optJSONArray(json, "recommend", (JSONArray) null);
			if (recommends != null) {
				int length = recommends.length();
				this.recommends = new ArrayList(length);
				for (int i = 0; i < length; i++) {
					this.recommends.add(new Recommend(recommends
							.getJSONObject(i)));
				}
			}
			JSONArray likes = JsonHelper.optJSONArray(json, "like", (JSONArray) null);
			if (likes != null) {
				int length = likes.length();
				this.likes = new ArrayList(length);
				for (int i = 0; i < length; i++) {
					this.likes.add(new Like(likes.getJSONObject(i)));
				}
			}
			JSONArray shortComments = JsonHelper
					.optJSONArray(json, "shortComment", (JSONArray) null);
			if (shortComments != null) {
				int length = shortComments.length();
				this.shortComments = new ArrayList(length);
				for (int i = 0; i < length; i++) {
					this.shortComments.add(new ShortComment(shortComments
							.getJSONObject(i)));
				}
			}
		} catch (Throwable e) {
			// On any failure all four lists are replaced with empty ones, discarding entries
			// already parsed, while scalar fields set before the failure are kept. For example, a
			// bad third "like" entry leaves name filled but likes empty.
			this.screenshots = new ArrayList();
			this.recommends = new ArrayList();
			this.shortComments = new ArrayList();
			this.likes = new ArrayList();
		}
	}

	public int getAppId() {
		return this.appId;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public int getVersionCode() {
		return this.versionCode;
	}

	public String getVersionName() {
		return this.versionName;
	}

	public String getIcon() {
		return this.icon;
	}

	/**
	 * Returns null if the JSON had no screenshot array, or an empty list if parsing failed
	 * anywhere.
	 */
	public List getScreenshots() {
		return this.screenshots;
	}

	public String getApkUrl() {
		return this.apkUrl;
	}

	public String getApkSize() {
		return this.apkSize;
	}

	public String getApkMd5() {
		return this.apkMd5;
	}

	public int getDownloadCount() {
		return this.downloadCount;
	}

	/**
	 * Returns null when "recommend" was absent, or an empty list after any parse failure.
	 */
	public List getRecommends() {
		return this.recommends;
	}

	/**
	 * Holds one "recommend" entry: an app id, name and icon. Fields read before a failure keep
	 * their values; the rest stay at Java defaults.
	 */
	public class Recommend implements Serializable {

		private int appId;
		private String name;
		private String icon;

		public Recommend(JSONObject json) {
			if (json == null) {
				return;
			}
			try {
				this.appId = JsonHelper.optInt(json, "appId", 0);
				this.name = JsonHelper.optString(json, "name", "");
				this.icon = JsonHelper.optString(json, "icon", "");
			} catch (Throwable e) {
			}
		}

		public int getAppId() {
			return this.appId;
		}

		public String getName() {
			return this.name;
		}

		public String getIcon() {
			return this.icon;
		}

	}

	/**
	 * Holds one "shortComment" entry. createTime is read as a long, and the other counters are
	 * read as ints.
	 */
	public class ShortComment implements Serializable {

		private int commentId;
		private String nick;
		private String userImg;
		private String content;
		private long createTime;
		private int score;
		private int support;
		private int objection;

		public ShortComment(JSONObject json) {
			if (json == null) {
				return;
			}
			try {
				this.commentId = JsonHelper.optInt(json, "commentId", 0);
				this.nick = JsonHelper.optString(json, "nick", "");
				this.userImg = JsonHelper.optString(json, "userImg", "");
				this.content = JsonHelper.optString(json, "content", "");
				this.createTime = JsonHelper.optLong(json, "createTime", 0L);
				this.score = JsonHelper.optInt(json, "score", 0);
				this.support = JsonHelper.optInt(json, "support", 0);
				this.objection = JsonHelper.optInt(json, "objection", 0);
			} catch (Throwable e) {
			}
		}

	}

	/**
	 * Holds one "like" entry naming a user by nick, image and numeric id.
	 */
	public class Like implements Serializable {

		private String nick;
		private String userImg;
		private int userId;

		public Like(JSONObject json) {
			if (json == null) {
				return;
			}
			try {
				this.nick = JsonHelper.optString(json, "nick", "");
				this.userImg = JsonHelper.optString(json, "userImg", "");
				this.userId = JsonHelper.optInt(json, "userId", 0);
			} catch (Throwable e) {
			}
		}

	}

}
