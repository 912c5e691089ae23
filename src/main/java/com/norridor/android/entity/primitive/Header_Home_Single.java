/*
 * Bundles the lists for one home page section under Gson keys: fast, hot and new app lists, a
 * quality list of recommendation items and a subject list. The accessors store and return the same
 * list references, with no copying or null handling.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.entity.deserializer.primitive.ListItem_Discover_Recommend;

import java.io.Serializable;
import java.util.List;

public class Header_Home_Single implements Serializable {

    @SerializedName("fastList")
    private List<ListItem_App> mFastList;

    @SerializedName("hotList")
    private List<ListItem_App> mHotList;

    @SerializedName("newList")
    private List<ListItem_App> mNewList;

    /**
     * Unlike the three app lists, this one holds ListItem_Discover_Recommend entries.
     */
    @SerializedName("qualityList")
    private List<ListItem_Discover_Recommend> mQualityList;

    /**
     * Holds ListItem_Subject entries, which come from this package rather than the deserializer
     * package.
     */
    @SerializedName("subjectList")
    private List<ListItem_Subject> mSubjectList;

    public List<ListItem_App> getFastList() {
        return mFastList;
    }

    public List<ListItem_App> getHotList() {
        return mHotList;
    }

    public List<ListItem_App> getNewList() {
        return mNewList;
    }

    public List<ListItem_Discover_Recommend> getQualityList() {
        return mQualityList;
    }

    public List<ListItem_Subject> getSubjectList() {
        return mSubjectList;
    }

    public void setFastList(List<ListItem_App> fastList) {
        mFastList = fastList;
    }

    public void setHotList(List<ListItem_App> hotList) {
        mHotList = hotList;
    }

    public void setNewList(List<ListItem_App> newList) {
        mNewList = newList;
    }

    public void setQualityList(List<ListItem_Discover_Recommend> qualityList) {
        mQualityList = qualityList;
    }

    public void setSubjectList(List<ListItem_Subject> subjectList) {
        mSubjectList = subjectList;
    }
}
