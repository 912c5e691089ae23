/*
 * Holds a single like flag read from "isLike", which is false when absent.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

/**
 * 判断是否喜欢数据实体类
 */
public class DataIsLike {
    @SerializedName("isLike")
    boolean mIsLike;

    public boolean isLike() {
        return mIsLike;
    }

    public void setIsLike(boolean isLike) {
        mIsLike = isLike;
    }
}
