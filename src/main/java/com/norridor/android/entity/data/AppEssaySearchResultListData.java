/*
 * Holds the result of an essay search inside an app: the community header, the matching essay
 * items and the total match count. Gson fills each field from the key named in its annotation.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.primitive.Header_Essay;

import java.util.List;

/**
 * 应用的文章搜索结果列表数据
 */
public class AppEssaySearchResultListData {

    @SerializedName("community")
    private Header_Essay mHeader;
    @SerializedName("list")
    private List<ListItem_Essay> mList;
    /**
     * Kept as a String exactly as it arrives, so callers must parse it before doing arithmetic; it
     * is null when the key is missing.
     */
    @SerializedName("count")
    private String mCount;

    public String getCount() {
        return mCount;
    }

    public Header_Essay getHeader() {
        return mHeader;
    }

    public List<ListItem_Essay> getList() {
        return mList;
    }

    public void setCount(String count) {
        mCount = count;
    }

    public void setHeader(Header_Essay header) {
        mHeader = header;
    }

    public void setList(List<ListItem_Essay> list) {
        mList = list;
    }
}
