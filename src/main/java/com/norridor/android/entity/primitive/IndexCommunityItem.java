/*
 * Describes one app's community: id, name, icon, package name, today's comment, essay and sign-in
 * counts, an unread marker and a grade. Most members pass Gson values straight through.
 * getLvColorId turns the grade into a color resource id by stepping through fixed thresholds.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.R;

import java.io.Serializable;

public class IndexCommunityItem implements Serializable {

    @SerializedName("appId")
    private int mAppId;

    @SerializedName("name")
    private String mAppName;

    @SerializedName("today_comments_count")
    private int mCommentsCount;

    @SerializedName("today_essays_count")
    private int mEssaysCount;

    /**
     * Starts at -1. Gson builds this class through its no-argument constructor, so an item without
     * a "grade" key keeps -1.
     */
    @SerializedName("grade")
    private int mGrade = -1;//游戏圈等级

    /**
     * An int rather than a boolean, left at 0 when the key is missing.
     */
    @SerializedName("has_unread_essays")
    private int mHasUnReadEssays = 0;

    @SerializedName("icon")
    private String mIcon;

    @SerializedName("packageName")
    private String mPackageName;

    /**
     * The JSON key is "svrrole", although the accessors call it remark.
     */
    @SerializedName("svrrole")
    private String mRemark;

    @SerializedName("today_signins_count")
    private int mSigninsCount;

    public int getAppId() {
        return mAppId;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getCommentsCount() {
        return mCommentsCount;
    }

    public int getEssaysCount() {
        return mEssaysCount;
    }

    public int getGrade() {
        return mGrade;
    }

    public int getHasUnReadEssays() {
        return mHasUnReadEssays;
    }

    public String getIcon() {
        return mIcon;
    }

    /**
     * Each check overwrites the previous pick, so the highest threshold passed wins. Grade -1 or 0
     * gives level_color_0, 1 to 5 give level_color_1, 6 gives level_color_6, 12 gives
     * level_color_11, and anything above 25 gives level_color_26.
     */
    public int getLvColorId() {
        int colorId = mGrade > 0 ? R.color.level_color_1 : R.color.level_color_0;
        colorId = mGrade > 5 ? R.color.level_color_6 : colorId;
        colorId = mGrade > 10 ? R.color.level_color_11 : colorId;
        colorId = mGrade > 15 ? R.color.level_color_16 : colorId;
        colorId = mGrade > 20 ? R.color.level_color_21 : colorId;
        colorId = mGrade > 25 ? R.color.level_color_26 : colorId;
        return colorId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getRemark() {
        return mRemark;
    }

    public int getSigninsCount() {
        return mSigninsCount;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setCommentsCount(int commentsCount) {
        mCommentsCount = commentsCount;
    }

    public void setEssaysCount(int essaysCount) {
        mEssaysCount = essaysCount;
    }

    public void setGrade(int grade) {
        mGrade = grade;
    }

    public void setHasUnReadEssays(int hasUnReadEssays) {
        mHasUnReadEssays = hasUnReadEssays;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public void setSigninsCount(int signinsCount) {
        mSigninsCount = signinsCount;
    }
}
