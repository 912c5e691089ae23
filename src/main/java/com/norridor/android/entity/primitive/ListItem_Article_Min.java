/*
 * Represents a short article link and exposes it through IArticleGetter. It builds a display title
 * from the label and the title and hands out the essay address. The other getters return the raw
 * ids and addresses unchanged.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.IArticleGetter;

import java.io.Serializable;

public class ListItem_Article_Min implements IArticleGetter, Serializable {

    @SerializedName("essayId")
    private int mEssayId;

    @SerializedName("essayUrl")
    private String mEssayUrl;

    @SerializedName("id")
    private int mId;

    @SerializedName("label")
    private String mLabel;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("url")
    private String mUrl;

    @Override
    public String getArticleTitle() {
        // Puts the label in 【】 brackets ahead of the title: label "Guide" and title "Boss tips"
        // give "【Guide】Boss tips". A null label prints as "null".
        return String.format("【%s】%s", mLabel, mTitle);
    }

    @Override
    public String getArticleUrl() {
        // Returns the "essayUrl" value, not the value under the "url" key.
        return mEssayUrl;
    }

    public int getEssayId() {
        return mEssayId;
    }

    public String getEssayUrl() {
        return mEssayUrl;
    }

    public int getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setEssayId(int essayId) {
        mEssayId = essayId;
    }

    public void setEssayUrl(String essayUrl) {
        mEssayUrl = essayUrl;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

}
