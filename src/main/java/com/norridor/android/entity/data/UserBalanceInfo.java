/*
 * Holds a user's profile and balance fields as Gson reads them from JSON, with no logic beyond
 * getters and setters. Numbers such as balance, gift_balance, level, gender and certified are
 * plain ints that read 0 when absent, and the text fields read null.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

public class UserBalanceInfo {

    /**
     * Holds whole numbers only; a fractional value in the JSON makes Gson fail on this int field.
     */
    @SerializedName("balance")
    private int mBalance;
    @SerializedName("certified")
    private int mCertified;
    @SerializedName("city")
    private String mCity;
    @SerializedName("coverImg")
    private String mCoverImg;
    /**
     * Stored as a raw code; nothing here maps it to a label or checks its range.
     */
    @SerializedName("gender")
    private int mGender;
    @SerializedName("gift_balance")
    private int mGiftBalance;
    /**
     * A numeric id; an absent key leaves 0.
     */
    @SerializedName("id")
    private int mId;
    @SerializedName("level")
    private int mLevel;
    @SerializedName("nick")
    private String mNick;
    /**
     * The JSON key is mobile, so renaming this field or its accessors leaves parsing unchanged.
     */
    @SerializedName("mobile")
    private String mPhone;
    @SerializedName("signature")
    private String mSignature;
    /**
     * Unlike the other fields, this one has no m prefix, so setType must write this.type;
     * otherwise the parameter would only assign itself.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("userImg")
    private String mUserImg;
    @SerializedName("username")
    private String mUserName;

    public int getBalance() {
        return mBalance;
    }

    public int getCertified() {
        return mCertified;
    }

    public String getCity() {
        return mCity;
    }

    public String getCoverImg() {
        return mCoverImg;
    }

    public int getGender() {
        return mGender;
    }

    public int getGiftBalance() {
        return mGiftBalance;
    }

    public int getId() {
        return mId;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getNick() {
        return mNick;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getSignature() {
        return mSignature;
    }

    public int getType() {
        return type;
    }

    public String getUserImg() {
        return mUserImg;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setBalance(int balance) {
        mBalance = balance;
    }

    public void setCertified(int certified) {
        mCertified = certified;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCoverImg(String coverImg) {
        mCoverImg = coverImg;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    public void setGiftBalance(int giftBalance) {
        mGiftBalance = giftBalance;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public void setNick(String nick) {
        mNick = nick;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserImg(String userImg) {
        mUserImg = userImg;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}
