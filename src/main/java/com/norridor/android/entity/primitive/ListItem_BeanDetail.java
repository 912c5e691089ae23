/*
 * Holds one bean record read from Gson keys: an action, an int amount under "mili", a sign string,
 * a long time and a string type. The class does not itself implement Serializable.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;

public class ListItem_BeanDetail {

    @SerializedName("action")
    private String mAction;

    @SerializedName("mili")
    private int mMili;

    @SerializedName("sign")
    private String mSign;

    @SerializedName("time")
    private long mTime;

    /**
     * The type is kept as a String, not an int code.
     */
    @SerializedName("type")
    private String mType;

    public String getAction() {
        return mAction;
    }

    public int getMili() {
        return mMili;
    }

    public String getSign() {
        return mSign;
    }

    public long getTime() {
        return mTime;
    }

    public String getType() {
        return mType;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void setMili(int mili) {
        mMili = mili;
    }

    public void setSign(String sign) {
        mSign = sign;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public void setType(String type) {
        mType = type;
    }
}
