/*
 * Models an essay (type 1, 2 or 3 per the note below) parsed from JSON, and builds its display
 * text for Android views. The constructor turns HTML content into a Spanned and prepends a bold
 * title when one exists. It then records emoticon positions in that combined text. buildSpannable
 * later turns those positions into image spans, and caches the result the first time it is called
 * with a Context.
 */
package com.norridor.android.model.nonproguard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.norridor.android.R;
import com.norridor.android.j.date.DateFormatUtils;
import com.norridor.android.util.EmoticonUtils;
import com.norridor.android.entity.Emoticon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.common.android.core.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略信息
 * 
 */
public class ListItem_Essay implements Serializable {
	// type:类型(1-攻略，2-交流，3-荣誉)
	// essayImg List<Item_Picture>
	protected int essayId;
	/**
	 * Set only when the payload has a "user" object; otherwise the flat nick and userImg fields
	 * are filled instead.
	 */
	protected Item_User user;
	protected int type;
	protected String title;
	/**
	 * Transient, like spannable and contentWithTitle, so Java serialization drops it and a
	 * deserialized instance holds null here.
	 */
	protected transient Spanned content;
	protected int support;
	protected int objection;
	protected int commentsCount;
	protected int pageView;
	protected int priority;
	protected List images;
	/**
	 * Not read from JSON; it changes only through setSelected.
	 */
	protected boolean selected;
	protected String createTime;
	/**
	 * Emoticon positions whose offsets refer to contentWithTitle, not to content.
	 */
	protected List spans;
	protected transient SpannableString spannable;
	protected String nick;
	protected transient Spanned contentWithTitle;
	protected String userImg;

	/**
	 * The first call builds and caches the spannable, and later calls return that same object
	 * whatever Context is passed. Each Emoticon's drawable is sized to its intrinsic width and
	 * height and attached as a baseline-aligned ImageSpan over its start to end range.
	 */
	public SpannableString buildSpannable(Context context) {
		if (null == spannable) {
			spannable = new SpannableString(null == contentWithTitle ? "" : contentWithTitle);
			// A null spans list is treated as empty, so the result is plain text with no images.
			for (Iterator it = (null == spans ? new ArrayList() : spans).iterator(); it.hasNext();) {
				Emoticon span = (Emoticon) it.next();
				Drawable imageDrawable = context.getResources().getDrawable(
						span.getResId());
				if (null != imageDrawable) {
					imageDrawable.setBounds(0, 0,
							imageDrawable.getIntrinsicWidth(),
							imageDrawable.getIntrinsicHeight());
					ImageSpan imageSpan = new ImageSpan(imageDrawable,
							ImageSpan.ALIGN_BASELINE);
					spannable.setSpan(imageSpan, span.getStart(), span.getEnd(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
		}
		return spannable;
	}

	/**
	 * Leaves every field at its Java default, with title and spans null.
	 */
	public ListItem_Essay() {

	}

	public void setSupport(int support) {
		this.support = support;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return this.selected;
	}
	
	/**
	 * Null when the payload carried a "user" object; read the name from getUser in that case.
	 */
	public String getNick() {
		return nick;
	}

	public ListItem_Essay(String response) throws JSONException {
		this(new JSONObject(response));
	}

	public ListItem_Essay(JSONObject json) {
		if (null == json) {
			return;
		}
		try {
			essayId = JsonUtil.optInt(json, "essayId", 0);
			// Exactly one of user or nick/userImg gets filled, depending on whether a "user"
			// object is present.
			JSONObject userObject = JsonUtil.optJSONObject(json, "user", (JSONObject)null);
			if (null != userObject) {
				user = new Item_User(userObject);
			} else {
				nick = JsonUtil.optString(json, "nick", "");
				userImg = JsonUtil.optString(json, "userImg", "");
			}
			type = JsonUtil.optInt(json, "type", 0);
			title = JsonUtil.optString(json, "title", "");
			content = Html.fromHtml(JsonUtil.optString(json, "content", ""));
			support = JsonUtil.optInt(json, "support", 0);
			objection = JsonUtil.optInt(json, "objection", 0);
			commentsCount = JsonUtil.optInt(json, "commentsCount", 0);
			pageView = JsonUtil.optInt(json, "pageView", 0);
			priority = JsonUtil.optInt(json, "priority", 0);
			// The seconds value is multiplied in long arithmetic, so 1500000000 becomes
			// 1500000000000 ms without int overflow; an absent key gives 0.
			createTime = DateFormatUtils.formatTimeAgo(JsonUtil.optLong(json, "createTime", 0l) * 1000);
			JSONArray imageArray = JsonUtil.optJSONArray(json, "essayImg", (JSONArray)null);
			if (null != imageArray) {
				// images stays null when "essayImg" is absent.
				images = new ArrayList(imageArray.length());
				for (int i = 0, size = imageArray.length(); i < size; i++) {
					images.add(new Item_Picture(imageArray.getJSONObject(i)));
				}
			}
			// With a title, the header markup and the text of content are joined, then parsed as
			// HTML once more. For title "Tips", the title shows in bold on a line above the
			// content.
			if (title.length() != 0) {
				SpannableString header = new SpannableString("<strong>" + title + "</strong><br/>");
		        header.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        contentWithTitle = Html.fromHtml(TextUtils.concat(header, content).toString());
			} else {
				// With no title, contentWithTitle is the same object as content.
				contentWithTitle = content;
			}
			// Must run after contentWithTitle is set, since buildSpannable applies these offsets
			// to that text.
			spans = EmoticonUtils.parseEmoticons(contentWithTitle);
        } catch (Throwable tr) {
        }
	}

	public String getUserImg() {
		return userImg;
	}

	public List getImages() {
		return images;
	}

	public Item_User getUser() {
		return user;
	}

	public int getEssayId() {
		return essayId;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public Spanned getContent() {
		return content;
	}

	public int getSupport() {
		return support;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public int getPageView() {
		return pageView;
	}

	public String getCreateTime() {
		return createTime;
	}
	
	/**
	 * Maps 1, 2 and 3 to their string resources; any other value, including the default 0, gets
	 * the same string as type 2.
	 */
	public String getTypeName(Context context) {
		String typeString = "";
		switch (getType()) {
			case 1:
				typeString = context.getString(R.string.type_tutorial);
				break;
				
			case 2:
				typeString = context.getString(R.string.type_communication);
				break;
	
			case 3:
				typeString = context.getString(R.string.type_honor);
				break;
			
			default:
				typeString = context.getString(R.string.type_communication);
				break;
		}
		return typeString;
	}
}
