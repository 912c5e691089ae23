/*
 * Describes one banner slide with an id, an image address, a title, a target address and an int
 * action type, each read from a Gson key. It extends SimpleAppInfo typed on itself and adds only
 * plain fields with getters and setters.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.SimpleAppInfo;

import java.io.Serializable;

public class Header_Home_BannerItem extends SimpleAppInfo<Header_Home_BannerItem> implements Serializable {

    /**
     * Filled from the JSON key "type" but read back through getActionType.
     */
    @SerializedName("type")
    private int mActionType;

    @SerializedName("id")
    private int mId;

    @SerializedName("imgUrl")
    private String mImgUrl;

    @SerializedName("title")
    private String mTitle;

    /**
     * Read from "url" and kept apart from the image address under "imgUrl".
     */
    @SerializedName("url")
    private String mUrl;

    public int getActionType() {
        return mActionType;
    }

    public int getId() {
        return mId;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setActionType(int actionType) {
        mActionType = actionType;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
