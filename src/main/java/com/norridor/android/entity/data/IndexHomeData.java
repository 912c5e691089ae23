/*
 * Pairs a Header_Home read from "header" with a list of ListItem_Home read from "list". Either
 * field is null when its key is absent from the response.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.primitive.Header_Home;
import com.norridor.android.entity.primitive.ListItem_Home;

import java.util.List;

/**
 * Function :首页数据最外层
 */
public class IndexHomeData {

    @SerializedName("header")
    private Header_Home mHeader;

    @SerializedName("list")
    private List<ListItem_Home> mList;

    public Header_Home getHeader() {
        return mHeader;
    }

    public List<ListItem_Home> getList() {
        return mList;
    }

    public void setHeader(Header_Home header) {
        mHeader = header;
    }

    public void setList(List<ListItem_Home> list) {
        mList = list;
    }
}
