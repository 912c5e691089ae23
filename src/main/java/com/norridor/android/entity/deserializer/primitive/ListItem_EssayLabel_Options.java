/*
 * Holds one essay label choice: an id and a display name that newInstanceConstructor reads from
 * JSON into the receiving object. It also keeps a selection flag in memory, set only through
 * setSelected and never read from JSON.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class ListItem_EssayLabel_Options implements Serializable {

    @SerializedName( ("id") )
    protected int mId;

    /**
     * Gson fills this from "show_name", whereas newInstanceConstructor reads the "name" key, so
     * the source key depends on which path builds the object.
     */
    @SerializedName( ("show_name") )
    protected String mName;

    private boolean mIsSelected = false;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    /**
     * Returns null only for a null json; otherwise this, with missing keys giving 0 and an empty
     * name.
     */
    public ListItem_EssayLabel_Options newInstanceConstructor(JSONObject json, Context context) {
        ListItem_EssayLabel_Options item = null;
        if (json == null) {
            return null;
        }
        try {
            item = this;
            item.mId = JsonUtils.getInt(json, "id", 0);
            item.mName = JsonUtils.getString(json, "name", "");
        } catch (Throwable ignored) {
        }
        return item;
    }

    public Object newInstanceAsObject(JSONObject json, Context context) {
        return newInstanceConstructor(json, context);
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }
}
