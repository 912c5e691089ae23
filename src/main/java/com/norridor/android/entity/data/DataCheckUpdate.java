/*
 * Carries what an update offer needs: the version to compare, where the APK is and its checksum,
 * the text to show, and the force and no-dialog flags. Gson fills the private fields by their
 * serialized names, and with no setters an instance stays as parsed.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The client update check's answer: the newest version, where its APK is and how to offer it.
 */
public class DataCheckUpdate implements Serializable {

    /**
     * Integer build number, the value to compare; mVersionName is its text form.
     */
    @SerializedName("versionCode")
    private int mVersionCode;
    @SerializedName("versionName")
    private String mVersionName;
    @SerializedName("packName")
    private String mPackName;
    @SerializedName("apkUrl")
    private String mApkUrl;
    /**
     * The key is "apkMD5" with upper-case MD5, unlike "apkMd5" in SimpleAppInfo.
     */
    @SerializedName("apkMD5")
    private String mApkMD5;
    /**
     * Size as text from the server, not a byte count.
     */
    @SerializedName("apkSize")
    private String mApkSize;
    @SerializedName("iconUrl")
    private String mIconUrl;
    @SerializedName("msg")
    private String mMsg;
    /**
     * Milliseconds since the epoch.
     */
    @SerializedName("releaseTime")
    private long mReleaseTime;
    /**
     * Not 0: the update is forced, and closing the dialog exits the app.
     */
    @SerializedName("forceUpdate")
    private int mForceUpdate;
    /**
     * Not 0: no dialog is shown after the launch check.
     */
    @SerializedName("noDialog")
    private int mNoDialog;

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getPackName() {
        return mPackName;
    }

    public String getApkUrl() {
        return mApkUrl;
    }

    public String getApkMD5() {
        return mApkMD5;
    }

    public String getApkSize() {
        return mApkSize;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getMsg() {
        return mMsg;
    }

    public long getReleaseTime() {
        return mReleaseTime;
    }

    public int getForceUpdate() {
        return mForceUpdate;
    }

    public int getNoDialog() {
        return mNoDialog;
    }
}
