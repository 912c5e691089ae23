/*
 * Pairs the app list under the JSON key list with the user's balance details under user, as Gson
 * reads them; either field is null when its key is missing.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;

import java.util.List;

public class JallarelBeansData {

    @SerializedName("list")
    private List<ListItem_App> mAppList;
    @SerializedName("user")
    private UserBalanceInfo mUserBalanceInfo;

    public List<ListItem_App> getAppList() {
        return mAppList;
    }

    public UserBalanceInfo getUserBalanceInfo() {
        return mUserBalanceInfo;
    }

    public void setAppList(List<ListItem_App> appList) {
        mAppList = appList;
    }

    public void setUserBalanceInfo(UserBalanceInfo userBalanceInfo) {
        mUserBalanceInfo = userBalanceInfo;
    }

}
