/*
 * Gson-mapped holder of four strings taken from script parameters, each field bound to the JSON
 * key in its annotation; setters let callers fill it by hand.
 */
package com.norridor.android.entity.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * js 传参中获取攻略信息用到的数据类
 */
public class JSEssayInfoParameter implements Serializable {
	/**
	 * Field names may change freely, but each annotation string must match the key the script
	 * sends, or that value stays null.
	 */
	@SerializedName("appIcon")
	private String mAppIconUrl;
	@SerializedName("appName")
	private String mAppName;
	@SerializedName("essayTitle")
	private String mEssayTitle;
	@SerializedName("imgUrl")
	private String mImgUrl;

	public String getAppIconUrl() {
		return mAppIconUrl;
	}

	public String getAppName() {
		return mAppName;
	}

	public String getEssayTitle() {
		return mEssayTitle;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.mAppIconUrl = appIconUrl;
	}

	public void setAppName(String appName) {
		this.mAppName = appName;
	}

	public void setEssayTitle(String essayTitle) {
		this.mEssayTitle = essayTitle;
	}

	public void setImgUrl(String imgUrl) {
		this.mImgUrl = imgUrl;
	}

}
