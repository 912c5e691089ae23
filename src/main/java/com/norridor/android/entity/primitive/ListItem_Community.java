/*
 * Describes one community in a list, with all fields mapped from Gson keys: app id, name, icon,
 * image address, a recommend flag, a total essay count and a list of essay items. The essay count
 * is a separate field from the list, so it can differ from the list's size. Nothing here keeps the
 * two in step.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;

import java.io.Serializable;
import java.util.List;

public class ListItem_Community implements Serializable {

    @SerializedName("appId")
    private int mAppId;

    @SerializedName("name")
    private String mAppName;

    @SerializedName("essayAmount")
    private int mEssayAmount;//内容总条数

    /**
     * Null when the "essay" key is absent; getEssays returns the stored list itself.
     */
    @SerializedName("essay")
    private List<ListItem_Essay> mEssays;

    @SerializedName("icon")
    private String mIcon;

    /**
     * Kept apart from the icon field; each string is read from its own key.
     */
    @SerializedName("imageUrl")
    private String mImageUrl;

    @SerializedName("recommend")
    private boolean mIsRecommend;//是否推荐 TRUE：表示是

    public int getAppId() {
        return mAppId;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getEssayAmount() {
        return mEssayAmount;
    }

    public List<ListItem_Essay> getEssays() {
        return mEssays;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public boolean isRecommend() {
        return mIsRecommend;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setEssayAmount(int essayAmount) {
        mEssayAmount = essayAmount;
    }

    public void setEssays(List<ListItem_Essay> essays) {
        mEssays = essays;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setRecommend(boolean recommend) {
        mIsRecommend = recommend;
    }

}
