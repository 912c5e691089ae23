/*
 * Holds one order history record as Gson reads it from JSON. Amounts such as baseMoney, giftMoney,
 * money and realMoney arrive as strings, so any arithmetic or comparison must parse them first,
 * while currency and status are ints. Each getter returns its field as stored, and each setter
 * replaces it without checks.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

public class OrderHistoryData {

    /**
     * Kept as text, so the server's exact formatting, such as its decimal places, reaches the
     * display unchanged; null means the key was absent.
     */
    @SerializedName("baseMoney")
	private String mBaseMoney;
    @SerializedName("cardId")
	private String mCardId;
    @SerializedName("createTime")
	private String mCreateTime;
    /**
     * Defaults to 0 when absent, which cannot be told apart from a real 0 code.
     */
    @SerializedName("currency")
	private int mCurrency;
    @SerializedName("gameName")
	private String mGameName;
    @SerializedName("giftMoney")
	private String mGiftMoney;
    @SerializedName("limitGiftMoney")
	private String mLimitGifyMoney;
    @SerializedName("money")
	private String mMoney;
    @SerializedName("msg")
	private String mMsg;
    @SerializedName("realMoney")
	private String mRealMoney;
    @SerializedName("status")
	private int mStatus;
    @SerializedName("tradeNo")
	private String mTradeNo;
    /**
     * Type is a string while status is an int, so the two are compared in different ways.
     */
    @SerializedName("type")
	private String mType;

    public String getBaseMoney() {
        return mBaseMoney;
    }

    public String getCardId() {
        return mCardId;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public int getCurrency() {
        return mCurrency;
    }

    public String getGameName() {
        return mGameName;
    }

    public String getGiftMoney() {
        return mGiftMoney;
    }

    public String getLimitGifyMoney() {
        return mLimitGifyMoney;
    }

    public String getMoney() {
        return mMoney;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getRealMoney() {
        return mRealMoney;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getTradeNo() {
        return mTradeNo;
    }

    public String getType() {
        return mType;
    }

    public void setBaseMoney(String baseMoney) {
        mBaseMoney = baseMoney;
    }

    public void setCardId(String cardId) {
        mCardId = cardId;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public void setCurrency(int currency) {
        mCurrency = currency;
    }

    public void setGameName(String gameName) {
        mGameName = gameName;
    }

    public void setGiftMoney(String giftMoney) {
        mGiftMoney = giftMoney;
    }

    public void setLimitGifyMoney(String limitGifyMoney) {
        mLimitGifyMoney = limitGifyMoney;
    }

    public void setMoney(String money) {
        mMoney = money;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public void setRealMoney(String realMoney) {
        mRealMoney = realMoney;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setTradeNo(String tradeNo) {
        mTradeNo = tradeNo;
    }

    public void setType(String type) {
        mType = type;
    }
}
