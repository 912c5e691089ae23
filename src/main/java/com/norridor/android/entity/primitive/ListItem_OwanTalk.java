/*
 * One list entry as Gson maps it from JSON, with an id, a title, an image url and a link url; the
 * accessors only read and write these fields.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListItem_OwanTalk implements Serializable {

	/**
	 * Fields stay null or 0 when their keys are absent.
	 */
	@SerializedName("title")
	private String mTitle;
	@SerializedName("url")
	private String mUrl;
	@SerializedName("id")
	private int mId;
	@SerializedName("imgUrl")
	private String mImgUrl;

	public int getId() {
		return mId;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public void setImgUrl(String imgUrl) {
		this.mImgUrl = imgUrl;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

}
