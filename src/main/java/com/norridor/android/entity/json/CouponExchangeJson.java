/*
 * Gson-bound response envelope with code under "c", message under "m" and payload under "d", read
 * through the ResponseData getters.
 */
package com.norridor.android.entity.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.melvono.common.data.ResponseData;

public class CouponExchangeJson<T> implements Serializable, ResponseData<T> {
	@SerializedName("c")
	private int mCode = -1;
	/**
	 * Unlike JsonBaseImpl, which reads "msg", the message here comes from "m".
	 */
	@SerializedName("m")
	private String mMsg;
	@SerializedName("d")
	private T mData;

	@Override
	public int getCode() {
		return mCode;
	}

	@Override
	public String getMsg() {
		return mMsg;
	}

	public T getData() {
		return mData;
	}

	public void setCode(int code) {
		this.mCode = code;
	}

	public void setMsg(String msg) {
		this.mMsg = msg;
	}

	public void setData(T data) {
		this.mData = data;
	}
}
