/*
 * One background image option as Gson maps it from JSON: an id, an image url, display text, and
 * two int flags saying whether it may be chosen and whether it is the current choice.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListItem_ImageBox implements Serializable {
	@SerializedName("img_box_id")
	private int mId;
	@SerializedName("img_box_url")
	private String mUrl;
	@SerializedName("allow")
	private int mAllowSelected;// 0:不允许选择，1:允许选择
	/**
	 * Kept exactly as sent; nothing here limits either flag to 0 or 1.
	 */
	@SerializedName("selected")
	private int mIsSelected;// 0:未选择，1:已选择
	@SerializedName("text")
	private String mText;

	public int getAllowSelected() {
		return mAllowSelected;
	}

	public int getId() {
		return mId;
	}

	public int getIsSelected() {
		return mIsSelected;
	}

	public String getText() {
		return mText;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setAllowSelected(int allowSelected) {
		this.mAllowSelected = allowSelected;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public void setIsSelected(int isSelected) {
		this.mIsSelected = isSelected;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}
}
