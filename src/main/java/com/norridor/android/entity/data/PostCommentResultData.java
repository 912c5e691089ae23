/*
 * Carries the result of posting a comment: the points added, from add_point, and a detail URL,
 * which is null if absent.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

public class PostCommentResultData {

    @SerializedName("add_point")
    private int mAddPoint;
    @SerializedName("detailUrl")
    private String mDetailUrl;

    public int getAddPoint() {
        return mAddPoint;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public void setAddPoint(int addPoint) {
        mAddPoint = addPoint;
    }

    public void setDetailUrl(String detailUrl) {
        mDetailUrl = detailUrl;
    }

}
