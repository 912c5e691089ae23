/*
 * Holds a subject header's title, author, creation time and body. The body is kept both as HTML
 * text and as a cached Spanned. newInstanceConstructor fills all four from JSON, and getContent
 * rebuilds the Spanned from the HTML whenever the cache is empty.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class Header_Subject implements Serializable {

    private String mTitle;
    /**
     * Left out of Java serialization. After deserialization it is null, and getContent rebuilds it
     * from mContentHtml.
     */
    private transient Spanned mContent;
    private String mContentHtml;
    private String mAuthor;
    private String mCreateTime;

    public String getTitle() {
        return mTitle;
    }

    public Spanned getContent() {
        if (mContent == null && mContentHtml != null)
            mContent = Html.fromHtml(mContentHtml);
        return mContent;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public Header_Subject newInstanceConstructor(JSONObject jObj, Context context) {
        // A null input leaves the object unchanged and returns it, not null.
        if (jObj == null)
            return this;

        try {
            mTitle = JsonUtils.getString(jObj, "title", "");
            // HTML is parsed here, and missing content yields an empty Spanned.
            mContentHtml = JsonUtils.getString(jObj, "content", "");
            mContent = Html.fromHtml(mContentHtml);
            mAuthor = JsonUtils.getString(jObj, "author", "");
            mCreateTime = JsonUtils.getString(jObj, "createTime", "");
        } catch (Throwable e) {
        }

        return this;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setContent(Spanned content) {
        this.mContent = content;
        // Keeps the HTML copy in step so the content survives serialization; null content clears
        // both.
        this.mContentHtml = content == null ? null : Html.toHtml(content);
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

}
