/*
 * Holds one recommended-app entry that Gson fills from JSON, matching each field to the key in its
 * @SerializedName, and turns it into an AppDownloadTaskVo for downloading. The getters and setters
 * only read and write fields. toAppDownloadTaskVo creates a new task and copies the
 * download-related fields into it. It parses the version code string to an int and then calls
 * initAppInfoStatus with the given Context. If any step throws, it logs the error and returns
 * null, so no half-filled task is returned. The class implements Serializable, so an instance can
 * go through Java object serialization.
 */
package com.norridor.android.entity.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.AppDownloadTaskVo;

import net.jallarel.quavavel.android.diag.Logger;

import java.io.Serializable;

public class DataListItemMissionRecommended implements Serializable {
    @SerializedName("aid")
    private String mAid;
    @SerializedName("apk")
    private String mApkDownloadUrl;
    /**
     * The size is kept twice: as an int under "apkFileSize" and as a String under "apkSize". The
     * conversion sends each to a different setter on the task.
     */
    @SerializedName("apkFileSize")
    private int mApkFileSize;
    @SerializedName("apkMd5")
    private String mApkMd5;
    @SerializedName("apkSize")
    private String mApkSize;
    @SerializedName("icon")
    private String mAppIconUrl;
    @SerializedName("appId")
    private int mAppId;
    @SerializedName("name")
    private String mAppName;
    /**
     * The getter is getDownloadCount but the setter is setDownCount, so looking for a matching
     * pair by name will not find them.
     */
    @SerializedName("downCount")
    private int mDownCount;
    @SerializedName("owk")
    private String mOwkDownloadUrl;
    @SerializedName("packageName")
    private String mPackageName;
    @SerializedName("tips")
    private String mTips;
    @SerializedName("type")
    private String mType;
    /**
     * The version code is kept as a String. It is parsed to an int only during conversion, so a
     * bad value shows up there, not when the JSON is read.
     */
    @SerializedName("versionCode")
    private String mVersionCode;
    @SerializedName("versionName")
    private String mVersionName;

    public String getAid() {
        return mAid;
    }

    public String getApkDownloadUrl() {
        return mApkDownloadUrl;
    }

    public int getApkFileSize() {
        return mApkFileSize;
    }

    public String getApkMd5() {
        return mApkMd5;
    }

    public String getApkSize() {
        return mApkSize;
    }

    public String getAppIconUrl() {
        return mAppIconUrl;
    }

    public int getAppId() {
        return mAppId;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getDownloadCount() {
        return mDownCount;
    }

    public String getOwkDownloadUrl() {
        return mOwkDownloadUrl;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTips() {
        return mTips;
    }

    public String getType() {
        return mType;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setAid(String aid) {
        mAid = aid;
    }

    public void setApkDownloadUrl(String apkDownloadUrl) {
        mApkDownloadUrl = apkDownloadUrl;
    }

    public void setApkFileSize(int apkFileSize) {
        mApkFileSize = apkFileSize;
    }

    public void setApkMd5(String apkMd5) {
        mApkMd5 = apkMd5;
    }

    public void setApkSize(String apkSize) {
        mApkSize = apkSize;
    }

    public void setAppIconUrl(String appIconUrl) {
        mAppIconUrl = appIconUrl;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setDownCount(int downCount) {
        mDownCount = downCount;
    }

    public void setOwkDownloadUrl(String owkDownloadUrl) {
        mOwkDownloadUrl = owkDownloadUrl;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setTips(String tips) {
        mTips = tips;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setVersionCode(String versionCode) {
        mVersionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    /**
     * Callers must check for null. Any Throwable during the copy, parse or status setup makes this
     * return null instead of throwing.
     */
    public AppDownloadTaskVo toAppDownloadTaskVo(Context context) {
        AppDownloadTaskVo appInfo = new AppDownloadTaskVo();
        try {
            // The download flag and an empty label are set on the task before any field from this
            // entry is copied.
            appInfo.setDownload(true);
            appInfo.setDownloadLabel("");
            appInfo.setAppId(mAppId);
            appInfo.setAppName(mAppName);
            appInfo.setPackageName(mPackageName);
            // Integer.parseInt turns "105" into 105. A null, empty or non-numeric value such as
            // "1.0.5" throws NumberFormatException, and the catch below turns that into a null
            // result.
            appInfo.setVersionCode(Integer.parseInt(mVersionCode));
            appInfo.setVersionName(mVersionName);
            appInfo.setOwkUrl(mOwkDownloadUrl);
            appInfo.setApkMd5(mApkMd5);
            appInfo.setApkSizeStr(mApkSize);
            // The int file size widens to long without loss, for example 52428800 stays 52428800.
            appInfo.setApkFileSizeLong(mApkFileSize);
            appInfo.setAppIcon(mAppIconUrl);
            // Status setup is called last, after every field has been copied, so anything it reads
            // from the task is already set.
            appInfo.initAppInfoStatus(context);
        } catch (Throwable e) {
            // The throwable is logged before null is returned, so a failed conversion still leaves
            // a trace.
            Logger.e(e);
            return null;
        }
        return appInfo;
    }

}
