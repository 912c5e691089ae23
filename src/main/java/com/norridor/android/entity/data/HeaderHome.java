/*
 * Holds the header section read by Gson from three keys: the user's communities from
 * "myCommunitys", recommended entries from "recommendList", and one ListItem_DailyQuestion from
 * "bountyEssay". HomeData holds this object under its own "header" key. The class contains
 * accessors only.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_DailyQuestion;
import com.norridor.android.entity.primitive.ListItem_Community;
import com.norridor.android.entity.primitive.ListItem_Community_Recommend;

import java.util.List;

/**
 * Function:社区首页的列表头内容
 */
public class HeaderHome {
    /**
     * The JSON key must match exactly, including the spelling "myCommunitys". Changing the
     * annotation text stops the list from being filled.
     */
    @SerializedName("myCommunitys")
    private List<ListItem_Community> mMyCommunityList; // 我的圈子

    @SerializedName("recommendList")
    private List<ListItem_Community_Recommend> mRecommendList;

    /**
     * This is a single object, not a list, and it stays null when the response has no
     * "bountyEssay" key.
     */
    @SerializedName("bountyEssay")
    private ListItem_DailyQuestion mBountyEssay;

    public ListItem_DailyQuestion getBountyEssay() {
        return mBountyEssay;
    }

    public List<ListItem_Community> getMyCommunityList() {
        return mMyCommunityList;
    }

    public List<ListItem_Community_Recommend> getRecommendList() {
        return mRecommendList;
    }

    public void setBountyEssay(ListItem_DailyQuestion bountyEssay) {
        mBountyEssay = bountyEssay;
    }

    public void setMyCommunityList(List<ListItem_Community> myCommunityList) {
        mMyCommunityList = myCommunityList;
    }

    public void setRecommendList(List<ListItem_Community_Recommend> recommendList) {
        mRecommendList = recommendList;
    }
}
