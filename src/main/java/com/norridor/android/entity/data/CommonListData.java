/*
 * Wraps one page's items under the "list" key; getList returns null when Gson finds no such key.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "d" payload of a paged list response.
 */
public class CommonListData<T> {

    @SerializedName("list")
    private List<T> mList;

    public List<T> getList() {
        return mList;
    }
}
