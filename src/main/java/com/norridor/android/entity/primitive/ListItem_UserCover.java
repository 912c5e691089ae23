/*
 * Holds the cover image URL Gson reads from "url"; null when the server leaves the key out.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One cover image the user can pick.
 */
public class ListItem_UserCover implements Serializable {
    @SerializedName("url")
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }
}
