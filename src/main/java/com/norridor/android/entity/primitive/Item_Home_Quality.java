/*
 * Adds an image address, a subtitle and an int type to SimpleAppInfo for one quality-list entry,
 * with two named type codes.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.SimpleAppInfo;

public class Item_Home_Quality extends SimpleAppInfo<Item_Home_Quality> {

    public static final int TYPE_APP = 0;
    public static final int TYPE_OTHERS = 1;

    @SerializedName("imgUrl")
    private String mImgUrl;

    @SerializedName("subTitle")
    private String mSubTitle;

    /**
     * Starts at -1, which matches neither TYPE_APP (0) nor TYPE_OTHERS (1), so an entry with no
     * "type" key falls into neither group.
     */
    @SerializedName("type")
    private int mType = -1;

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public int getType() {
        return mType;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public void setType(int type) {
        mType = type;
    }
}
