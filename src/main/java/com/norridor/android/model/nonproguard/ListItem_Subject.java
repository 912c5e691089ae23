/*
 * Maps a subject entry from JSON into a serializable app record. It covers identity, version, one
 * screenshot string, description, download file, size, checksum, a hot count, package name and
 * icon. Every key is read with a default, 0 for numbers and "" for strings. The string constructor
 * parses text and delegates to the JSONObject constructor.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;

import net.common.android.core.json.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ListItem_Subject implements Serializable {
	//"appId":0,"name":0,"versionCode":0,"versionName":0,"screenshot":0,
	//"description":0,"apk":0,"apkSize":0,"apkMd5":0, "hot":0,"packageName":0,"icon":0
	private int appId;
	private String name;
	private int versionCode;
	private String versionName;
	private String screenshot;
	private String description;
	private String apk;
	private String apkSize;
	private String apkMd5;
	private int hot;
	private String packageName;
	private String icon;
	
	/**
	 * Throws JSONException for malformed text, before any field is set.
	 */
	public ListItem_Subject(String response) throws JSONException {
		this(new JSONObject(response));
	}
	
	/**
	 * With null input the strings stay null rather than "", so getters can return null here.
	 */
	public ListItem_Subject(JSONObject json) {
		if (null == json) {
			return;
		}
		// If a read throws, only the fields after it keep their Java defaults.
		try {
			appId = JsonUtil.optInt(json, "appId", 0);
			name = JsonUtil.optString(json, "name", "");
			versionCode = JsonUtil.optInt(json, "versionCode", 0);
			versionName = JsonUtil.optString(json, "versionName", "");
			// A single string; no array of screenshots is read.
			screenshot = JsonUtil.optString(json, "screenshot", "");
			description = JsonUtil.optString(json, "description", "");
			apk = JsonUtil.optString(json, "apk", "");
			// The size is kept as the raw payload string, so callers do any numeric parsing.
			apkSize = JsonUtil.optString(json, "apkSize", "");
			apkMd5 = JsonUtil.optString(json, "apkMd5", "");
			hot = JsonUtil.optInt(json, "hot", 0);
			// The key is read as "packageName" here, unlike the spelling ListItem_App reads.
			packageName = JsonUtil.optString(json, "packageName", "");
			icon = JsonUtil.optString(json, "icon", "");
        } catch (Throwable t) {
        }
	}

	public String getIcon() {
		return icon;
	}

	public int getAppId() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getApk() {
		return apk;
	}

	public String getApkSize() {
		return apkSize;
	}

	public String getApkMd5() {
		return apkMd5;
	}

	public String getDescription() {
		return description;
	}

	public String getScreenshot() {
		return screenshot;
	}
}
