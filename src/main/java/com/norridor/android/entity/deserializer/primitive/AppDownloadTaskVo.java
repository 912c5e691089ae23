/*
 * Parses a server app item into this same object with JSONObject's opt getters, so missing keys
 * get defaults (true, empty text, 0) instead of exceptions. It then derives the statuses from the
 * installed package and the DownloadManager task.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.norridor.android.entity.SimpleAppInfo;

import org.json.JSONObject;

/**
 * An app as a download task or as an APK found on disk: the common app fields plus the icon
 * read from the APK, which is not serialized.
 */
public class AppDownloadTaskVo extends SimpleAppInfo<AppDownloadTaskVo> {

    /**
     * Transient, since a Drawable cannot be serialized; a restored task has no icon until one is
     * set again.
     */
    private transient Drawable mApkIconDrawable;

    @Override
    public AppDownloadTaskVo newInstanceConstructor(JSONObject jObj, Context context) {
        if (jObj == null) {
            return null;
        }
        mIsDownload = jObj.optBoolean("download", true);
        mDownloadLabel = jObj.optString("buttonLabel", "");
        mAppId = jObj.optInt("appId", 0);
        mAppName = jObj.optString("name", "");
        mAppIcon = jObj.optString("icon", "");
        mPackageName = jObj.optString("packageName", "");
        mVersionCode = jObj.optInt("versionCode", 0);
        mVersionName = jObj.optString("versionName", "");
        mOwkUrl = jObj.optString("owk", "");
        mApkSizeStr = jObj.optString("apkSize", "");
        mApkFileSizeLong = jObj.optLong("apkFileSize", 0);
        mApkMd5 = jObj.optString("apkMd5", "");
        // Runs after mOwkUrl and mPackageName are set, since the status lookup uses both.
        initAppInfoStatus(context);
        return this;
    }

    public Drawable getApkIconDrawable() {
        return mApkIconDrawable;
    }

    public void setApkIconDrawable(Drawable apkIconDrawable) {
        mApkIconDrawable = apkIconDrawable;
    }
}
