/*
 * Holds one coupon-earning mission from JSON, including the coupon type id it carries and a
 * sign-in count limit; being Serializable, it can be passed whole in a Bundle.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListItem_CouponMission implements Serializable {
    /**
     * These status codes differ from ListItemMission: here 1 is STATUS_GET_ENABLE rather than a
     * finished state, and 0 is also what an absent status key leaves.
     */
    public static final int STATUS_UNFINISHED = 0;
    public static final int STATUS_GET_ENABLE = 1;
    public static final int STATUS_GET_ALREADY = 2;
    public static final int STATUS_INVILADE = 3;
    @SerializedName("buttonLabel")
    private String mButtonLabel;
    /**
     * A numeric id only; nothing here links it to the string type codes of ListItemCoupon.
     */
    @SerializedName("couponTypeId")
    private int mCouponTypeId;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("missionType")
    private int mMissionType;
    /**
     * Read from signinCountLimit and stored as given, with 0 when the key is absent.
     */
    @SerializedName("signinCountLimit")
    private int mSigninCountLimit;
    @SerializedName("status")
    private int mStatus;
    @SerializedName("title")
    private String mTitle;

    public String getButtonLabel() {
        return mButtonLabel;
    }

    public int getCouponTypeId() {
        return mCouponTypeId;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getMissionType() {
        return mMissionType;
    }

    public int getSigninCountLimit() {
        return mSigninCountLimit;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setButtonLabel(String buttonLabel) {
        mButtonLabel = buttonLabel;
    }

    public void setCouponTypeId(int couponTypeId) {
        mCouponTypeId = couponTypeId;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setMissionType(int missionType) {
        mMissionType = missionType;
    }

    public void setSigninCountLimit(int signinCountLimit) {
        mSigninCountLimit = signinCountLimit;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
