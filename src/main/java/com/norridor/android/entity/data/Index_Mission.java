/*
 * Holds the mission page payload that Gson fills from JSON: lists of mission apps, recommended
 * apps and mission items, coupon, essay and sign-in sections, a balance, a holiday string, a rule
 * URL and a timestamp. Each @SerializedName fixes the JSON key, so a Java field can be renamed
 * without changing parsing. A key absent from the JSON leaves its field null, or 0 for the int and
 * long fields. Callers read sections through the getters, and the setters only replace a field.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.SignInMission;

import java.util.List;

public class Index_Mission {

    /**
     * Gson builds each element as the declared element type; a missing or null appList key leaves
     * this null rather than empty, so callers must check before iterating.
     */
    @SerializedName("appList")
    private List<DataListItemMissionApp> mAppList;
    @SerializedName("rec_app_list")
    private List<DataListItemMissionRecommended> mRecAppList;
    @SerializedName("couponMission")
    private CouponMission mCouponMission;
    @SerializedName("essayMission")
    private EssayMission mEssayMission;
    @SerializedName("holiday")
    private String mHoliday;
    /**
     * A plain int, so when miliBalance is absent it reads 0, the same as a real zero balance.
     */
    @SerializedName("miliBalance")
    private int mMiliBalance;
    @SerializedName("missions")
    private List<ListItemMission> mMissionList;
    @SerializedName("signinPage")
    private DetailSignIn mSignInPage;

    @SerializedName("ruleUrl")
    private String mRuleUrl;

    /**
     * Kept as a long, so a value past the int range still parses here.
     */
    @SerializedName("timestamp")
    private long mTimeStamp;

    @SerializedName("signinMission")
    private SignInMission mSignInMission;


    public List<DataListItemMissionApp> getAppList() {
        return mAppList;
    }

    public CouponMission getCouponMission() {
        return mCouponMission;
    }

    public EssayMission getEssayMission() {
        return mEssayMission;
    }

    public String getHoliday() {
        return mHoliday;
    }

    public int getMiliBalance() {
        return mMiliBalance;
    }

    public List<ListItemMission> getMissionList() {
        return mMissionList;
    }

    public List<DataListItemMissionRecommended> getRecAppList() {
        return mRecAppList;
    }

    public String getRuleUrl() {
        return mRuleUrl;
    }

    public SignInMission getSignInMission() {
        return mSignInMission;
    }

    public DetailSignIn getSignInPage() {
        return mSignInPage;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setAppList(List<DataListItemMissionApp> appList) {
        mAppList = appList;
    }

    public void setCouponMission(CouponMission couponMission) {
        mCouponMission = couponMission;
    }
    public void setEssayMission(EssayMission essayMission) {
        mEssayMission = essayMission;
    }

    public void setHoliday(String holiday) {
        mHoliday = holiday;
    }

    public void setMiliBalance(int miliBalance) {
        mMiliBalance = miliBalance;
    }

    public void setMissionList(List<ListItemMission> missionList) {
        mMissionList = missionList;
    }

    public void setRecAppList(List<DataListItemMissionRecommended> recAppList) {
        mRecAppList = recAppList;
    }

    public void setRuleUrl(String ruleUrl) {
        mRuleUrl = ruleUrl;
    }
    
    public void setSignInMission(SignInMission signInMission) {
        mSignInMission = signInMission;
    }

    public void setSignInPage(DetailSignIn signInPage) {
        mSignInPage = signInPage;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    /**
     * Prints the timestamp, mission list, sign-in page, sign-in mission, both app lists and the
     * rule URL, with each list shown through its own toString; coupon, essay, holiday and balance
     * are not printed.
     */
    @Override
    public String toString() {
        return "Index_Mission{" +
                "mTimeStamp=" + mTimeStamp +
                ", mMissionList=" + mMissionList +
                ", mSignInPage=" + mSignInPage +
                ", mSignInMission=" + mSignInMission +
                ", mAppList=" + mAppList +
                ", mRecAppList=" + mRecAppList +
                ", mRuleUrl='" + mRuleUrl + '\'' +
                '}';
    }
}
