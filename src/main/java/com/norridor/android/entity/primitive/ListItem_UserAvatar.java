/*
 * Holds the image URL Gson reads from the "url" key; it stays null when the key is missing.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One avatar image the user can pick.
 */
public class ListItem_UserAvatar implements Serializable {
    @SerializedName("url")
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }
}
