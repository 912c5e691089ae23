/*
 * A gift entry that fills itself from a JSON object instead of through Gson.
 * newInstanceConstructor reads the inherited download flag, button label and url, plus its own
 * key, tips and gift id, then calls the inherited initAppInfoStatus with the context and returns
 * the same instance.
 */
package com.norridor.android.entity.primitive;

import android.content.Context;

import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;

import java.io.Serializable;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class ListItem_Gift_LocalGift extends ListItem_Gift implements
		Serializable {

	private String mKey;
	private String mTips;
	private int mGiftId;

	public int getGiftId() {
		return mGiftId;
	}

	public String getKey() {
		return mKey;
	}

	public String getTips() {
		return mTips;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public ListItem_Gift_LocalGift newInstanceConstructor(JSONObject jsonObject,
			Context mContext) {
		// Null input returns null rather than this.
		if (jsonObject == null) {
			return null;
		}
		try {

			// Missing keys take the defaults given here: download true, empty strings, gift id 0.
			// An exception stops reading at that point, and the partly filled instance is still
			// returned.
			this.mIsDownload = JsonUtils.getValue(jsonObject, "download", true);
			this.mDownloadLabel = JsonUtils.getValue(jsonObject, "buttonLabel", "");
			this.mKey = JsonUtils.getValue(jsonObject, "key", "");
			this.mTips = JsonUtils.getValue(jsonObject, "tips", "");
			this.mUrl = JsonUtils.getValue(jsonObject, "url", "");
			this.mGiftId = JsonUtils.getValue(jsonObject, "giftId", 0);

			initAppInfoStatus(mContext);

		} catch (Exception exception) {

		}

		return this;
	}

	public void setGiftId(int mGiftId) {
		this.mGiftId = mGiftId;
	}

	public void setKey(String mKey) {
		this.mKey = mKey;
	}

	public void setTips(String mTips) {
		this.mTips = mTips;
	}

	@Override
	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

}
