/*
 * Wraps a list of ListItemRewardHistory read by Gson from the JSON key "records". If that key is
 * absent, the list is null.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.primitive.ListItemRewardHistory;

import java.util.List;

public class DataMissionList {
    @SerializedName("records")
    private List<ListItemRewardHistory> mList;

    public List<ListItemRewardHistory> getList() {
        return mList;
    }

    public void setList(List<ListItemRewardHistory> list) {
        mList = list;
    }
}
