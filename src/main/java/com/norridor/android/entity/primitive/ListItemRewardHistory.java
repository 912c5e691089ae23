/*
 * Records one reward entry: an amount, a title and a long time, each read from a Gson key.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListItemRewardHistory implements Serializable {

    /**
     * Gson fills these from "rewardMili", "title" and "accomplishTime", while the getters use the
     * names count, name and time.
     */
    @SerializedName("rewardMili")
    private int mCount;

    @SerializedName("title")
    private String mName;

    @SerializedName("accomplishTime")
    private long mTime;

    public int getCount() {
        return mCount;
    }

    public String getName() {
        return mName;
    }

    public long getTime() {
        return mTime;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setTime(long time) {
        mTime = time;
    }
}
