/*
 * One essay tag read from the snake_case keys app_id, essay_count, id, label_id and tag_name. It
 * is Serializable for Java object serialization.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EssayTagData implements Serializable {
    @SerializedName("app_id")
    private int mAppId;

    @SerializedName("essay_count")
    private int mEssayCount;

    /**
     * id and label_id are separate ints. getId returns the "id" value and getLabelId returns the
     * "label_id" value, and mixing them up still compiles.
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("label_id")
    private int mLabelId;

    @SerializedName("tag_name")
    private String mTagName;

    public int getAppId() {
        return mAppId;
    }

    public int getEssayCount() {
        return mEssayCount;
    }

    public int getId() {
        return mId;
    }

    public int getLabelId() {
        return mLabelId;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setEssayCount(int essayCount) {
        mEssayCount = essayCount;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setLabelId(int labelId) {
        mLabelId = labelId;
    }

    public void setTagName(String tagName) {
        mTagName = tagName;
    }
}
