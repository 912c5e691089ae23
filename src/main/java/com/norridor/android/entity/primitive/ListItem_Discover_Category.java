/*
 * Carries an icon, an id and a name for one discover category and exposes them through
 * IAppItemGetter. Each interface getter returns the same field as its plain getter. Six int codes,
 * 1 to 6, name the category kinds.
 */
package com.norridor.android.entity.primitive;

import com.norridor.android.entity.IAppItemGetter;

import java.io.Serializable;

public class ListItem_Discover_Category implements IAppItemGetter, Serializable {

    public static final int TYPE_SERVER = 1;
    public static final int TYPE_PREVIEW = 2;
    public static final int TYPE_OLGAME = 3;
    public static final int TYPE_OPERATE = 4;
    public static final int TYPE_GIFT = 5;
    public static final int TYPE_RANDOM = 6;

    private String mIcon;
    private int mId;
    private String mName;

    @Override
    public String getAppItemIcon() {
        return mIcon;
    }

    @Override
    public int getAppItemId() {
        return mId;
    }

    @Override
    public String getAppItemName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }
}
