/*
 * Holds one push prompt: target id, type code, URL, display text, icon, button text, timing and a
 * target package name. newInstanceConstructor fills the fields of an existing object from a
 * JSONObject and returns that same object. Before returning, it turns a package name ending in "*"
 * into a prefix pattern. clone builds a new object through the full constructor, so every field a
 * copy must keep has to be passed there.
 */
package com.norridor.android.entity;

import android.content.Context;
import android.text.TextUtils;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class PushInfo implements Cloneable {

	/**
	 * These seven type codes use each value from 0 to 6 once.
	 */
	public static final int TYPE_DETAIL_APP = 1;

	public static final int TYPE_URL_EXTERNAL = 5;

	public static final int TYPE_ESSAY_DETAIL = 3;
	public static final int TYPE_ESSAY_LIST = 0;
	public static final int TYPE_URL_INTERNAL = 6;
	public static final int TYPE_MAIN = 4;
	public static final int TYPE_SUBJECT = 2;
	// target id
	protected int mTargetId;
	// the url
	protected String mUrl;
	// title of the push adver
	protected String mTitle;
	// subtitle of the push adver
	protected String mSubTitle;
	protected String mIconUrl;
	// button text
	protected String mBtnText;
	/**
	 * Set from the JSON key "del".
	 */
	protected boolean mIsDel;
	/**
	 * Holds one of the TYPE_ codes above, read from the JSON key "type".
	 */
	protected int mType;
	// 是否是包前缀pattern,xxxx.*   (boolean型有默认值false，不需要处理)
	protected boolean mIsPackagePattern;
	// last time the tips were shown
	protected long mLastTipsShow;

	/**
	 * 时间属性
	 * 展示时间，持续时间，消失时间
	 */
	protected int mDuration;
	protected int mInDuration;
	protected int mOutDuration;
	// 对应的应用包名
	protected String mPackageName;

	public PushInfo() {

	}

	/**
	 * Parameters are assigned by position, and many share a type: the six strings, and the in, out
	 * and total durations. Callers such as clone must pass them in this exact order, or values are
	 * silently swapped.
	 */
	public PushInfo(int mTargetId, String mUrl, String mTitle, String mSubTitle, String mIconUrl, String mBtnText, String mPackageName, int mInDuration, int mOutDuration, int mDuration, boolean mIsDel, int mType, boolean mIsPackagePattern, long mLastTipsShow) {
		this.mTargetId = mTargetId;
		this.mUrl = mUrl;
		this.mTitle = mTitle;
		this.mSubTitle = mSubTitle;
		this.mIconUrl = mIconUrl;
		this.mBtnText = mBtnText;
		this.mPackageName = mPackageName;
		this.mInDuration = mInDuration;
		this.mOutDuration = mOutDuration;
		this.mDuration = mDuration;
		this.mIsDel = mIsDel;
		this.mType = mType;
		this.mIsPackagePattern = mIsPackagePattern;
		this.mLastTipsShow = mLastTipsShow;
	}

	public int getDuration() {
		return mDuration;
	}

	public int getInDuration() {
		return mInDuration;
	}

	public int getOutDuration() {
		return mOutDuration;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setInDuration(int inDuration) {
		mInDuration = inDuration;
	}

	public void setOutDuration(int outDuration) {
		mOutDuration = outDuration;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public String getBtnText() {
		return mBtnText;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public long getLastTipsShow() {
		return mLastTipsShow;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public int getTargetId() {
		return mTargetId;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getType() {
		return mType;
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean isDel() {
		return mIsDel;
	}

	public boolean isPackagePattern() {
		return mIsPackagePattern;
	}

	public void setBtnText(String btnText) {
		mBtnText = btnText;
	}

	public void setDel(boolean isDel) {
		mIsDel = isDel;
	}

	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	public void setLastTipsShow(long lastTipsShow) {
		mLastTipsShow = lastTipsShow;
	}

	public void setPackagePattern(boolean isPackagePattern) {
		mIsPackagePattern = isPackagePattern;
	}

	public void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
	}

	public void setTargetId(int targetId) {
		mTargetId = targetId;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		super.clone();
		// Every field is passed to the full constructor, so a field added later is copied only if
		// both the constructor and this call are extended.
		return new PushInfo(mTargetId, mUrl, mTitle, mSubTitle, mIconUrl, mBtnText, mPackageName, mInDuration, mOutDuration, mDuration, mIsDel, mType, mIsPackagePattern, mLastTipsShow);
	}

	/**
	 * A null argument returns null and leaves the fields unchanged.
	 */
	public PushInfo newInstanceConstructor(JSONObject dic, Context context) {
		if (dic == null){
			return null;
		}

		try {
			// Each key is read through JsonUtils. The type of the third argument, 0, "" or false,
			// picks the int, String or boolean form.
			this.mTargetId = JsonUtils.getValue(dic, "targetId", 0);
			this.mType = JsonUtils.getValue(dic, "type", 0);
			this.mUrl = JsonUtils.getValue(dic, "url", "");
			this.mPackageName = JsonUtils.getValue(dic, "packageName", "");
			this.mTitle = JsonUtils.getValue(dic, "title", "");
			this.mSubTitle = JsonUtils.getValue(dic, "subTitle", "");
			this.mIconUrl = JsonUtils.getValue(dic, "iconUrl", "");
			this.mBtnText = JsonUtils.getValue(dic, "btnText", "");
			this.mInDuration = JsonUtils.getValue(dic, "inDuration", 0);
			this.mOutDuration = JsonUtils.getValue(dic, "outDuration", 0);
			this.mDuration = JsonUtils.getValue(dic, "duration", 0);
			this.mIsDel = JsonUtils.getValue(dic, "del", false);
			this.mIsPackagePattern = JsonUtils.getValue(dic, "isPackagePattern", false);
			// 判断是否是以*结尾
			if (mIsPackagePattern == false && !TextUtils.isEmpty(mPackageName) && mPackageName.endsWith("*")) {
				mIsPackagePattern = true;
				// 去除包名后面的.*
				int lastInx = mPackageName.lastIndexOf('.');
				// This keeps everything before the last dot. With no dot, lastInx is -1, substring
				// throws, and the catch below leaves the pattern flag true and the name unchanged.
				mPackageName = mPackageName.substring(0, lastInx);
			}
		} catch (Throwable e) {
		}
		// Any exception during reading keeps the fields set up to that point, and this same object
		// is still returned.
		return this;
	}

	public Object newInstanceConstructor_2(JSONObject dic, Context context) {
		// Does the same work as newInstanceConstructor, but returns the result typed as Object.
		return newInstanceConstructor(dic, context);
	}

}
