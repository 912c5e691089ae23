/*
 * Pairs one app entry with its total essay count, both filled from the Gson keys "app" and
 * "essayAmount".
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;

import java.io.Serializable;

public class Header_Essay implements Serializable {

    @SerializedName("app")
    private ListItem_App mApp;

    @SerializedName("essayAmount")
    private int mEssayAmount;//内容总数

    /**
     * Returns the stored entry as is, which is null when Gson found no "app" key.
     */
    public ListItem_App getApp() {
        return mApp;
    }

    public int getEssayAmount() {
        return mEssayAmount;
    }

    public void setApp(ListItem_App app) {
        mApp = app;
    }

    public void setEssayAmount(int essayAmount) {
        mEssayAmount = essayAmount;
    }
}
