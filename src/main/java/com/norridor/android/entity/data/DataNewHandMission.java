/*
 * Carries two values read by Gson: a boolean for whether a mobile number is bound, and an int read
 * from "hasPassRookie".
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

public class DataNewHandMission {
    @SerializedName("hasBindMobile")
    private boolean mHasBindMobile;
    @SerializedName("hasPassRookie")
    private int mHasPassRookie;

    public int getHasPassRookie() {
        return mHasPassRookie;
    }

    public boolean isHasBindMobile() {
        return mHasBindMobile;
    }

    public void setHasBindMobile(boolean hasBindMobile) {
        mHasBindMobile = hasBindMobile;
    }

    public void setHasPassRookie(int hasPassRookie) {
        mHasPassRookie = hasPassRookie;
    }

    @Override
    public String toString() {
        // Debug text only. With both values set it includes, for example, mHasBindMobile=true and
        // mHasPassRookie=1.
        return "DataNewHandMission{" +
                ", mHasBindMobile=" + mHasBindMobile +
                ", mHasPassRookie=" + mHasPassRookie +
                '}';
    }
}
