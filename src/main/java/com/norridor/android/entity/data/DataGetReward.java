/*
 * Holds the reply to a reward claim: a single int read from "rewardMili", which is 0 if the key is
 * missing.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

/**
 * 领取奖励返回的实体类
 */
public class DataGetReward {

    @SerializedName("rewardMili")
    private int mRewardMili;

    public int getRewardMili() {
        return mRewardMili;
    }

    public void setRewardMili(int rewardMili) {
        mRewardMili = rewardMili;
    }
}
