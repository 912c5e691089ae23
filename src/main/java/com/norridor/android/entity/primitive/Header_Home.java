/*
 * Carries a home screen payload parsed by Gson: an app list, a recommended app list, banner
 * sliders, followed communities and a single community entry. Getters and setters pass references
 * straight through without checks. Any list may therefore be null when its key is missing from the
 * JSON.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;

import java.io.Serializable;
import java.util.List;

public class Header_Home implements Serializable {

    @SerializedName("list")
    private List<ListItem_App> mApps;

    /**
     * The JSON key is spelled "follow_communitys"; changing the string here would stop Gson from
     * filling the list.
     */
    @SerializedName("follow_communitys")
    private List<IndexCommunityItem> mFollowCommunitys;


    @SerializedName("sliders")
    private List<Header_Home_BannerItem> mHeaders;

    @SerializedName("olgRecommendList")
    private List<ListItem_App> mOlgRecommendList;

    /**
     * A single item rather than a list, read from "owan_community_data".
     */
    @SerializedName("owan_community_data")
    private IndexCommunityItem mOwanCommunity;

    public List<ListItem_App> getApps() {
        return mApps;
    }

    public List<IndexCommunityItem> getFollowCommunitys() {
        return mFollowCommunitys;
    }

    public List<Header_Home_BannerItem> getHeaders() {
        return mHeaders;
    }

    public List<ListItem_App> getOlgRecommendList() {
        return mOlgRecommendList;
    }

    public IndexCommunityItem getOwanCommunity() {
        return mOwanCommunity;
    }

    public void setApps(List<ListItem_App> apps) {
        mApps = apps;
    }

    public void setFollowCommunitys(List<IndexCommunityItem> followCommunitys) {
        mFollowCommunitys = followCommunitys;
    }

    public void setHeaders(List<Header_Home_BannerItem> headers) {
        mHeaders = headers;
    }

    public void setOlgRecommendList(List<ListItem_App> OlgRecommendList) {
        mOlgRecommendList = OlgRecommendList;
    }

    public void setOwanCommunity(IndexCommunityItem owanCommunity) {
        mOwanCommunity = owanCommunity;
    }
}
