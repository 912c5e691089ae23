/*
 * Fills a subject-page app entry from JSON. It reads the download flag, button label, identity,
 * version, package, apk and size fields inherited from SimpleAppInfo, and the description, hot
 * value and screenshot declared here. newInstanceConstructor fills the instance it is called on,
 * then passes the Context to initAppInfoStatus as its last step.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;

import com.norridor.android.entity.SimpleAppInfo;

import java.io.Serializable;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

/**
 * 专题app列表项
 */
public class ListItem_Subject_App extends SimpleAppInfo<ListItem_Subject_App> implements Serializable {
    /**
     * Package-private, so other classes in this package can read and write these directly,
     * bypassing the setters.
     */
    String mDescription;
    int mHot;
    String mScreenshot;

    public String getDescription() {
        return mDescription;
    }

    public int getHot() {
        return mHot;
    }

    public String getScreenshot() {
        return mScreenshot;
    }

    /**
     * Returns null only for a null json. A Throwable is swallowed after this has been chosen as
     * the result, so a failure returns a partly filled object, and initAppInfoStatus runs only
     * when every read before it succeeds.
     */
    @Override
    public ListItem_Subject_App newInstanceConstructor(JSONObject json, Context context) {
        ListItem_Subject_App temp = null;

        if (json != null) {
            try {
                temp = this;
                // True is the default passed for an absent "download" key, unlike the false
                // defaults used for flags elsewhere.
                this.mIsDownload = JsonUtils.getValue(json, "download", true);//是否可下载
                this.mDownloadLabel = JsonUtils.getValue(json, "buttonLabel", "");
                this.mAppId = JsonUtils.getValue(json, "appId", 0);
                this.mAppIcon = JsonUtils.getValue(json, "icon", "");
                this.mAppName = JsonUtils.getValue(json, "name", "");
                this.mVersionCode = JsonUtils.getValue(json, "versionCode", 0);
                this.mVersionName = JsonUtils.getValue(json, "versionName", "");
                this.mOwkUrl = JsonUtils.getValue(json, "owk", "");
                this.mApkMd5 = JsonUtils.getValue(json, "apkMd5", "");
                this.mScreenshot = JsonUtils.getValue(json, "screenshot", "");
                // The size comes from two keys: "apkSize" read as a string and "apkFileSize" read
                // as a long.
                this.mApkSizeStr = JsonUtils.getValue(json, "apkSize", "");
                this.mApkFileSizeLong = JsonUtils.getValue(json, "apkFileSize", 0L);
                this.mDescription = JsonUtils.getValue(json, "description", "");
                this.mHot = JsonUtils.getValue(json, "hot", 0);
                this.mPackageName = JsonUtils.getValue(json, "packageName", "");

                // Called last, after the package name, version and every other field have been
                // assigned from the JSON.
                this.initAppInfoStatus(context);
            } catch (Throwable e) {
            }
        }

        return temp;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setHot(int mHot) {
        this.mHot = mHot;
    }

    public void setScreenshot(String mScreenshot) {
        this.mScreenshot = mScreenshot;
    }
}
