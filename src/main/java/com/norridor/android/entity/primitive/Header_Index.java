/*
 * Holds three lists of IndexAppItem for an index page, read from the Gson keys "myCommunitys",
 * "myFollowCommunitys" and "recommendList". All three share one element type, so any of them can
 * be passed where a List<IndexAppItem> is expected. The getters return the stored lists unchanged.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Header_Index implements Serializable {


    @SerializedName("myCommunitys")
    private List<IndexAppItem> mMyCommunityList;

    /**
     * The field name ends in "List" while the key ends in "Communitys"; only the annotation string
     * matters to Gson.
     */
    @SerializedName("myFollowCommunitys")
    private List<IndexAppItem> mMyFollowCommunitysList;

    @SerializedName("recommendList")
    private List<IndexAppItem> mRecommendList;

    public List<IndexAppItem> getMyCommunityList() {
        return mMyCommunityList;
    }

    public List<IndexAppItem> getMyFollowCommunitysList() {
        return mMyFollowCommunitysList;
    }

    public List<IndexAppItem> getRecommendList() {
        return mRecommendList;
    }

    public void setMyCommunityList(List<IndexAppItem> myCommunityList) {
        mMyCommunityList = myCommunityList;
    }

    public void setMyFollowCommunitysList(List<IndexAppItem> myFollowCommunitysList) {
        mMyFollowCommunitysList = myFollowCommunitysList;
    }

    public void setRecommendList(List<IndexAppItem> recommendList) {
        mRecommendList = recommendList;
    }
}
