/*
 * Pairs a string index with its rule text, both read from JSON by Gson and null when a key is
 * missing.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

public class MissionRule {

    @SerializedName("index")
    private String mIndex;
    @SerializedName("rule")
    private String mRule;

    public String getIndex() {
        return mIndex;
    }

    public String getRule() {
        return mRule;
    }

    public void setIndex(String index) {
        mIndex = index;
    }

    public void setRule(String rule) {
        mRule = rule;
    }
}
