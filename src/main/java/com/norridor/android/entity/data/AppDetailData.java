/*
 * Holds the JSON payload for an app's detail screen, which Gson fills through the @SerializedName
 * keys: the app itself, recommended apps, articles, gifts, mission data, essay label options, the
 * viewer's community standing, a follow flag and several section-visibility switches. Callers read
 * the parts through the getters, and the setters let code build or patch an instance by hand. The
 * nested CommunityData type carries the level and point numbers, and turns the level into a color
 * resource. Both types implement Serializable, so an instance can be passed whole, for example in
 * a Bundle or Intent extra.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.R;
import com.norridor.android.entity.AppMission;
import com.norridor.android.entity.deserializer.primitive.DetailItem_App;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.entity.deserializer.primitive.ListItem_EssayLabel_Options;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;
import com.norridor.android.entity.primitive.ListItem_Article_Min;

import java.io.Serializable;
import java.util.List;

/**
 * Every field keeps its Java default (null, false or 0) when its key is absent from the JSON, so
 * callers must null-check the object and list getters before use.
 */
public class AppDetailData implements Serializable {

    @SerializedName("app")
    private DetailItem_App mApp;
    @SerializedName("recommends")
    private List<ListItem_App> mRecommends;
    @SerializedName("articles")
    private List<ListItem_Article_Min> mArticles;
    @SerializedName("gifts")
    private List<ListItem_Gift> mGifts;
    @SerializedName("appMission")
    private AppMission mAppMission;
    @SerializedName("community_data")
    private CommunityData mCommunityData;
    /**
     * Read from "has_followed_by_visited_user" and exposed as getIsFollowing; it is false whenever
     * the key is missing.
     */
    @SerializedName("has_followed_by_visited_user")
    private boolean mIsFollowing;
    @SerializedName("essayLabelOption")
    private List<ListItem_EssayLabel_Options> mEssayLabelOptions;
    /**
     * The five show*Flag booleans are independent switches for sections of the screen; each
     * defaults to false, so a missing key hides its section.
     */
    @SerializedName("showCommunityActivityFlag")
    private boolean mIsShowCommunityActivity;
    @SerializedName("showHotEssayFlag")
    private boolean mIsShowHotEssay;
    @SerializedName("showNewestEssayFlag")
    private boolean mIsShowNewestEssay;
    @SerializedName("showNewsEssayFlag")
    private boolean mIsShowNewsEssay;
    @SerializedName("showSelfieEssayFlag")
    private boolean mIsShowSelfieEssay;
    /**
     * Stored as an int, not a boolean, because the JSON value is numeric; the getter returns it
     * unchanged, so the caller decides which values mean shown.
     */
    @SerializedName("showGamescore")
    private int mIsShowGameScore;

    public DetailItem_App getApp() {
        return mApp;
    }

    public AppMission getAppMission() {
        return mAppMission;
    }

    public List<ListItem_Article_Min> getArticles() {
        return mArticles;
    }

    public CommunityData getCommunityData() {
        return mCommunityData;
    }

    public List<ListItem_EssayLabel_Options> getEssayLabelOptions() {
        return mEssayLabelOptions;
    }

    public List<ListItem_Gift> getGifts() {
        return mGifts;
    }

    public boolean getIsFollowing() {
        return mIsFollowing;
    }

    public int getIsShowGameScore() {
        return mIsShowGameScore;
    }

    public List<ListItem_App> getRecommends() {
        return mRecommends;
    }

    public boolean isShowCommunityActivity() {
        return mIsShowCommunityActivity;
    }

    public boolean isShowHotEssay() {
        return mIsShowHotEssay;
    }

    public boolean isShowNewestEssay() {
        return mIsShowNewestEssay;
    }

    public boolean isShowNewsEssay() {
        return mIsShowNewsEssay;
    }

    public boolean isShowSelfieEssay() {
        return mIsShowSelfieEssay;
    }

    public void setApp(DetailItem_App app) {
        mApp = app;
    }

    public void setAppMission(AppMission appMission) {
        mAppMission = appMission;
    }

    public void setArticles(List<ListItem_Article_Min> articles) {
        mArticles = articles;
    }

    public void setCommunityData(CommunityData communityData) {
        mCommunityData = communityData;
    }

    public void setEssayLabelOptions(List<ListItem_EssayLabel_Options> essayLabelOptions) {
        mEssayLabelOptions = essayLabelOptions;
    }

    public void setGifts(List<ListItem_Gift> gifts) {
        mGifts = gifts;
    }

    public void setIsFollowing(boolean isFollowing) {
        mIsFollowing = isFollowing;
    }

    public void setIsShowCommunityActivity(boolean isShowCommunityActivity) {
        mIsShowCommunityActivity = isShowCommunityActivity;
    }

    public void setIsShowGameScore(int isShowGameScore) {
        mIsShowGameScore = isShowGameScore;
    }

    public void setIsShowHotEssay(boolean isShowHotEssay) {
        mIsShowHotEssay = isShowHotEssay;
    }

    public void setIsShowNewestEssay(boolean isShowNewestEssay) {
        mIsShowNewestEssay = isShowNewestEssay;
    }

    public void setIsShowNewsEssay(boolean isShowNewsEssay) {
        mIsShowNewsEssay = isShowNewsEssay;
    }

    public void setIsShowSelfieEssay(boolean isShowSelfieEssay) {
        mIsShowSelfieEssay = isShowSelfieEssay;
    }

    public void setRecommends(List<ListItem_App> recommends) {
        mRecommends = recommends;
    }

    /**
     * Community progress for the current viewer; its getters clamp the point and next-level
     * numbers to zero or above, while getGrade returns the stored value as is.
     */
    public class CommunityData implements Serializable {

        @SerializedName("grade")
        private int mGrade;
        @SerializedName("has_signin")
        private boolean mHasSignin;
        @SerializedName("next_grade")
        private int mNextGrade;
        @SerializedName("next_grade_need_point")
        private int mNextGradeNeedPoint;
        @SerializedName("point")
        private int mPoint;

        /**
         * Not clamped, unlike the getters below; getLvColorId relies on the raw value, so zero or
         * a negative grade maps to level_color_0.
         */
        public int getGrade() {
            return mGrade;
        }

        public boolean getHasSignin() {
            return mHasSignin;
        }

        /**
         * Returns an Android color resource id, not a color value. Each later line overrides the
         * previous choice only when the grade passes a higher threshold, so the last threshold
         * passed wins: 0 or less gives level_color_0, 1 to 5 gives _1, 6 to 10 gives _6, 11 to 15
         * gives _11, 16 to 20 gives _16, 21 to 25 gives _21, and above 25 gives _26. For grade 12,
         * the checks against 0, 5 and 10 pass, giving _11, and the checks against 15, 20 and 25
         * fail, so _11 is kept.
         */
        public int getLvColorId() {
            int color = mGrade > 0 ? R.color.level_color_1 : R.color.level_color_0;
            color = mGrade > 5 ? R.color.level_color_6 : color;
            color = mGrade > 10 ? R.color.level_color_11 : color;
            color = mGrade > 15 ? R.color.level_color_16 : color;
            color = mGrade > 20 ? R.color.level_color_21 : color;
            color = mGrade > 25 ? R.color.level_color_26 : color;
            return color;
        }

        /**
         * Negative or zero values both come back as 0, so a missing key and a negative number look
         * the same to callers.
         */
        public int getNextGrade() {
            return mNextGrade > 0 ? mNextGrade : 0;
        }

        public int getNextGradeNeedPoint() {
            return mNextGradeNeedPoint > 0 ? mNextGradeNeedPoint : 0;
        }

        public int getPoint() {
            return mPoint > 0 ? mPoint : 0;
        }

        public void setGrade(int grade) {
            mGrade = grade;
        }

        public void setHasSignin(boolean hasSignin) {
            mHasSignin = hasSignin;
        }

        public void setNextGrade(int nextGrade) {
            mNextGrade = nextGrade;
        }

        public void setNextGradeNeedPoint(int nextGradeNeedPoint) {
            mNextGradeNeedPoint = nextGradeNeedPoint;
        }

        public void setPoint(int point) {
            mPoint = point;
        }
    }
}
