/*
 * Presents a recommended community through IAppItemGetter using only an icon and a name read from
 * Gson.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.IAppItemGetter;

public class ListItem_Community_Recommend implements IAppItemGetter {

    @SerializedName("icon")
    private String mIcon;

    @SerializedName("name")
    private String mName;

    @Override
    public String getAppItemIcon() {
        return mIcon;
    }

    @Override
    public int getAppItemId() {
        // No id is stored, so this returns 0 for every instance.
        return 0;
    }

    @Override
    public String getAppItemName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getName() {
        return mName;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        // Lists the name and then the icon, wrapping each value in single quotes.
        return "ListItem_Community_Recommend{" +
                "mName='" + mName + '\'' +
                ", mIcon='" + mIcon + '\'' +
                '}';
    }
}
