/*
 * Holds the reply to a like action, with the same point and level keys as the sign-in reply but
 * without a sign-in count. The getters return the parsed ints directly, so missing keys come back
 * as 0.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

/**
 * 喜欢接口返回的实体类
 */
public class DataEssayLike {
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
}
