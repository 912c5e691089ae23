package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;

import com.norridor.android.entity.SimpleAppInfo;

import java.io.Serializable;

import net.youmi.android.libs.b.b.b_2;

import org.json.JSONObject;

/**
 * 专题app列表项
 */
public class ListItem_Subject_App extends SimpleAppInfo<ListItem_Subject_App> implements Serializable {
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

    @Override
    public ListItem_Subject_App newInstanceConstructor(JSONObject json, Context context) {
        ListItem_Subject_App temp = null;

        if (json != null) {
            try {
                temp = this;
                this.mIsDownload = b_2.a(json, "download", true);//是否可下载
                this.mDownloadLabel = b_2.a(json, "buttonLabel", "");
                this.mAppId = b_2.a(json, "appId", 0);
                this.mAppIcon = b_2.a(json, "icon", "");
                this.mAppName = b_2.a(json, "name", "");
                this.mVersionCode = b_2.a(json, "versionCode", 0);
                this.mVersionName = b_2.a(json, "versionName", "");
                this.mOwkUrl = b_2.a(json, "owk", "");
                this.mApkMd5 = b_2.a(json, "apkMd5", "");
                this.mScreenshot = b_2.a(json, "screenshot", "");
                // apkSize is read as text and apkFileSize as a long, and both are kept.
                this.mApkSizeStr = b_2.a(json, "apkSize", "");
                this.mApkFileSizeLong = b_2.a(json, "apkFileSize", 0L);
                this.mDescription = b_2.a(json, "description", "");
                this.mHot = b_2.a(json, "hot", 0);
                this.mPackageName = b_2.a(json, "packageName", "");

                // This runs after every field is assigned, so any field it reads is already filled
                // from this json.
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
