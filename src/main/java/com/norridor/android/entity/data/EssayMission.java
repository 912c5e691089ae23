/*
 * One mission entry read by Gson: an availability flag, button label and button status,
 * description, hint, mission type, reward amount, status and title. Each accessor just reads or
 * writes one field.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

public class EssayMission {
    /**
     * The boolean uses an is-prefixed getter. Gson binds through the field annotation, not the
     * accessor name, so renaming the getter does not change the JSON mapping.
     */
    @SerializedName("available")
    private boolean mAvailable;
    @SerializedName("buttonLabel")
    private String mButtonLabel;
    /**
     * buttonStatus and status are separate ints from separate keys. Their values are not
     * interpreted here, so callers must read the one they mean.
     */
    @SerializedName("buttonStatus")
    private int mButtonStatus;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("hint")
    private String mHint;
    @SerializedName("missionType")
    private int mMissionType;
    /**
     * If "rewardMili" is missing, the reward stays 0, so a zero here can mean either an explicit 0
     * or an absent key.
     */
    @SerializedName("rewardMili")
    private int mRewardMili;
    @SerializedName("status")
    private int mStatus;
    @SerializedName("title")
    private String mTitle;


    public String getButtonLabel() {
        return mButtonLabel;
    }

    public int getButtonStatus() {
        return mButtonStatus;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getHint() {
        return mHint;
    }

    public int getMissionType() {
        return mMissionType;
    }

    public int getRewardMili() {
        return mRewardMili;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public void setAvailable(boolean available) {
        mAvailable = available;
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

    public void setHint(String hint) {
        mHint = hint;
    }

    public void setMissionType(int missionType) {
        mMissionType = missionType;
    }

    public void setRewardMili(int rewardMili) {
        mRewardMili = rewardMili;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

}
