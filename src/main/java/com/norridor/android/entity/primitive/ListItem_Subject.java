/*
 * A subject entry as Gson maps it from JSON: a subject id, title, subtitle and image url, exposed
 * through plain getters and setters.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListItem_Subject implements Serializable {

	/**
	 * Stays 0 when the subjectId key is missing; the string fields stay null.
	 */
	@SerializedName("subjectId")
	private int mSubjectId;
	@SerializedName("title")
	private String mTitle;
	@SerializedName("subTitle")
	private String mSubTitle;
	@SerializedName("imgUrl")
	private String mImgUrl;

	public String getImgUrl() {
		return mImgUrl;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public int getSubjectId() {
		return mSubjectId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setImgUrl(String imgUrl) {
		this.mImgUrl = imgUrl;
	}

	public void setSubTitle(String subTitle) {
		this.mSubTitle = subTitle;
	}

	public void setSubjectId(int subjectId) {
		this.mSubjectId = subjectId;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

}
