/*
 * Represents one mission row from the mission JSON; being Serializable, it can be put whole into
 * an Intent or Bundle.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListItemMission implements Serializable {
    /**
     * Values for status. When the key is missing, Gson leaves the int at 0, which reads as
     * STATUS_UNFINISHED.
     */
    public static final int STATUS_UNFINISHED = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_GET_ALREADY = 2;
    public static final int STATUS_INVILADE = 3;
    
    /**
     * Values for missionType. A missing key likewise yields 0, which matches TYPE_NEW_HAND rather
     * than an unknown type.
     */
    public static final int TYPE_SHARE_JALLAREL = -2;
    public static final int TYPE_NEW_HAND = 0;
    public static final int TYPE_PLAY_GAME = 1;
    public static final int TYPE_COMMENT_MISSION = 2;
    public static final int TYPE_PIC_MISSION = 3;
    
    public static final int TYPE_PLAY_RECOMMENDED_GAME = 4;
    /**
     * The button label, description and hint come straight from the server and are null when their
     * keys are absent.
     */
    @SerializedName("buttonLabel")
    private String mButtonLabel;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("hint")
    private String mHint;
    @SerializedName("missionType")
    private int mMissionType;
    @SerializedName("rewardMili")
    private int mRewardMili;
    /**
     * Compared against the STATUS_ constants above; nothing here checks the range, so any int from
     * the server is stored.
     */
    @SerializedName("status")
    private int mStatus;
    @SerializedName("title")
    private String mTitle;

    public String getButtonLabel() {
        return mButtonLabel;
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

    public void setButtonLabel(String buttonLabel) {
        mButtonLabel = buttonLabel;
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
