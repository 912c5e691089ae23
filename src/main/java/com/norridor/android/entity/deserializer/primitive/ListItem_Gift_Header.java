/*
 * Parses a header entry that summarizes a group of gift packs for one app, reusing its parent's
 * gift fields and adding a type, an amount, a formatted amount text and a test-type line. Its
 * newInstanceConstructor does not call the parent's, so only the keys it reads are filled; url,
 * id, the three text lines and status keep whatever values they held before.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

/**
 * App带头部的列表，头部显示礼包大小信息
 */
public class ListItem_Gift_Header extends ListItem_Gift implements Serializable {

    private String mType;
    private int mAmount;
    private String mAmountStr;
    /**
     * Transient like the parent's Spanned fields, so a copy restored by Java deserialization holds
     * null here.
     */
    private transient Spanned mTestType;

    @Override
    public ListItem_Gift_Header newInstanceConstructor(JSONObject rootObj,Context mContext) {
        if (rootObj == null) return null;
        // a parse failure still returns this partially filled instance
        ListItem_Gift_Header _04_CategoryItem = this;
        try {
            mAppId = JsonUtils.getValue(rootObj, "appId", 0);
            // Unlike the parent, an empty appName is kept as is and not replaced by the gift name.
            mAppName = JsonUtils.getValue(rootObj, "appName", "");
            mGiftName = JsonUtils.getValue(rootObj, "name", "");
            mAppIcon = JsonUtils.getValue(rootObj, "icon", "");
            mType = JsonUtils.getValue(rootObj, "type", "");
            mApkSizeStr = JsonUtils.getValue(rootObj, "apkSize", "");
            mAmount = JsonUtils.getValue(rootObj, "amount", 0);
            // Built right after mAmount is read; for example amount 3 gives 共3种礼包, and the 0
            // fallback gives 共0种礼包.
            mAmountStr = String.format("共%d种礼包",mAmount);
            mTestType = Html.fromHtml( JsonUtils.getValue(rootObj, "testType", ""));
            // Uses its own fallback label, which differs from the field default inherited from the
            // parent, when label is missing.
            mBtnText = JsonUtils.getValue(rootObj, "label", "马上抢号");
            // Same rule as the parent: only buttonType 1 or an absent key enables the button.
            mBtnEnabled = JsonUtils.getValue(rootObj, "buttonType", 1) == TYPE_ENABLED;
            initAppInfoStatus(mContext);
        } catch (Throwable e) {
        }
        return _04_CategoryItem;
    }

    public String getType() {
        return mType;
    }

    public int getAmount() {
        return mAmount;
    }

    public String getAmountStr() {
        return mAmountStr;
    }

    public Spanned getTestType() {
        return mTestType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public void setAmount(int mAmount) {
        this.mAmount = mAmount;
    }

    public void setAmountStr(String mAmountStr) {
        this.mAmountStr = mAmountStr;
    }

    public void setTestType(Spanned mTestType) {
        this.mTestType = mTestType;
    }
}
