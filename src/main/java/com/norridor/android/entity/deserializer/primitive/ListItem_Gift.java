/*
 * Parses one gift-pack list entry from a JSONObject into this object, filling its own gift fields
 * and the app fields inherited from SimpleAppInfo, then exposes them through plain getters and
 * setters. newInstanceConstructor writes into the receiving instance and returns it, so a caller
 * creates an instance first and then calls it once per JSON object. The three text lines arrive as
 * HTML and are kept only as transient Spanned values, so they must be set again after Java
 * deserialization. The button state comes from buttonType, the status code from status, and the
 * article link and title reuse mUrl and the gift name.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.IArticleGetter;
import com.norridor.android.entity.SimpleAppInfo;

import java.io.Serializable;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

/**
 * 礼包类
 */
public class ListItem_Gift extends SimpleAppInfo<ListItem_Gift> implements IArticleGetter, Serializable {


    /**
     * Only this buttonType value enables the button; any other number, including TYPE_DISABLED,
     * leaves mBtnEnabled false.
     */
    static final int TYPE_ENABLED = 0x1;
    static final int TYPE_DISABLED = 0x4;

    @SerializedName("restPercentage")
    protected int mGiftPercentage;//礼包比例
    @SerializedName("recommend")
    protected boolean mIsRecommend;
    @SerializedName("name")
    protected String mGiftName;
    @SerializedName("label")
    protected String mBtnText = "猛击抢号";
    @SerializedName("time")
    protected long mTime;
    /**
     * Has no SerializedName; newInstanceConstructor derives it from buttonType, and otherwise only
     * the setter changes it.
     */
    protected boolean mBtnEnabled;
    @SerializedName("id")
    protected int mId;
    @SerializedName("url")
    protected String mUrl;
    /**
     * Transient, so Java serialization skips these three and a deserialized copy holds null until
     * they are set again.
     */
    protected transient Spanned mSpannedFirstLine;
    protected transient Spanned mSpannedSecondLine;
    protected transient Spanned mSpannedthirdline;
    @SerializedName("taken")
    protected int mTaken;
    /**
     * Compared against the STATUS_ constants; newInstanceConstructor stores -1 when the key is
     * absent, which matches none of them.
     */
    @SerializedName("status")
    protected int mGiftStatus;
    @SerializedName("description")
    protected String mDescription;


    public int getId() {
        return mId;
    }


    @Override
    public ListItem_Gift newInstanceConstructor(JSONObject rootObj, Context context) {
        // A null root returns null instead of this, the only case where the caller gets no
        // instance back.
        if (rootObj == null) return null;

        // a parse failure still returns this partially filled instance
        ListItem_Gift _04_CategoryItem = this;
        try {
            // Inherited download flag and label, falling back to downloadable with an empty label.
            super.mIsDownload = JsonUtils.getValue(rootObj, "download", true);
            super.mDownloadLabel = JsonUtils.getValue(rootObj, "buttonLabel", "");
            mGiftPercentage = JsonUtils.getValue(rootObj, "restPercentage", 0);
            mIsRecommend = JsonUtils.getValue(rootObj, "recommend", false);
            mGiftName = JsonUtils.getValue(rootObj, "name", "");
            mBtnText = JsonUtils.getValue(rootObj, "label", "猛击抢号");
            mTime = JsonUtils.getValue(rootObj, "time", 0L);
            String content_1 = JsonUtils.getValue(rootObj, "first", "");
            String content_2 = JsonUtils.getValue(rootObj, "second", "");
            String content_3 = JsonUtils.getValue(rootObj, "third", "");
            mId = JsonUtils.getValue(rootObj, "id", 0);
            mAppIcon = JsonUtils.getValue(rootObj, "icon", "");
            mUrl = JsonUtils.getValue(rootObj, "url", "");
            // Each line is converted from HTML once at parse time; the getters hand back the
            // stored Spanned without converting again.
            mSpannedFirstLine = Html.fromHtml(content_1);
            mSpannedSecondLine = Html.fromHtml(content_2);
            mSpannedthirdline = Html.fromHtml(content_3);
            // A missing buttonType falls back to 1, which equals TYPE_ENABLED: an absent key gives
            // true, buttonType 4 gives false.
            mBtnEnabled = JsonUtils.getValue(rootObj, "buttonType", 1) == TYPE_ENABLED;
            mAppId = JsonUtils.getValue(rootObj, "appId", 0);
            mAppName = JsonUtils.getValue(rootObj, "appName", "");
            // Relies on mGiftName being read above; for example appName "" with name "X" sets
            // mAppName to "X".
            if (TextUtils.isEmpty(mAppName)) mAppName = mGiftName;
            mApkSizeStr = JsonUtils.getValue(rootObj, "apkSize", "");
            mApkFileSizeLong = JsonUtils.getValue(rootObj, "apkFileSize", 0L);
            mPackageName = JsonUtils.getValue(rootObj, "packageName", "");
            mVersionName = JsonUtils.getValue(rootObj, "versionName", "");
            mVersionCode = JsonUtils.getValue(rootObj, "versionCode", 0);
            mOwkUrl = JsonUtils.getValue(rootObj, "owk", "");
            mApkMd5 = JsonUtils.getValue(rootObj, "apkMd5", "");
            mGiftStatus = JsonUtils.getValue(rootObj, "status", -1);
            mDescription = JsonUtils.getValue(rootObj, "description", "");
            mTaken = JsonUtils.getValue(rootObj, "taken", 0);
            // Called last, after every inherited app field has been assigned from the JSON, so
            // whatever it reads of them holds the parsed values.
            initAppInfoStatus(context);
        } catch (Throwable e) {
        }
        return _04_CategoryItem;
    }


    public String getUrl() {
        return mUrl;
    }

    public Spanned getSpannedFirstLine() {
        return mSpannedFirstLine;
    }

    public Spanned getSpannedSecondLine() {
        return mSpannedSecondLine;
    }

    public Spanned getSpannedthirdline() {
        return mSpannedthirdline;
    }


    public String getDescription() {
        return mDescription;
    }

    public boolean isRecommend() {
        return mIsRecommend;
    }

    /**
     * 礼包的比例
     */
    public int getGiftPercentage() {
        return mGiftPercentage;
    }


    public String getBtnText() {
        return mBtnText;
    }

    public long getTime() {
        return mTime;
    }

    public boolean isBtnEnabled() {
        return mBtnEnabled;
    }


    public String getName() {
        return mGiftName;
    }


    public int getTaken() {
        return mTaken;
    }

    public int getGiftStatus() {
        return mGiftStatus;
    }
    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setName(String mGiftName) {
        this.mGiftName = mGiftName;
    }

    public void setBtnEnabled(boolean mBtnEnabled) {
        this.mBtnEnabled = mBtnEnabled;
    }

    public void setBtnText(String mBtnText) {
        this.mBtnText = mBtnText;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setGiftPercentage(int mGiftPercentage) {
        this.mGiftPercentage = mGiftPercentage;
    }

    public void setGiftStatus(int mGiftStatus) {
        this.mGiftStatus = mGiftStatus;
    }

    public void setRecommend(boolean mIsRecommend) {
        this.mIsRecommend = mIsRecommend;
    }

    /**
     * Status codes matched against mGiftStatus; they are separate from the TYPE_ button codes,
     * which are read from buttonType instead.
     */
    public static final int STATUS_PREVIEW = 0x2;
    public static final int STATUS_OUT = 0x3;

    /**
     * IArticleGetter view of the gift: the link is mUrl and the title is the gift name, not
     * mAppName.
     */
    @Override
    public String getArticleUrl() {
        return mUrl;
    }

    @Override
    public String getArticleTitle() {
        return mGiftName;
    }

    public void setSpannedFirstLine(Spanned mSpannedFirstLine) {
        this.mSpannedFirstLine = mSpannedFirstLine;
    }

    public void setSpannedSecondLine(Spanned mSpannedSecondLine) {
        this.mSpannedSecondLine = mSpannedSecondLine;
    }

    public void setSpannedthirdline(Spanned mSpannedthirdline) {
        this.mSpannedthirdline = mSpannedthirdline;
    }

    public void setTaken(int mTaken) {
        this.mTaken = mTaken;
    }

    public void setTime(long mTime) {
        this.mTime = mTime;
    }

    public static final int STATUS_PANNING = 0x05;//平移中
}
