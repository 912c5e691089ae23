/*
 * Same list shape as IndexHomeData, a list of ListItem_Home read from "list", but its "header" is
 * read into Header_Home_Single instead of Header_Home.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.primitive.Header_Home_Single;
import com.norridor.android.entity.primitive.ListItem_Home;

import java.util.List;

public class IndexHomeSingleData {
    @SerializedName("header")
    private Header_Home_Single mHeader;

    @SerializedName("list")
    private List<ListItem_Home> mList;

    public Header_Home_Single getHeader() {
        return mHeader;
    }

    public List<ListItem_Home> getList() {
        return mList;
    }

    public void setHeader(Header_Home_Single header) {
        mHeader = header;
    }

    public void setList(List<ListItem_Home> list) {
        mList = list;
    }
}
