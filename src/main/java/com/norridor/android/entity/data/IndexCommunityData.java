/*
 * Pairs a Header_Index read from "header" with a list of ListItem_Essay read from "list". It uses
 * the same essay item type as HomeData but a different header type.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.primitive.Header_Index;

import java.util.List;

public class IndexCommunityData {
    @SerializedName("header")
    private Header_Index mHeader;

    @SerializedName("list")
    private List<ListItem_Essay> mList;

    public Header_Index getHeader() {
        return mHeader;
    }

    public List<ListItem_Essay> getList() {
        return mList;
    }

    public void setHeader(Header_Index header) {
        mHeader = header;
    }

    public void setList(List<ListItem_Essay> list) {
        mList = list;
    }
}
