/*
 * Holds one article entry: icon, title, content, link URLs, essay id and creation time, plus a
 * display string built from that time. newInstanceConstructor reads the fields from an org.json
 * object with empty or zero defaults. It converts the time to milliseconds and formats it once, so
 * the display string matches the time as parsed.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.j.date.DateFormatUtils;

import java.io.Serializable;
import java.util.Date;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class ListItem_Article_Detail implements Serializable {

    @SerializedName("icon")
    private String mIcon;
    @SerializedName("content")
    private String mContent;

    @SerializedName("createTime")
    private long mCreateTime;
    private String mCreateTimeStr;
    @SerializedName("essayId")
    private int mEssayId;
    @SerializedName("essayUrl")
    private String mEssayUrl;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("url")
    private String mUrl;

    public int getEssayId() {
        return mEssayId;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public String getCreateTimeStr() {
        return mCreateTimeStr;
    }

    public String getEssayUrl() {
        return mEssayUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getIcon() {
        return mIcon;
    }

    public ListItem_Article_Detail newInstanceConstructor(JSONObject jObj, Context context) {
        // Returns null on null input and this otherwise. A failure at any step is swallowed, and
        // the fields after it keep their previous values.
        if (jObj == null)
            return null;

        try {
            mIcon = JsonUtils.getString(jObj, "icon", "");
            mTitle = JsonUtils.getString(jObj, "title", "");
            mContent = JsonUtils.getString(jObj, "content", "");
            mUrl = JsonUtils.getString(jObj, "url", "");
            // seconds to milliseconds
            mCreateTime = JsonUtils.getLong(jObj, "createTime", (long) 0) * 1000;

            // mCreateTime already holds milliseconds here: a createTime of 90 became 90000, and a
            // missing key gives 0, the epoch instant. The display text is a fixed prefix followed
            // by DateFormatUtils' rendering of that instant; if formatting throws, essayId and
            // essayUrl are not read.
            mCreateTimeStr = String.format("\u53d1\u5e03\u4e8e: %s",
                    DateFormatUtils.formatDateTime(new Date(mCreateTime)));

            mEssayId = JsonUtils.getInt(jObj, "essayId", 0);
            mEssayUrl = JsonUtils.getString(jObj, "essayUrl", "");
        } catch (Throwable e) {
        }

        return this;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.mCreateTimeStr = createTimeStr;
    }

    public void setEssayId(int essayId) {
        this.mEssayId = essayId;
    }

    public void setEssayUrl(String essayUrl) {
        this.mEssayUrl = essayUrl;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

}
