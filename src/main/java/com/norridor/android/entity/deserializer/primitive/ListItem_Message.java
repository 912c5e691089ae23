/*
 * Turns one message JSON object into display-ready data: plain id and name fields, HTML text
 * converted to Spanned, two image lists, a relative time string and a nested user.
 * newInstanceConstructor fills the receiving instance, needs a Context to load emoticon drawables,
 * and returns the instance. Emoticon markers found in the essay and comment text are overlaid with
 * ImageSpans in SpannableString copies, while the original Spanned fields keep the plain text. The
 * Spanned and SpannableString fields are transient and come back null after Java deserialization.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.norridor.android.entity.Emoticon;
import com.norridor.android.entity.primitive.ListItem_Picture;
import com.norridor.android.entity.primitive.ListItem_User;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.util.EmoticonUtils;
import com.norridor.android.j.date.DateFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class ListItem_Message implements Serializable {

	private int mCommentId;
	private int mAppId;
	private String mAppName;
	private String mAppIcon;
	private int mEssayId;
	private transient Spanned mEssayContent;
	private transient Spanned mCommentContent;
	/**
	 * Replaced by a new list on every parse, so it is empty rather than null when commentImgs is
	 * absent or yields no array.
	 */
	private List<ListItem_Picture> mCommentImgList;
	private boolean mIsCheck;
	/**
	 * Holds seconds as received; only mCreateTimeStr is worked out in milliseconds.
	 */
	private long mCreateTime;
	private String mCreateTimeStr;
	private transient SpannableString mSpannableCommentContent;
	private transient SpannableString mSpannableEssayContent;
	private String mDetailUrl;
	private List<ListItem_Picture> mEssayImgList;
	private ListItem_User mUserInfo;
	private int mType;

	public ListItem_Message() {

	}

    public ListItem_Message newInstanceConstructor(JSONObject rootObj,Context context) {
		if (rootObj == null) {
			return null;
		}

		// a parse failure still returns this partially filled instance
		ListItem_Message message = this;
		try {
			mAppId = JsonUtils.getValue(rootObj, "appId", 0);
			mAppName = JsonUtils.getValue(rootObj, "name", "");
			mAppIcon = JsonUtils.getValue(rootObj, "icon", "");
			mEssayId = JsonUtils.getValue(rootObj, "essayId", 0);
			mEssayContent = Html.fromHtml(JsonUtils.getValue(rootObj, "essayContent", ""));
			mCommentContent = Html.fromHtml(JsonUtils.getValue(rootObj, "commentContent", ""));
			mCommentId = JsonUtils.getValue(rootObj, "commentId", 0);
			mType = JsonUtils.getValue(rootObj, "type", 0);
			mCommentImgList = new ArrayList<ListItem_Picture>();

            // The images arrive as a JSON array encoded inside a string; the null fallback marks
            // the key as absent so array parsing is skipped.
            String commentImgs = JsonUtils.getValue(rootObj, "commentImgs",(String)null);
			if (commentImgs != null) {
				// The array class as target lets the helper build ListItem_Picture elements
				// directly; a null result adds nothing to the list.
				ListItem_Picture[] imgs = ApiUrls.fromJson(commentImgs, ListItem_Picture[].class);
				if (imgs != null) {
					mCommentImgList.addAll(Arrays.asList(imgs));
				}
			}

            String essayImgs = JsonUtils.getValue(rootObj, "essayImgs",(String)null);
			// Created before its null check, the same as the comment list, so a missing essayImgs
			// key still leaves an empty list.
			mEssayImgList = new ArrayList<ListItem_Picture>();
			if (essayImgs != null) {
				ListItem_Picture[] imgs = ApiUrls.fromJson(essayImgs, ListItem_Picture[].class);
				if (imgs != null) {
					mEssayImgList.addAll(Arrays.asList(imgs));
				}
			}
			// Stored upstream as an int: any nonzero check value, for example 2, becomes true, and
			// 0 or a missing key becomes false.
			mIsCheck = JsonUtils.getValue(rootObj, "check", 0) != 0;
			mCreateTime = JsonUtils.getValue(rootObj, "time", 0L);
			// Seconds become milliseconds before formatting: time 60 is passed on as 60000.
			mCreateTimeStr = DateFormatUtils.formatTimeAgo(mCreateTime * 1000);
			mDetailUrl = JsonUtils.getValue(rootObj, "detailUrl", "");

			List<Emoticon> essay_emoticons = EmoticonUtils.parseEmoticons(mEssayContent);
			// First use of context; the emoticon spans and the user parsing after them are only
			// reached with a non-null context.
			Resources res = context.getResources();
			// A span-capable copy of the essay text, so the image spans go here and mEssayContent
			// keeps its plain characters.
			mSpannableEssayContent = new SpannableString(mEssayContent);
			for (Emoticon emoticon : essay_emoticons) {
				Drawable drawable = res.getDrawable(emoticon.getResId());
				// An emoticon whose resource gives no drawable stays as its plain text marker.
				if (drawable == null) {
					continue;
				}

				// ImageSpan draws the drawable inside its bounds, so they are set to its intrinsic
				// size; bounds left at zero would draw nothing.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				// Essay emoticons align with the text baseline, while the comment loop below uses
				// the ImageSpan default alignment.
				ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				// The span covers the marker from start to end, so the image shows in place of
				// those characters; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of
				// the span.
				mSpannableEssayContent.setSpan(imageSpan, emoticon.getStart(), emoticon.getEnd(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			List<Emoticon> comment_emoticons = EmoticonUtils.parseEmoticons(mCommentContent);
			mSpannableCommentContent = new SpannableString(mCommentContent);
			for (Emoticon emoticon : comment_emoticons) {
				Drawable drawable = res.getDrawable(emoticon.getResId());
				if (drawable == null) {
					continue;
				}
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ImageSpan imageSpan = new ImageSpan(drawable);
				mSpannableCommentContent.setSpan(imageSpan, emoticon.getStart(), emoticon.getEnd(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// The user arrives as nested JSON text and is mapped to ListItem_User by the same
			// helper that builds the image arrays.
			String user_info = JsonUtils.getValue(rootObj, "user", "");
			if (user_info != null) {
				mUserInfo = ApiUrls.fromJson(user_info, ListItem_User.class);
			} else {
				mUserInfo = null;
			}
		} catch (Throwable e) {
		}

		return message;
	}

	@Override
    public String toString() {
		// Prints both the plain and the spanned texts, which appear as their characters with no
		// span details.
		return "ListItem_Message{" +
				"mCommentId=" + mCommentId +
				", mAppId=" + mAppId +
				", mAppName='" + mAppName + '\'' +
				", mAppIcon='" + mAppIcon + '\'' +
				", mEssayId=" + mEssayId +
				", mEssayContent=" + mEssayContent +
				", mCommentContent=" + mCommentContent +
				", mCommentImgList=" + mCommentImgList +
				", mIsCheck=" + mIsCheck +
				", mCreateTime=" + mCreateTime +
				", mCreateTimeStr='" + mCreateTimeStr + '\'' +
				", mSpannableEssayContent=" + mSpannableEssayContent +
				", mSpannableCommentContent=" + mSpannableCommentContent +
				", mDetailUrl='" + mDetailUrl + '\'' +
				", mEssayImgList=" + mEssayImgList +
				", mUserInfo=" + mUserInfo +
				", mType=" + mType +
				'}';
	}

	public int getCommentId() {
		return mCommentId;
	}

	public void setCommentId(int pCommentId) {
		mCommentId = pCommentId;
	}

	public int getAppId() {
		return mAppId;
	}

	public void setAppId(int pAppId) {
		mAppId = pAppId;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String pAppName) {
		mAppName = pAppName;
	}

	public String getAppIcon() {
		return mAppIcon;
	}

	public void setAppIcon(String pAppIcon) {
		mAppIcon = pAppIcon;
	}

	public int getEssayId() {
		return mEssayId;
	}



	public Spanned getCommentContent() {
		return mCommentContent;
	}

	public void setCommentContent(Spanned pCommentContent) {
		mCommentContent = pCommentContent;
	}

	public List<ListItem_Picture> getCommentImgList() {
		return mCommentImgList;
	}

	public void setCommentImgList(List<ListItem_Picture> pCommentImgList) {
		mCommentImgList = pCommentImgList;
	}

	public boolean isCheck() {
		return mIsCheck;
	}

	public void setIsCheck(boolean pCheck) {
		mIsCheck = pCheck;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(long pCreateTime) {
		mCreateTime = pCreateTime;
	}

	public String getCreateTimeStr() {
		return mCreateTimeStr;
	}

	public void setCreateTimeStr(String pCreateTimeStr) {
		mCreateTimeStr = pCreateTimeStr;
	}


	public SpannableString getSpannableEssayContent() {
		return mSpannableEssayContent;
	}

	public void setSpannableEssayContent(SpannableString pSpannableEssayContent) {
		mSpannableEssayContent = pSpannableEssayContent;
	}

	public SpannableString getSpannableCommentContent() {
		return mSpannableCommentContent;
	}

	public void setSpannableCommentContent(SpannableString pSpannableCommentContent) {
		mSpannableCommentContent = pSpannableCommentContent;
	}

	public String getDetailUrl() {
		return mDetailUrl;
	}

	public void setDetailUrl(String pDetailUrl) {
		mDetailUrl = pDetailUrl;
	}

	public List<ListItem_Picture> getEssayImgList() {
		return mEssayImgList;
	}

	public void setEssayImgList(List<ListItem_Picture> pEssayImgList) {
		mEssayImgList = pEssayImgList;
	}

	public void setEssayId(int pEssayId) {
		mEssayId = pEssayId;
	}

	public Spanned getEssayContent() {
		return mEssayContent;
	}

	public void setEssayContent(Spanned pEssayContent) {
		mEssayContent = pEssayContent;
	}

	public ListItem_User getUserInfo() {
		return mUserInfo;
	}

	public void setUserInfo(ListItem_User pUserInfo) {
		mUserInfo = pUserInfo;
	}

	public int getType() {
		return mType;
	}

	public void setType(int pType) {
		mType = pType;
	}
}
