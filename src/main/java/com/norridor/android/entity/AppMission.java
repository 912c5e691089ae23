/*
 * Holds a mission's title, hint and reward rows, filled by Gson from the JSON keys "rewardTable",
 * "title" and "hint". Its row type DataAppMissionTableItem is also Serializable, so the whole
 * object can be serialized.
 */
package com.norridor.android.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppMission implements Serializable{

    @SerializedName("rewardTable")
    private List<DataAppMissionTableItem> mRewardList;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("hint")
    private String mHint;


    public String getHint() {
        return mHint;
    }

    public List<DataAppMissionTableItem> getRewardList() {
        return mRewardList;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setHint(String hint) {
        mHint = hint;
    }

    public void setRewardList(List<DataAppMissionTableItem> rewardList) {
        mRewardList = rewardList;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        // Prints only the title and hint; the reward rows are not included.
        return "AppMission{" +
                ", mTitle='" + mTitle + '\'' +
                ", mHint='" + mHint + '\'' +
                '}';
    }
}
