/*
 * Gson-bound envelope behind most response classes: code under "c", message under "msg", payload
 * under "d". Subclasses fix T so Gson can resolve the payload type.
 */
package com.norridor.android.entity.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.melvono.common.data.ResponseData;

public class JsonBaseImpl<T> implements Serializable, ResponseData<T> {
	/**
	 * Stays -1 when "c" is absent, because Gson keeps the field initializer.
	 */
	@SerializedName("c")
	private int mCode = -1;
	@SerializedName("msg")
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
