/*
 * Describes one app in a coupon task: icon address, name, numeric id, package name, a type code
 * and one boolean flag. Gson fills it from the annotated keys, and it is Serializable so it can be
 * handed between components. A missing key leaves the field null, 0 or false.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 代金券任务应用实体类
 */
public class DataListItemMissionApp implements Serializable {

    /**
     * Read from the JSON key "icon"; the value is stored as text and not checked as an address.
     */
    @SerializedName("icon")
    private String mAppIconUrl;
    @SerializedName("name")
    private String mAppName;
    @SerializedName("appId")
    private int mAppId;
    @SerializedName("package")
    private String mPackageName;
    /**
     * A bare int with no named constants in this class; any value is stored as given.
     */
    @SerializedName("type")
    private int mType;
    /**
     * The Java name differs from the JSON key "isOwanGame"; the annotation binds the key to this
     * field, so renaming the field does not change parsing, but changing the key string does.
     */
    @SerializedName("isOwanGame")
    private boolean mIsJallarelGame;

    public String getAppIconUrl() {
        return mAppIconUrl;
    }

    public int getAppId() {
        return mAppId;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getType() {
        return mType;
    }

    public boolean isJallarelGame() {
        return mIsJallarelGame;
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

    public void setIsJallarelGame(boolean isJallarelGame) {
        mIsJallarelGame = isJallarelGame;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setType(int type) {
        mType = type;
    }

}
