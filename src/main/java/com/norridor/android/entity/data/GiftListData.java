/*
 * Outer wrapper of a gift response. It holds a Header_Gift read from "header" and a list of
 * ListItem_Gift read from "list", and either is null when its key is absent.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;
import com.norridor.android.entity.primitive.Header_Gift;

import java.util.List;

public class GiftListData {

    @SerializedName("header")
    private Header_Gift mHeader;

    @SerializedName("list")
    private List<ListItem_Gift> mList;

    public Header_Gift getHeader() {
        return mHeader;
    }

    public List<ListItem_Gift> getList() {
        return mList;
    }

    public void setHeader(Header_Gift header) {
        mHeader = header;
    }

    public void setList(List<ListItem_Gift> list) {
        mList = list;
    }
}
