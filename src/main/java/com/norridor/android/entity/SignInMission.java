/*
 * Holds sign-in mission data read by Gson: reward rows, a reward amount, description, button label
 * and status code, title and hint. Every field has a getter and a setter. It is Serializable, and
 * its row type DataRewardTableItem is too, so the whole object can be serialized. Int fields stay
 * 0 when their key is missing from the JSON.
 */
package com.norridor.android.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SignInMission implements Serializable {

    @SerializedName("rewardTable")
    private List<DataRewardTableItem> mSignRewardList;

    @SerializedName("rewardMili")
    private int mRewardMili;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("buttonLabel")
    private String mButtonLabel;

    /**
     * A raw int from "buttonStatus"; this class gives its values no names.
     */
    @SerializedName("buttonStatus")
    private int mButtonStatus;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("hint")
    private String mHint;


    public String getButtonLabel() {
        return mButtonLabel;
    }

    public int getButtonStatus() {
        return mButtonStatus;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<DataRewardTableItem> getSignRewardList() {
        return mSignRewardList;
    }

    public int getRewardMili() {
        return mRewardMili;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getHint() {
        return mHint;
    }

    public void setHint(String hint) {
        mHint = hint;
    }

    public void setButtonLabel(String buttonLabel) {
        mButtonLabel = buttonLabel;
    }

    public void setButtonStatus(int buttonStatus) {
        mButtonStatus = buttonStatus;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setSignRewardList(List<DataRewardTableItem> signRewardList) {
        mSignRewardList = signRewardList;
    }

    public void setRewardMili(int rewardMili) {
        mRewardMili = rewardMili;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        return "SignInMission{" +
                "mRewardMili=" + mRewardMili +
                ", mTitle='" + mTitle + '\'' +
                ", mButtonLabel='" + mButtonLabel + '\'' +
                ", mButtonStatus=" + mButtonStatus +
                ", mDescription='" + mDescription + '\'' +
                '}';
    }
}
