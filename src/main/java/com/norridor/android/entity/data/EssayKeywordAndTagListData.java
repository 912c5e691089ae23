/*
 * Pairs EssayTagData objects read from "essay_tags" with keyword strings read from "keywords".
 * Either list is null if its key is absent.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EssayKeywordAndTagListData {
    @SerializedName("essay_tags")
    private List<EssayTagData> mEssayTagDataList;
    @SerializedName("keywords")
    private List<String> mKeywordsList;

    public List<EssayTagData> getEssayTagDataList() {
        return mEssayTagDataList;
    }

    public List<String> getKeywordsList() {
        return mKeywordsList;
    }

    public void setEssayTagDataList(List<EssayTagData> essayTagDataList) {
        mEssayTagDataList = essayTagDataList;
    }

    public void setKeywordsList(List<String> keywordsList) {
        mKeywordsList = keywordsList;
    }
}
