/*
 * A name and image url pair mapped by Gson from the name and imgUrl keys, with nothing beyond
 * plain accessors.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListItem_Random implements Serializable {

	@SerializedName("name")
	private String mName;
	@SerializedName("imgUrl")
	private String mImgUrl;

	public String getImgUrl() {
		return mImgUrl;
	}

	public String getName() {
		return mName;
	}

	public void setImgUrl(String imgUrl) {
		this.mImgUrl = imgUrl;
	}

	public void setName(String name) {
		this.mName = name;
	}
}
