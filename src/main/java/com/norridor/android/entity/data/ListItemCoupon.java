/*
 * Describes one coupon from the server and can travel between Android components as a Parcelable.
 * Gson fills the fields from JSON keys. The Parcel constructor and writeToParcel copy the same
 * seven fields in the same order, so a parcel written by one can be read back by the other.
 */
package com.norridor.android.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ListItemCoupon implements Parcelable{

    /**
     * 1、优惠券
     * 2、通用代金券
     * 3、首充券
     */

    public static final String TYPE_COUPON = "1";
    public static final String TYPE_VOUCHERS = "2";
    public static final String TYPE_COUPON_FIRST_CHARGE = "3";

    /**
     * Values of use_status, read through getUserStatus.
     */
    public static final int STATUS_UNUSE = 1;
    public static final int STATUS_USED = 2;
    public static final int STATUS_EXPIRED = 3;

    /**
     * Lets Android rebuild coupons from a Parcel, either one at a time or as a sized array whose
     * slots start null.
     */
    public static final Creator<ListItemCoupon> CREATOR = new Creator<ListItemCoupon>() {
        @Override
        public ListItemCoupon createFromParcel(Parcel in) {
            return new ListItemCoupon(in);
        }

        @Override
        public ListItemCoupon[] newArray(int size) {
            return new ListItemCoupon[size];
        }
    };

    @SerializedName("balance")
    private String mBalance;
    @SerializedName("coupon_id")
    private String mCouponId;
    @SerializedName("name")
    private String mName;
    @SerializedName("threshold")
    private String mThreshold;
    @SerializedName("time")
    private String mTime;
    @SerializedName("type")
    private String mType;
    @SerializedName("use_status")
    private int mUserStatus;

    /**
     * Used by Gson and by callers that fill the coupon through the setters.
     */
    public ListItemCoupon(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: six strings, then the
     * status int. A new field must go at the same position in both methods, or later values shift
     * into the wrong fields.
     */
    protected ListItemCoupon(Parcel in) {
        mBalance = in.readString();
        mCouponId = in.readString();
        mName = in.readString();
        mThreshold = in.readString();
        mTime = in.readString();
        mType = in.readString();
        mUserStatus = in.readInt();
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getBalance() {
        return mBalance;
    }

    public String getCouponId() {
        return mCouponId;
    }

    public String getName() {
        return mName;
    }

    public String getThreshold() {
        return mThreshold;
    }

    public String getTime() {
        return mTime;
    }

    public String getType() {
        return mType;
    }

    public int getUserStatus() {
        return mUserStatus;
    }

    public void setBalance(String balance) {
        mBalance = balance;
    }

    public void setCouponId(String couponId) {
        mCouponId = couponId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setThreshold(String threshold) {
        mThreshold = threshold;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setUserStatus(int userStatus) {
        mUserStatus = userStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBalance);
        dest.writeString(mCouponId);
        dest.writeString(mName);
        dest.writeString(mThreshold);
        dest.writeString(mTime);
        dest.writeString(mType);
        dest.writeInt(mUserStatus);
    }
}
