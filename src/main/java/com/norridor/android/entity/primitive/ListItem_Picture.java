/*
 * Wraps one image url read by Gson from the imgUrl key.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListItem_Picture implements Serializable {

	@SerializedName("imgUrl")
	private String mImgUrl;

	public String getImgUrl() {
		return mImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.mImgUrl = imgUrl;
	}
}
