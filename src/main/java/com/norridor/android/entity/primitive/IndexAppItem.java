/*
 * Adds a title and a new-content flag to SimpleAppInfo for index page entries.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.SimpleAppInfo;

public class IndexAppItem extends SimpleAppInfo<IndexAppItem> {


    @SerializedName("title")
    private String mTitle;

    boolean mHasNewContent;

    public String getTitle() {
        return mTitle;
    }

    public boolean isHasNewContent() {
        return mHasNewContent;
    }

    public void setHasNewContent(boolean hasNewContent) {
        mHasNewContent = hasNewContent;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

}
