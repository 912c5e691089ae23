/*
 * Carries an app's rating essays along with the community header, the viewer's own score and the
 * overall score. Both scores are strings, and their getters replace a missing value with "0", so
 * display code can show them without a null check.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_Score_Essay;
import com.norridor.android.entity.primitive.Header_Essay;

import java.util.List;

/**
 * 应用玩家评分的文章数据
 */
public class AppScoreEssayListData {

    @SerializedName("community")
    private Header_Essay mHeader;
    @SerializedName("list")
    private List<ListItem_Score_Essay> mList;
    /**
     * Raw value of "my_score"; it stays null when the key is missing, and only the getter turns
     * that into "0".
     */
    @SerializedName("my_score")
    private String myscore;
    @SerializedName("global_score")
    private String score;

    public Header_Essay getHeader() {
        return mHeader;
    }

    public List<ListItem_Score_Essay> getList() {
        return mList;
    }

    /**
     * Only null is replaced; an empty string or any other text is passed through unchanged.
     */
    public String getMyScore() {
        return myscore == null ? "0" : myscore;
    }

    public String getScore() {
        return score == null ? "0" : score;
    }

    public void setHeader(Header_Essay header) {
        mHeader = header;
    }

    public void setList(List<ListItem_Score_Essay> list) {
        mList = list;
    }

    public void setMyScore(String myscore) {
        this.myscore = myscore;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
