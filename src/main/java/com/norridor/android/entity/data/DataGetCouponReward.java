/*
 * Holds the reply after a coupon is claimed: the coupon amount and its threshold, both ints, left
 * at 0 when absent.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

/**
 * 领取代金券成功后的返回数据
 */
public class DataGetCouponReward {
    @SerializedName("couponMoney")
    private int mCouponMoney;
    @SerializedName("threshold")
    private int mThreshold;

    public int getCouponMoney() {
        return mCouponMoney;
    }

    public int getThreshold() {
        return mThreshold;
    }

    public void setCouponMoney(int couponMoney) {
        mCouponMoney = couponMoney;
    }

    public void setThreshold(int threshold) {
        mThreshold = threshold;
    }

}
