/*
 * Holds the reply to a community sign-in: the points gained, the new point total, the current and
 * next level, the points still needed for the next level, and the sign-in count. Unlike
 * AppDetailData.CommunityData, these getters return the parsed ints without clamping, so a
 * negative or missing value reaches the caller as-is.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

/**
 * 签到接口返回的实体类
 */
public class DataCommunitySign {

    @SerializedName("add_point")
    private int mAddPoint;
    @SerializedName("point")
    private int mPoint;
    @SerializedName("grade")
    private int mGrade;
    @SerializedName("next_grade")
    private int mNextGrade;
    @SerializedName("next_grade_need_point")
    private int mNextGradeNeedPoint;
    /**
     * Parsed from "signin_num"; it stays 0 if the key is missing.
     */
    @SerializedName("signin_num")
    private int mSignInNum;

    public int getAddPoint() {
        return mAddPoint;
    }

    public int getGrade() {
        return mGrade;
    }

    public int getNextGrade() {
        return mNextGrade;
    }

    public int getNextGradeNeedPoint() {
        return mNextGradeNeedPoint;
    }

    public int getPoint() {
        return mPoint;
    }

    public int getSignInNum() {
        return mSignInNum;
    }

    public void setAddPoint(int addPoint) {
        mAddPoint = addPoint;
    }

    public void setGrade(int grade) {
        mGrade = grade;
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

    public void setSignInNum(int signInNum) {
        mSignInNum = signInNum;
    }
}
