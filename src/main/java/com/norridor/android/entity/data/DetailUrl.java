/*
 * Pairs an essay id with its detail URL, read from "essayId" and "detailUrl". A missing key leaves
 * the id at 0 or the URL null.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

public class DetailUrl {
    @SerializedName("essayId")
    private int mEssayId;

    @SerializedName("detailUrl")
    private String mUrl;

    public int getEssayId() {
        return mEssayId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setEssayId(int essayId) {
        mEssayId = essayId;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
