/*
 * Message counters read by Gson from JSON: the total under "all" and the unchecked count under
 * "uncheck". Both stay 0 when their keys are absent.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户消息类
 * 
 */

public class UserMsgInfo implements Serializable {

	@SerializedName("all")
	private int mAll;
	@SerializedName("uncheck")
	private int mUnCheck;

	public int getAll() {
		return mAll;
	}

	public int getUnCheck() {
		return mUnCheck;
	}

	public void setAll(int all) {
		this.mAll = all;
	}

	public void setUnCheck(int unCheck) {
		this.mUnCheck = unCheck;
	}

}
