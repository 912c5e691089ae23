/*
 * Holds the detail view of one app: the shared app info plus scores, description, screenshots,
 * activity counters and a ready-to-show download count. An instance is filled either by Gson
 * through the @SerializedName keys or by newInstanceConstructor, which reads the same keys from an
 * org.json object with defaults and then calls the superclass's initAppInfoStatus. The getters
 * return the stored values, clamping some counts at zero and turning a missing score into "0".
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.R;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.primitive.ListItem_Picture;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailItem_App extends SimpleAppInfo<DetailItem_App> implements Serializable {

    @SerializedName("my_score")
    private String mMyScore;
    @SerializedName("global_score")
    private String mScore;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("screenshots")
    private List<ListItem_Picture> mScreenshots;
    @SerializedName("updateTime")
    private String mUpdateTime;
    @SerializedName("avgscore")
    private int mAvgscore;
    @SerializedName("isOlGame")
    private boolean mIsOLGame;
    @SerializedName("testType")
    private String mTestType;
    @SerializedName("operate")
    private boolean mOperate;

    @SerializedName("language")
    private String mLanguage;
    @SerializedName("acId")
    private int mAcId;
    @SerializedName("acName")
    private String mAcName;

    @SerializedName("today_essays_count")
    private int mTodayEssaysCount;
    @SerializedName("today_comments_count")
    private int mTodayCommentsCount;
    @SerializedName("today_signins_count")
    private int mTodaySigninsCount;
    /**
     * This key string is also read verbatim in newInstanceConstructor, so the two must stay
     * identical.
     */
    @SerializedName("all_essasy_count")
    private int mAllEssaysCount;

    @SerializedName("support")
    private int mSupport;
    @SerializedName("hot")
    private int mHot;
    @SerializedName("likeAmount")
    private int mLikeAmount;
    @SerializedName("author")
    private String mAuthor;

    /**
     * When filled by newInstanceConstructor this holds text already formatted from a string
     * resource, not the raw number; getDownCount parses it as HTML.
     */
    @SerializedName("downCount")
    private String mDownCount;

    /**
     * Both the threshold and the divisor for the download count: counts above it are shown in
     * units of this value.
     */
    private static final int DOWNLOAD_COUNT_FORMAT = 10000;

    public int getAcId() {
        return mAcId;
    }

    public String getAcName() {
        return mAcName;
    }

    /**
     * A zero or negative stored count reads as 0. Today's comment and essay counts are clamped the
     * same way, but the sign-in count is returned as stored.
     */
    public int getAllEssaysCount() {
        return mAllEssaysCount > 0 ? mAllEssaysCount : 0;
    }

    public int getTodayCommentsCount() {
        return mTodayCommentsCount > 0 ? mTodayCommentsCount : 0;
    }

    public int getTodayEssaysCount() {
        return mTodayEssaysCount > 0 ? mTodayEssaysCount : 0;
    }

    public int getTodaySigninsCount() {
        return mTodaySigninsCount;
    }

    public String getTestType() {
        return mTestType;
    }

    public int getHot() {
        return mHot;
    }

    public int getAvgscore() {
        return mAvgscore;
    }

    public int getSupport() {
        return mSupport;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public int getLikeAmount() {
        return mLikeAmount;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isOperate() {
        return mOperate;
    }

    public boolean isOLGame() {
        return mIsOLGame;
    }

    public List<ListItem_Picture> getScreenshot() {
        return mScreenshots;
    }

    /**
     * A null score, as Gson leaves it when the key is absent, reads as "0"; newInstanceConstructor
     * already stores "0" in that case.
     */
    public String getScore() {
        return mScore == null ? "0" : mScore;
    }

    public String getMyScore() {
        return mMyScore == null ? "0" : mMyScore;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Parses the stored text as HTML on every call, so any markup in it becomes styling.
     */
    public Spanned getDownCount() {
        return Html.fromHtml(mDownCount);
    }


    /**
     * Returns null for a null input and this otherwise. All fields are read in order inside one
     * try block. Any Throwable stops the reading and is swallowed, so later fields keep their
     * previous values and initAppInfoStatus is skipped, but the partly filled object is still
     * returned.
     */
    @Override
    public DetailItem_App newInstanceConstructor(final JSONObject jObj, final Context context) {
        if (jObj == null)
            return null;

        try {

            // Download defaults to enabled when the key is missing, while the other boolean keys
            // here default to false.
            mIsDownload = JsonUtils.getBoolean(jObj, "download", true);
            mDownloadLabel = JsonUtils.getString(jObj, "buttonLabel", "");

            mAppId = JsonUtils.getInt(jObj, "appId", 0);
            mAppName = JsonUtils.getString(jObj, "name", "");
            mAppIcon = JsonUtils.getString(jObj, "icon", "");
            mPackageName = JsonUtils.getString(jObj, "packageName", "");
            mVersionCode = JsonUtils.getInt(jObj, "versionCode", (int) 0);
            mVersionName = JsonUtils.getString(jObj, "versionName", "");
            mOwkUrl = JsonUtils.getString(jObj, "owk", "");

            mLanguage = JsonUtils.getString(jObj, "language", "");
            mDescription = JsonUtils.getString(jObj, "description", "");
            mUpdateTime = JsonUtils.getString(jObj, "updateTime", "");

            mAcId = JsonUtils.getInt(jObj, "acId", 0);
            mAcName = JsonUtils.getString(jObj, "acName", "");

            // When the array is absent the screenshot list is left untouched, which is null on a
            // new object. Each entry is read as a string and turned into a ListItem_Picture by
            // ApiUrls.fromJson.
            JSONArray jArrayPicture = JsonUtils.getJSONArray(jObj, "screenshots", (JSONArray) null);
            if (jArrayPicture != null) {
                int jArrayPictureCount = jArrayPicture.length();
                mScreenshots = new ArrayList<ListItem_Picture>(jArrayPictureCount);
                for (int i = 0; i < jArrayPictureCount; i++) {
                    mScreenshots.add(ApiUrls.fromJson(jArrayPicture.getString(i), ListItem_Picture.class));
                }
            }

            mAuthor = JsonUtils.getString(jObj, "author", "");
            mApkSizeStr = JsonUtils.getString(jObj, "apkSize", "");
            mApkFileSizeLong = JsonUtils.getLong(jObj, "apkFileSize", (long) 0);
            mApkMd5 = JsonUtils.getString(jObj, "apkMd5", "");

            mAvgscore = JsonUtils.getInt(jObj, "avgscore", 0);
            mSupport = JsonUtils.getInt(jObj, "support", 0);
            mHot = JsonUtils.getInt(jObj, "hot", 0);
            mLikeAmount = JsonUtils.getInt(jObj, "likeAmount", 0);
            mIsOLGame = JsonUtils.getBoolean(jObj, "isOlGame", false);
            mTestType = JsonUtils.getString(jObj, "testType", "");
            mOperate = JsonUtils.getBoolean(jObj, "operate", false);

            mTodayEssaysCount = JsonUtils.getInt(jObj, "today_essays_count", 0);
            mTodayCommentsCount = JsonUtils.getInt(jObj, "today_comments_count", 0);
            mTodaySigninsCount = JsonUtils.getInt(jObj, "today_signins_count", 0);
            mAllEssaysCount = JsonUtils.getInt(jObj, "all_essasy_count", 0);

            // Scores are kept as strings and default to "0", matching the fallback in the getters.
            mScore = JsonUtils.getString(jObj, "global_score", "0");
            mMyScore = JsonUtils.getString(jObj, "my_score", "0");

            // Example: 25000 is above the threshold, so 2.5f goes to the above-10000 pattern.
            // Exactly 10000 still uses the below pattern with the raw int. A null context throws
            // here; the catch swallows it before mDownCount and the app status are set.
            int downCount = JsonUtils.getInt(jObj, "downCount", 0);
            String downCountStr;
            if (downCount > DOWNLOAD_COUNT_FORMAT) {
                downCountStr = context.getString(R.string.pattern_downcount_above_10000, (float) downCount / DOWNLOAD_COUNT_FORMAT);
            } else
                downCountStr = context.getString(R.string.pattern_downcount_below_10000, downCount);
            mDownCount = downCountStr;

            // Runs only after every field above has been read, using the same context.
            initAppInfoStatus(context);
        } catch (Throwable e) {
        }

        return this;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getScreenshot.
     */
    public void setScreenshot(List<ListItem_Picture> screenshot) {
        this.mScreenshots = screenshot;
    }

    public void setScore(String score) {
        this.mScore = score;
    }

    public void setMyScore(String myScore) {
        this.mMyScore = myScore;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    public void setAvgscore(int mAvgscore) {
        this.mAvgscore = mAvgscore;
    }

    public void setOLGame(boolean isOLGame) {
        this.mIsOLGame = isOLGame;
    }

    public void setTestType(String testType) {
        this.mTestType = testType;
    }

    public void setOperate(boolean operate) {
        this.mOperate = operate;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public void setAcId(int acId) {
        this.mAcId = acId;
    }

    public void setAcName(String acName) {
        this.mAcName = acName;
    }

    public void setTodayEssaysCount(int todayEssaysCount) {
        this.mTodayEssaysCount = todayEssaysCount;
    }

    public void setTodayCommentsCount(int todayCommentsCount) {
        this.mTodayCommentsCount = todayCommentsCount;
    }

    public void setTodaySigninsCount(int todaySigninsCount) {
        this.mTodaySigninsCount = todaySigninsCount;
    }

    public void setAllEssaysCount(int allEssaysCount) {
        this.mAllEssaysCount = allEssaysCount;
    }

    public void setSupport(int support) {
        this.mSupport = support;
    }

    public void setHot(int hot) {
        this.mHot = hot;
    }

    public void setLikeAmount(int likeAmount) {
        this.mLikeAmount = likeAmount;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    /**
     * Expects display text, because getDownCount parses whatever is stored here as HTML.
     */
    public void setDownCount(String downCount) {
        this.mDownCount = downCount;
    }
}
