/*
 * Outermost object of the response. Gson builds a nested HeaderHome from the "header" object and a
 * list of ListItem_Essay from "list", and either is null when its key is absent.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;

import java.util.List;

/**
 * Function:社区首页list的Bean,最外层
 */
public class HomeData {
    @SerializedName("header")
    private HeaderHome mHeader;

    @SerializedName("list")
    private List<ListItem_Essay> mList;

    public HeaderHome getHeader() {
        return mHeader;
    }

    public List<ListItem_Essay> getList() {
        return mList;
    }

    public void setHeader(HeaderHome header) {
        mHeader = header;
    }

    public void setList(List<ListItem_Essay> list) {
        mList = list;
    }
}
