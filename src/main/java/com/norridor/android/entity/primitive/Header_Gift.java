/*
 * Groups four gift-related lists under Gson keys: three lists of gift items for coming, today and
 * tomorrow, and one list of game header items. Each getter hands back the stored list itself, so a
 * change a caller makes to it is seen by every other holder of this object.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift_Header;

import java.io.Serializable;
import java.util.List;

public class Header_Gift implements Serializable {


    @SerializedName("comingList")
    private List<ListItem_Gift> mComingList;

    /**
     * Holds a different element type from the other three lists, so it cannot be swapped with
     * them.
     */
    @SerializedName("gameList")
    private List<ListItem_Gift_Header> mGameList;

    @SerializedName("todayList")
    private List<ListItem_Gift> mTodayList;

    @SerializedName("tomorrowList")
    private List<ListItem_Gift> mTomorrowList;

    public List<ListItem_Gift> getComingList() {
        return mComingList;
    }

    public List<ListItem_Gift_Header> getGameList() {
        return mGameList;
    }

    public List<ListItem_Gift> getTodayList() {
        return mTodayList;
    }

    public List<ListItem_Gift> getTomorrowList() {
        return mTomorrowList;
    }

    public void setComingList(List<ListItem_Gift> comingList) {
        mComingList = comingList;
    }

    public void setGameList(List<ListItem_Gift_Header> gameList) {
        mGameList = gameList;
    }

    public void setTodayList(List<ListItem_Gift> todayList) {
        mTodayList = todayList;
    }

    public void setTomorrowList(List<ListItem_Gift> tomorrowList) {
        mTomorrowList = tomorrowList;
    }


}
