/*
 * Holds one int reward amount read by Gson from "rewardMili". If the key is absent it stays 0.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

public class DataSignReward {
    @SerializedName("rewardMili")
    private int mSignRewardMili;

    public int getSignRewardMili() {
        return mSignRewardMili;
    }

    public void setSignRewardMili(int signRewardMili) {
        mSignRewardMili = signRewardMili;
    }
}
