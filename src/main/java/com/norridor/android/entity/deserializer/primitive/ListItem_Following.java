/*
 * Holds one followed user's nick, id, icon and two int status flags, filled from a JSON record by
 * newInstanceConstructor into the receiving object. No field carries a Gson name, and the record's
 * keys, such as "nick" and "is_vip", differ from the field names, so the manual parser does the
 * mapping.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;

import java.io.Serializable;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class ListItem_Following implements Serializable {

    private String mUserNick;
    /**
     * Kept as a string from "userId", empty when the key is missing.
     */
    private String mUserId;
    private String mUserIcon;
    /**
     * 0 when "is_vip" is missing; the parser keeps the raw int rather than a boolean, and
     * mCertified is read the same way.
     */
    private int mIsVip;
    private int mCertified;

    public int getCertified() {
        return mCertified;
    }

    public int getIsVip() {
        return mIsVip;
    }

    public String getUserIcon() {
        return mUserIcon;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserNick() {
        return mUserNick;
    }

    /**
     * Fills this rather than a new object and returns it, or null for a null json; a throwable
     * while reading leaves the remaining fields unchanged.
     */
    public ListItem_Following newInstanceConstructor(JSONObject json, Context context) {
        ListItem_Following item = null;
        if (json == null) {
            return null;
        }
        try {
            item = this;
            item.mUserNick = JsonUtils.getString(json, "nick", "");
            item.mUserIcon = JsonUtils.getString(json, "userImg", "");
            item.mUserId = JsonUtils.getString(json, "userId", "");
            item.mIsVip = JsonUtils.getInt(json, "is_vip", 0);
            item.mCertified = JsonUtils.getInt(json, "certified", 0);
        } catch (Throwable ignored) {
        }
        return item;
    }

    public Object newInstanceAsObject(JSONObject json, Context context) {
        return newInstanceConstructor(json, context);
    }

    public void setCertified(int certified) {
        this.mCertified = certified;
    }

    public void setIsVip(int isVip) {
        this.mIsVip = isVip;
    }

    public void setUserIcon(String userIcon) {
        this.mUserIcon = userIcon;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setUserNick(String userNick) {
        this.mUserNick = userNick;
    }
}
