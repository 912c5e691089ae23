/*
 * Sign-in detail read by Gson: an int hint and a list of Long values from "signedDates". It is
 * Serializable for Java object serialization.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DetailSignIn implements Serializable {
    @SerializedName("hint")
    private int mHint;

    @SerializedName("signedDates")
    private List<Long> mSignedList;

    public int getHint() {
        return mHint;
    }

    public List<Long> getSignedList() {
        return mSignedList;
    }

    public void setHint(int hint) {
        mHint = hint;
    }

    public void setSignedList(List<Long> signedList) {
        mSignedList = signedList;
    }

    @Override
    public String toString() {
        // The int hint is printed inside single quotes, for example mHint='3', as if it were a
        // string.
        return "DetailSignIn{" +
                "mSignedList=" + mSignedList +
                ", mHint='" + mHint + '\'' +
                '}';
    }
}
