/*
 * Maps one app entry from JSON into a serializable record. It covers identity, version, icon,
 * author, download file, size, checksum, download count and a tips string. Each key is read with a
 * default, so a missing key yields an empty string or 0 instead of an error. The string
 * constructor only parses text and delegates to the JSONObject constructor.
 */
package com.norridor.android.model.nonproguard;

import java.io.Serializable;

import net.common.android.core.json.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ListItem_App implements Serializable {
	//"appId":0,"name":0,"pacakgeName":0,"versionCode":0,"versionName":0,
	//"icon":0,"author":0,,"apk":"",apkSize,
	//"apkMd5":0,"downCount":0,tips
	private int appId;
	private String name;
	private String packageName;
	private int versionCode;
	private String versionName;
	private String icon;
	private String author;
	private String apk;
	private String apkSize;
	private String apkMd5;
	private int downCount;
	private String tips;
	
	/**
	 * Throws JSONException for malformed text, before any field is set.
	 */
	public ListItem_App(String response) throws JSONException {
		this(new JSONObject(response));
	}
	
	/**
	 * A null argument leaves every string field null and every int 0, not the "" and 0 defaults
	 * that parsing would give, so callers can't assume non-null strings.
	 */
	public ListItem_App(JSONObject json) {
		if (null == json) {
			return;
		}
		// Should a read throw, the fields after that point keep their Java defaults.
		try {
			appId = JsonUtil.optInt(json, "appId", 0);
			name = JsonUtil.optString(json, "name", "");
			// The key read is spelled "pacakgeName", as in the key list above, so a payload that
			// only carries "packageName" leaves this at "".
			packageName = JsonUtil.optString(json, "pacakgeName", "");
			versionCode = JsonUtil.optInt(json, "versionCode", 0);
			versionName = JsonUtil.optString(json, "versionName", "");
			icon = JsonUtil.optString(json, "icon", "");
			author = JsonUtil.optString(json, "author", "");
			apk = JsonUtil.optString(json, "apk", "");
			// The size is kept as the raw string from the payload, with no numeric parsing.
			apkSize = JsonUtil.optString(json, "apkSize", "");
			apkMd5 = JsonUtil.optString(json, "apkMd5", "");
			downCount = JsonUtil.optInt(json, "downCount", 0);
			tips = JsonUtil.optString(json, "tips", "");

        } catch (Throwable t) {
        }
	}

    public String getTips() {
        return tips;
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

    public String getIcon() {
        return icon;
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

    public int getDownCount() {
        return downCount;
    }
}
