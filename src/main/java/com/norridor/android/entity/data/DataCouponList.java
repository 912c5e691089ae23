/*
 * Wraps the coupon list response: the coupon collections under "coupon_list" and the rule page
 * address under "ruleUrl".
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.CouponLists;

/**
 * 代金券列表数据
 */
public class DataCouponList {
    /**
     * Package-private, unlike the other fields, so classes in this package can read or write it
     * without the accessors.
     */
    @SerializedName("coupon_list")
    CouponLists mCouponLists;
    @SerializedName("ruleUrl")
    private String mRuleUrl;

    public CouponLists getCouponLists() {
        return mCouponLists;
    }

    public String getRuleUrl() {
        return mRuleUrl;
    }


    public void setCouponLists(CouponLists couponLists) {
        mCouponLists = couponLists;
    }

    public void setRuleUrl(String ruleUrl) {
        mRuleUrl = ruleUrl;
    }
}
