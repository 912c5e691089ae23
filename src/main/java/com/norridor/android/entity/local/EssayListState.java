/*
 * Holds one app's unread flags for two essay categories, news and activity, with Gson key names
 * for storing or sending them. The flags are read one by one or combined by isHasUnread. They
 * change only through the constructor or the setters, so a reader sees whatever was last set.
 */
package com.norridor.android.entity.local;

import com.google.gson.annotations.SerializedName;

public class EssayListState {

    @SerializedName("appId")
    private int mAppId;

    @SerializedName("newsEssayDot")
    private boolean mIsNewsHasUnread;

    @SerializedName("activityEssayDot")
    private boolean mIsActivityHasUnread;

    public EssayListState(int appId, boolean isNewsHasUnread, boolean isActivityHasUnread) {
        mAppId = appId;
        mIsNewsHasUnread = isNewsHasUnread;
        mIsActivityHasUnread = isActivityHasUnread;
    }

    public int getAppId() {
        return mAppId;
    }

    /**
     * 攻略活动是否有未读内容。
     *
     * @return isUnRead
     */
    public boolean isActivityHasUnread() {
        return mIsActivityHasUnread;
    }

    /**
     * "资讯""活动"中是否有未读过的内容
     */
    public boolean isHasUnread() {
        // True when either category is unread; for example, news false and activity true gives
        // true.
        return mIsActivityHasUnread || mIsNewsHasUnread;
    }

    /**
     * 攻略资讯是否有未读内容。
     * <p>
     * true表示有未读内容 false表示没有未读
     *
     * @return isUnRead
     */
    public boolean isNewsHasUnread() {
        return mIsNewsHasUnread;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setIsActivityHasUnread(boolean isUnRead) {
        mIsActivityHasUnread = isUnRead;
    }

    public void setIsNewsHasUnread(boolean isUnRead) {
        mIsNewsHasUnread = isUnRead;
    }
}
