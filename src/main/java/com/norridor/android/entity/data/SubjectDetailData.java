/*
 * Splits a subject detail response into its header, read from the subject key, and the app list
 * under list. Gson leaves either null when its key is missing, so callers must check both before
 * use.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.Header_Subject;
import com.norridor.android.entity.deserializer.primitive.ListItem_Subject_App;

import java.util.List;

public class SubjectDetailData {

    @SerializedName("subject")
    private Header_Subject mHeader;
    @SerializedName("list")
    private List<ListItem_Subject_App> mList;

    public Header_Subject getHeader() {
        return mHeader;
    }

    public List<ListItem_Subject_App> getList() {
        return mList;
    }

    public void setHeader(Header_Subject header) {
        mHeader = header;
    }

    public void setList(List<ListItem_Subject_App> list) {
        mList = list;
    }
}
