/*
 * Holds the essay-list notice reply: a list of per-app dot states under "appDots".
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.local.EssayListState;

import java.util.List;

public class DataEssayListNotice {

    @SerializedName("appDots")
    private List<EssayListState> mAppDots;

    public List<EssayListState> getAppDots() {
        return mAppDots;
    }

    public void setAppDots(List<EssayListState> appDots) {
        mAppDots = appDots;
    }

    /**
     * Builds the text from the list's own toString, so it prints "null" when the key was absent.
     */
    @Override
    public String toString() {
        return "DataEssayListNotice{" +
                "mAppDots=" + mAppDots +
                '}';
    }
}
