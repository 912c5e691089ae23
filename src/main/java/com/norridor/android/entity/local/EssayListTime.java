/*
 * Keeps, per app id, one long time value for the news category and one for the activity category,
 * mapped to Gson keys. It also defines two int codes that name those categories. Values enter
 * through the constructor or setters and come back unchanged.
 */
package com.norridor.android.entity.local;

import com.google.gson.annotations.SerializedName;

public class EssayListTime {


    /**
     * 内容子类型的自定义常量
     */
    public static final int ESSAY_TYPE_ACTIVITY = 0X3;//活动
    public static final int ESSAY_TYPE_NEWS = 0X2;//资讯

    @SerializedName("appId")
    private int mAppId;

    @SerializedName("newsEssayTime")
    private long mNewsEssayTime;

    @SerializedName("activityEssayTime")
    private long mActivityEssayTime;


    /**
     * The arguments run app id, then news time, then activity time; swapping the two longs still
     * compiles.
     */
    public EssayListTime(int appId, long newsTime, long activityTime) {
        mAppId = appId;
        mNewsEssayTime = newsTime;
        mActivityEssayTime = activityTime;
    }


    public long getActivityEssayTime() {
        return mActivityEssayTime;
    }

    public int getAppId() {
        return mAppId;
    }

    public long getNewsEssayTime() {
        return mNewsEssayTime;
    }

    public void setActivityEssayTime(long activityEssayTime) {
        mActivityEssayTime = activityEssayTime;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setNewsEssayTime(long newsEssayTime) {
        mNewsEssayTime = newsEssayTime;
    }
}
