/*
 * Holds one follower entry, the nick, icon, id and two flag values of a user, read from a
 * JSONObject by newInstanceConstructor, which fills and returns the receiving instance or returns
 * null for a null root.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;

import java.io.Serializable;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class ListItem_Message_Follower implements Serializable {

	private String mUserNick;
	private String mUserIcon;
	/**
	 * Kept as a String with an empty-string fallback, unlike the int ids used by the other message
	 * types in this package.
	 */
	private String mUserId;
	/**
	 * The VIP and certified marks stay raw ints from is_vip and certified, 0 when a key is absent,
	 * rather than being turned into booleans.
	 */
	private int mIsVip;
	private int mCertified;

	public ListItem_Message_Follower() {
	}

    public ListItem_Message_Follower newInstanceConstructor(JSONObject rootObj,Context context) {
		if (rootObj == null) {
			return null;
		}

		// a parse failure still returns this partially filled instance
		ListItem_Message_Follower follower = this;
		try {
			mUserNick = JsonUtils.getValue(rootObj, "nick", "");
			mUserIcon = JsonUtils.getValue(rootObj, "userImg", "");
			mUserId = JsonUtils.getValue(rootObj, "userId", "");
			mIsVip = JsonUtils.getValue(rootObj, "is_vip", 0);
			mCertified = JsonUtils.getValue(rootObj, "certified", 0);
		} catch (Throwable e) {
		}
		return follower;
	}

	public String getUserNick() {
		return mUserNick;
	}

	public void setUserNick(String pUserNick) {
		mUserNick = pUserNick;
	}

	public String getUserIcon() {
		return mUserIcon;
	}

	public void setUserIcon(String pUserIcon) {
		mUserIcon = pUserIcon;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String pUserId) {
		mUserId = pUserId;
	}

	public int getIsVip() {
		return mIsVip;
	}

	public void setIsVip(int pIsVip) {
		mIsVip = pIsVip;
	}

	public int getCertified() {
		return mCertified;
	}

	public void setCertified(int pCertified) {
		mCertified = pCertified;
	}
}
