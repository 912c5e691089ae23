/*
 * Holds one personal-message list entry that Gson fills from JSON through the @SerializedName keys
 * on its fields. mFullContent has no annotation, so Gson matches it by its own field name. getTime
 * scales the stored time, while setTime stores its argument unchanged.
 */
package com.norridor.android.entity.deserializer.primitive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 消息列表项
 */
public class ListItem_PersonalMsg implements Serializable {

    @SerializedName("id")
    private int mId;

    @SerializedName("status")
    private int mStatus;

    @SerializedName("time")
    private long mTime;

    @SerializedName("content")
    private String mContent;

    @SerializedName("type")
    private int mType;

    private String mFullContent;

    public String getContent() {
        return mContent;
    }

    public String getFullContent() {
        return mFullContent;
    }

    public int getId() {
        return mId;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Returns mTime times 1000 without changing the field, so a stored 60 reads as 60000; passing
     * this result to setTime would scale the value a second time.
     */
    public long getTime() {
        return mTime * 1000;
    }

    public int getType() {
        return mType;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public void setFullContent(String mFullContent) {
        this.mFullContent = mFullContent;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public void setTime(long mTime) {
        this.mTime = mTime;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    /**
     * Only content and status appear in the output; id, time, type and full content are left out.
     */
    @Override
    public String toString() {
        return "ListItem_PersonalMsg{" +
                "mContent='" + mContent + '\'' +
                ", mStatus=" + mStatus +
                '}';
    }
}
