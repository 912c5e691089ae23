/*
 * Holds three coupon lists that Gson maps from the JSON keys "1", "2" and "3" into the all, used
 * and expired lists. A key missing from the JSON leaves its list null, so callers must check for
 * null. Getters return the held list itself, so any change a caller makes is seen through this
 * object.
 */
package com.norridor.android.entity;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.data.ListItemCoupon;

import java.util.ArrayList;

public class CouponLists {
    @SerializedName("1")
    private ArrayList<ListItemCoupon> mCouponListAll;

    @SerializedName("2")
    private ArrayList<ListItemCoupon> mCouponListUsed;

    @SerializedName("3")
    private ArrayList<ListItemCoupon> mCouponListExpired;

    public CouponLists() {
    }

    public ArrayList<ListItemCoupon> getCouponListAll() {
        return mCouponListAll;
    }

    public ArrayList<ListItemCoupon> getCouponListExpired() {
        return mCouponListExpired;
    }

    public ArrayList<ListItemCoupon> getCouponListUsed() {
        return mCouponListUsed;
    }

    public void setCouponListAll(ArrayList<ListItemCoupon> couponListAll) {
        mCouponListAll = couponListAll;
    }

    public void setCouponListExpired(ArrayList<ListItemCoupon> couponListExpired) {
        mCouponListExpired = couponListExpired;
    }

    public void setCouponListUsed(ArrayList<ListItemCoupon> couponListUsed) {
        mCouponListUsed = couponListUsed;
    }
}
