/*
 * Wraps one page of an app's essay list: the community header from the "community" key and the
 * essay items from "list", both left null when the key is absent.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.primitive.Header_Essay;

import java.util.List;

/**
 * 应用的文章列表数据
 */
public class AppEssayListData {

    /**
     * The JSON key is "community", but the value is parsed as an essay header.
     */
    @SerializedName("community")
    private Header_Essay mHeader;
    @SerializedName("list")
    private List<ListItem_Essay> mList;

    public Header_Essay getHeader() {
        return mHeader;
    }

    public List<ListItem_Essay> getList() {
        return mList;
    }

    public void setHeader(Header_Essay header) {
        mHeader = header;
    }

    public void setList(List<ListItem_Essay> list) {
        mList = list;
    }
}
