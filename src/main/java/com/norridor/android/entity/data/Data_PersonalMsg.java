/*
 * One personal message read by Gson, with content, id, status and a time value. Only getTime
 * changes the value it returns; every other accessor reads or writes its field directly.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

public class Data_PersonalMsg {
    @SerializedName("content")
    private String mContent;

    @SerializedName("id")
    private int mId;

    @SerializedName("status")
    private int mStatus;

    /**
     * The stored value is kept as received. getTime returns it times 1000, so 1500 comes back as
     * 1500000, but setTime stores its argument unscaled. Calling set and then get therefore does
     * not return the same number.
     */
    @SerializedName("time")
    private long mTime;

    public String getContent() {
        return mContent;
    }

    public int getId() {
        return mId;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getTime() {
        return mTime * 1000;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setTime(long time) {
        mTime = time;
    }
}
