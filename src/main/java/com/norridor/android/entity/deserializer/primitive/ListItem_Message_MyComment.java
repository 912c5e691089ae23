/*
 * Parses a comment entry: app name, icon and id, post and comment ids, a detail link, a creation
 * time in milliseconds, and the post title and comment text as SpannableStrings with emoticons
 * drawn as images. newInstanceConstructor fills and returns the receiving instance, or returns
 * null for a null root, and needs a Context to load emoticon drawables. The SerializedName keys
 * match the keys read by hand.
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

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.Emoticon;
import com.norridor.android.util.EmoticonUtils;

import java.io.Serializable;
import java.util.List;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class ListItem_Message_MyComment implements Serializable {

	@SerializedName("name")
	private String mAppName;
	@SerializedName("appId")
	private int mAppId;
	@SerializedName("essayId")
	private int mPostId;
	@SerializedName("commentId")
	private int mCommentId;
	@SerializedName("detailUrl")
	private String mDetailUrl;
	@SerializedName("title")
	private transient SpannableString mSpannableEssayTitle;
	@SerializedName("commentContent")
	private transient SpannableString mSpannableCommentContent;
	@SerializedName("time")
	private long mCreationTime;
	@SerializedName("icon")
	private String mAppIcon;

	public ListItem_Message_MyComment() {

	}

    public ListItem_Message_MyComment newInstanceConstructor(JSONObject rootObj,Context mContext) {
		if (rootObj == null) {
			return null;
		}

		// a parse failure still returns this partially filled instance
		ListItem_Message_MyComment comment = this;
		try {
			mAppName = JsonUtils.getValue(rootObj, "name", "");
			mAppId = JsonUtils.getValue(rootObj, "appId", 0);
			mDetailUrl = JsonUtils.getValue(rootObj, "detailUrl", "");
			mPostId = JsonUtils.getValue(rootObj, "essayId", 0);
			// Turned into milliseconds at parse time, unlike ListItem_Message, which stores
			// seconds: time 60 stores 60000.
			mCreationTime = JsonUtils.getValue(rootObj, "time",0l) * 1000;
			String title = JsonUtils.getValue(rootObj, "title", "");
			String commentContent = JsonUtils.getValue(rootObj, "commentContent", "");
			// Both strings are converted from HTML before the emoticon search, so marker positions
			// refer to the converted text that the SpannableStrings copy.
			Spanned essayTitleSpanned = Html.fromHtml(title);
			Spanned commentContentSpanned = Html.fromHtml(commentContent);
			List<Emoticon> essayEmoticons = EmoticonUtils.parseEmoticons(essayTitleSpanned);
			List<Emoticon> commentEmoticons = EmoticonUtils.parseEmoticons(commentContentSpanned);
			mSpannableEssayTitle = new SpannableString(essayTitleSpanned);
			mSpannableCommentContent = new SpannableString(commentContentSpanned);
			// context is first used here; a null one stops parsing before the emoticon spans and
			// before the two fields read after the loops.
			Resources res = mContext.getResources();
			for (Emoticon emoticon : essayEmoticons) {
				Drawable drawable = res.getDrawable(emoticon.getResId());
				if (drawable == null) continue;
				// Bounds are set to the intrinsic size because ImageSpan draws the drawable within
				// them.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ImageSpan imageSpan = new ImageSpan(drawable);
				// Both loops use the default ImageSpan alignment and cover the marker's
				// start-to-end range with the image.
				mSpannableEssayTitle.setSpan(imageSpan, emoticon.getStart(), emoticon.getEnd(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			for (Emoticon emoticon : commentEmoticons) {
				Drawable drawable = res.getDrawable(emoticon.getResId());
				if (drawable == null) continue;
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ImageSpan imageSpan = new ImageSpan(drawable);
				mSpannableCommentContent.setSpan(imageSpan, emoticon.getStart(), emoticon.getEnd(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// Read after the emoticon loops, so an exception in them leaves commentId and the icon
			// at their previous values.
			mCommentId = JsonUtils.getValue(rootObj, "commentId", 0);
			// Falls back to null, not to an empty string as the other string fields here do.
			mAppIcon = JsonUtils.getValue(rootObj, "icon", (String) null);
		} catch (Throwable e) {
		}
		return comment;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String pAppName) {
		mAppName = pAppName;
	}

	public int getAppId() {
		return mAppId;
	}

	public void setAppId(int pAppId) {
		mAppId = pAppId;
	}

	public String getDetailUrl() {
		return mDetailUrl;
	}

	public void setDetailUrl(String pDetailUrl) {
		mDetailUrl = pDetailUrl;
	}

	public int getPostId() {
		return mPostId;
	}

	public void setPostId(int pPostId) {
		mPostId = pPostId;
	}

	public long getCreationTime() {
		return mCreationTime;
	}

	public void setCreationTime(long pCreationTime) {
		mCreationTime = pCreationTime;
	}

	public SpannableString getSpannableEssayTitle() {
		return mSpannableEssayTitle;
	}

	public void setSpannableEssayTitle(SpannableString pSpannableEssayTitle) {
		mSpannableEssayTitle = pSpannableEssayTitle;
	}

	public SpannableString getSpannableCommentContent() {
		return mSpannableCommentContent;
	}

	public void setSpannableCommentContent(SpannableString pSpannableCommentContent) {
		mSpannableCommentContent = pSpannableCommentContent;
	}

	public int getCommentId() {
		return mCommentId;
	}

	public void setCommentId(int pCommentId) {
		mCommentId = pCommentId;
	}

	public String getAppIcon() {
		return mAppIcon;
	}

	public void setAppIcon(String pAppIcon) {
		mAppIcon = pAppIcon;
	}
}
