/*
 * Builds an essay detail from the "essay" object of a JSON reply: author, linked app, title, HTML
 * content, counters, images and emoticon positions, with a display time formatted once at parse
 * time. getSpannableContent later turns the HTML text into a SpannableString with each emoticon
 * drawn as an image, and caches the result. The Spanned forms are transient, so after
 * deserialization only contentHtml and the emoticon list remain, and the text is rebuilt on
 * demand.
 */
package com.norridor.android.model.nonproguard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.norridor.android.j.date.DateFormatUtils;
import com.norridor.android.util.EmoticonUtils;
import com.norridor.android.entity.Emoticon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.base.lib.util.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文详情
 * 
 * 
 */
public class DetailItem_Essay implements Serializable {

	private int essayId;
	private Item_User user;
	private ListItem_App app;
	private String title;
	/**
	 * Parsed form of contentHtml; the emoticon offsets index into this text.
	 */
	private transient Spanned content;
	private String contentHtml;
	private int support;
	private int objectionCount;
	private List images;
	private List emoticons;
	private int commentsCount;
	private long createTime;
	private String formattedTime;

	/**
	 * Filled by the first getSpannableContent call and reused by every later call, whatever
	 * Context is passed.
	 */
	private transient SpannableString spannableContent;

	/**
	 * Leaves every field null or 0, so getSpannableContent yields an empty string.
	 */
	public DetailItem_Essay() {

	}

	public DetailItem_Essay(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public DetailItem_Essay(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			JSONObject essay = JsonHelper.optJSONObject(json, "essay", (JSONObject) null);
			if (essay != null) {
				this.essayId = JsonHelper.optInt(essay, "essayId", 0);
				JSONObject user = JsonHelper.optJSONObject(essay, "user", (JSONObject) null);
				if (user != null) {
					this.user = new Item_User(user);
				}
				this.title = JsonHelper.optString(essay, "title", "");
				this.contentHtml = JsonHelper.optString(essay, "content", "");
				this.content = Html.fromHtml(this.contentHtml);
				this.support = JsonHelper.optInt(essay, "support", 0);
				this.objectionCount = JsonHelper.optInt(essay, "objection", 0);
				this.commentsCount = JsonHelper.optInt(essay, "commentsCount", 0);
				this.createTime = JsonHelper.optLong(essay, "createTime", 0L);
				// createTime 以秒为单位
				this.formattedTime = DateFormatUtils.formatDate(new Date(this.createTime * 1000));
				JSONObject app = JsonHelper.optJSONObject(essay, "app", (JSONObject) null);
				if (app != null) {
					this.app = new ListItem_App(app);
				}
				// images is non-null whenever an essay object is present, even when there is no
				// essayImg array.
				this.images = new ArrayList<Item_Picture>();
				JSONArray essayImg = JsonHelper.optJSONArray(essay, "essayImg", (JSONArray) null);
				if (essayImg != null) {
					int length = essayImg.length();
					for (int i = 0; i < length; i++) {
						this.images.add(new Item_Picture(essayImg
								.getJSONObject(i)));
					}
				}
				// Emoticons are located in the parsed Spanned, so their start and end match
				// positions in the SpannableString later built from the same text.
				this.emoticons = EmoticonUtils.parseEmoticons(this.content);
			}
		} catch (Throwable e) {

		}
	}

	public SpannableString getSpannableContent(Context context) {
		if (this.spannableContent == null) {
			// Rebuilds content from contentHtml when deserialization dropped the transient field.
			if (this.content == null && this.contentHtml != null) {
				this.content = Html.fromHtml(this.contentHtml);
			}
			this.spannableContent = new SpannableString(this.content == null ? "" : this.content);
			for (Emoticon emoticon : this.emoticons == null ? new ArrayList<Emoticon>() : (List<Emoticon>) this.emoticons) {
				Drawable drawable = context.getResources().getDrawable(
						emoticon.getResId());
				if (drawable != null) {
					// Setting the bounds to the intrinsic size makes the ImageSpan draw the image
					// at its natural width and height on the text baseline.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(drawable,
							ImageSpan.ALIGN_BASELINE);
					this.spannableContent.setSpan(span,
							emoticon.getStart(), emoticon.getEnd(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
		}
		return this.spannableContent;
	}

	public ListItem_App getApp() {
		return this.app;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public List getImages() {
		return this.images;
	}

	public int getEssayId() {
		return this.essayId;
	}

	public String getFormattedTime() {
		return this.formattedTime;
	}

	public Item_User getUser() {
		return this.user;
	}

	public int getCommentsCount() {
		return this.commentsCount;
	}

	public String getTitle() {
		return this.title;
	}

	public int getSupport() {
		return this.support;
	}

}
