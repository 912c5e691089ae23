/*
 * Wraps the comment notification details under the JSON key comment; the field is null when that
 * key is missing.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.primitive.UserMsgInfo;

public class UserMsgNotifyData {

    public UserMsgInfo getComment() {
        return mComment;
    }

    public void setComment(UserMsgInfo comment) {
        mComment = comment;
    }

    @SerializedName("comment")
    private UserMsgInfo mComment;

}
