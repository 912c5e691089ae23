/*
 * Top-level object for a discover-page response. Gson binds each field to one JSON key, and the
 * class has plain accessors with no logic. Some sections are single wrapper objects: three keys
 * use ListItem_App, two use ListItem_Gift, and one each uses ListItem_Random and ListItem_Subject.
 * Two others, likeList and recommends, are plain Lists. Any key missing from the response leaves
 * its field null, so each section needs its own null check before use.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.entity.deserializer.primitive.ListItem_Discover_Recommend;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;
import com.norridor.android.entity.primitive.ListItem_LikeApp;
import com.norridor.android.entity.primitive.ListItem_Random;
import com.norridor.android.entity.primitive.ListItem_Subject;

import java.util.List;

public class DiscoverData {

    /**
     * gameList, onLineRankList and operateGameList all share the type ListItem_App. Mixing up
     * their getters or setters would still compile, so keep each accessor tied to its own key.
     */
    @SerializedName("gameList")
    private ListItem_App mGameList;

    @SerializedName("giftList")
    private ListItem_Gift mGiftList;

    /**
     * This key is read as a List. gameList, by contrast, is one ListItem_App object, so the two
     * are handled differently.
     */
    @SerializedName("likeList")
    private List<ListItem_LikeApp> mLikeAppList;

    @SerializedName("onLineRankList")
    private ListItem_App mOnLineRankList;

    @SerializedName("operateGameList")
    private ListItem_App mOperateGameList;

    @SerializedName("randomList")
    private ListItem_Random mRandomList;

    @SerializedName("recommends")
    private List<ListItem_Discover_Recommend> mRecommends;

    /**
     * "serverList" uses the same ListItem_Gift type as "giftList", yet it is a separate field with
     * its own key.
     */
    @SerializedName("serverList")
    private ListItem_Gift mServerList;

    @SerializedName("subjectList")
    private ListItem_Subject mSubjectList;

    public ListItem_App getGameList() {
        return mGameList;
    }

    public ListItem_Gift getGiftList() {
        return mGiftList;
    }

    public List<ListItem_LikeApp> getLikeAppList() {
        return mLikeAppList;
    }

    public ListItem_App getOnLineRankList() {
        return mOnLineRankList;
    }

    public ListItem_App getOperateGameList() {
        return mOperateGameList;
    }

    public ListItem_Random getRandomList() {
        return mRandomList;
    }

    public List<ListItem_Discover_Recommend> getRecommends() {
        return mRecommends;
    }

    public ListItem_Gift getServerList() {
        return mServerList;
    }

    public ListItem_Subject getSubjectList() {
        return mSubjectList;
    }

    public void setGameList(ListItem_App gameList) {
        mGameList = gameList;
    }

    public void setGiftList(ListItem_Gift giftList) {
        mGiftList = giftList;
    }

    public void setLikeAppList(List<ListItem_LikeApp> likeAppList) {
        mLikeAppList = likeAppList;
    }

    public void setOnLineRankList(ListItem_App onLineRankList) {
        mOnLineRankList = onLineRankList;
    }

    public void setOperateGameList(ListItem_App operateGameList) {
        mOperateGameList = operateGameList;
    }

    public void setRandomList(ListItem_Random randomList) {
        mRandomList = randomList;
    }

    public void setRecommends(List<ListItem_Discover_Recommend> recommends) {
        mRecommends = recommends;
    }

    public void setServerList(ListItem_Gift serverList) {
        mServerList = serverList;
    }

    public void setSubjectList(ListItem_Subject subjectList) {
        mSubjectList = subjectList;
    }
}
