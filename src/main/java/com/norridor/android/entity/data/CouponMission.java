/*
 * Holds the coupon task response: the header texts, a button label and its numeric status, a toast
 * message and the list of task items. The STATUS_* constants name the values the button status
 * takes, so UI code can compare getButtonStatus against them instead of bare numbers. All fields
 * map to JSON keys through @SerializedName, and the class is Serializable, so it can be passed
 * between components.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 代金券任务接口返回数据实体类
 */
public class CouponMission implements Serializable {
    /**
     * The values 0 to 3 are the buttonStatus codes; a missing key leaves the field at 0, which
     * reads as STATUS_UNFINISHED.
     */
    public static final int STATUS_UNFINISHED = 0;//未完成
    public static final int STATUS_GET_ENABLE = 1;//可领取
    public static final int STATUS_GET_ALREADY = 2;//已领取
    public static final int STATUS_INVILADE = 3;//已作废
    @SerializedName("yellowTitle")
    private String mYellowTitle;//代金券数目
    @SerializedName("title")
    private String mTitle;//主标题
    @SerializedName("hint")
    private String mHint;//副标题
    @SerializedName("buttonLabel")
    private String mButtonLabel;//按钮的文字
    /**
     * Compare against the STATUS_* constants above; the setter accepts any int without checking
     * its range.
     */
    @SerializedName("buttonStatus")
    private int mButtonStatus;//按钮的状态,3为作废
    @SerializedName("blueHint")
    private String mBlueHint;//蓝色文字
    @SerializedName("description")
    private String mDescription;//toast内容
    /**
     * Null when the key is absent, so callers must check before iterating.
     */
    @SerializedName("couponMissionList")
    private List<ListItem_CouponMission> mCouponMissionList;//任务列表


    public String getBlueHint() {
        return mBlueHint;
    }

    public String getButtonLabel() {
        return mButtonLabel;
    }

    public int getButtonStatus() {
        return mButtonStatus;
    }

    public List<ListItem_CouponMission> getCouponMissionList() {
        return mCouponMissionList;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getHint() {
        return mHint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getYellowTitle() {
        return mYellowTitle;
    }

    public void setBlueHint(String blueHint) {
        mBlueHint = blueHint;
    }

    public void setButtonLabel(String buttonLabel) {
        mButtonLabel = buttonLabel;
    }

    public void setButtonStatus(int buttonStatus) {
        mButtonStatus = buttonStatus;
    }

    public void setCouponMissionList(List<ListItem_CouponMission> couponMissionList) {
        mCouponMissionList = couponMissionList;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setHint(String hint) {
        mHint = hint;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setYellowTitle(String yellowTitle) {
        mYellowTitle = yellowTitle;
    }


}
