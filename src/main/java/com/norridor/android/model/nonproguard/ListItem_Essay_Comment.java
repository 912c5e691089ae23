/*
 * Models a comment on an essay, parsed from JSON. It carries HTML content, a formatted date, an
 * optional user, honor medals, images, and support and reply counts. The constructor records
 * emoticon positions in the content. buildSpannable then turns them into image spans over that
 * content and caches the result for later calls.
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
import java.util.Iterator;
import java.util.List;

import net.common.android.core.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ListItem_Essay_Comment implements Serializable {
	// commentId:评论id
	// commentCount:该评论有多少人评过此评论
	// content:评论内容
	// support:该评论有多少人支持
	// commentImg:评论的图片
	// createTime:评论时间
	private int commentId;
	private Item_User user;
	private Spanned content;
	private int support;
	private int commentCount;
	private String createTime;
	private List images;
	private List honors;
	protected List spans;
	/**
	 * Cache filled by the first buildSpannable call and returned unchanged afterwards.
	 */
	protected SpannableString spannable;

	/**
	 * Requires spans to be non-null. The JSON constructor ensures this unless it was given null.
	 * Offsets apply to content directly, since comments have no title prefix.
	 */
	public SpannableString buildSpannable(Context context) {
		if (null == spannable) {
			spannable = new SpannableString(content);
			for (Iterator it = spans.iterator(); it.hasNext();) {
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

	public int getCommentId() {
		return commentId;
	}

	public ListItem_Essay_Comment(String response) throws JSONException {
        this(new JSONObject(response));
	}

	/**
	 * Any exception stops parsing, and the fields after the failing step keep their defaults,
	 * except spans, which is left as an empty list.
	 */
	public ListItem_Essay_Comment(JSONObject json) {
		if (null == json) {
			return;
		}
        try {
	        commentId = JsonUtil.optInt(json, "commentId", 0);
	        content = Html.fromHtml(JsonUtil.optString(json, "content", ""));
	        // Read as an int and widened to long, so createTime 1500000000 becomes 1500000000000
	        // ms after the long multiplication below.
	        long time = JsonUtil.optInt(json, "createTime", 0);
	        createTime = DateFormatUtils.formatDate(new Date(time * 1000));
	        // user stays null when the payload has no "user" object.
	        JSONObject userObject = JsonUtil.optJSONObject(json, "user", (JSONObject)null);
	        if (null != userObject) {
	            user = new Item_User(userObject);
	        }
	        // honors is non-null once parsing passes this point, even when there is no "honor"
	        // array.
	        honors = new ArrayList();
	        //honor
	        JSONArray honorArray = JsonUtil.optJSONArray(json, "honor", (JSONArray)null);
	        if (null != honorArray) {
	            for (int i = 0, size = honorArray.length(); i < size; i++) {
	                honors.add(new Item_Medal(honorArray.getJSONObject(i)));
	            }
	        }
	        JSONArray imageArray = JsonUtil.optJSONArray(json, "commentImg", (JSONArray)null);
	        if (null != imageArray) {
	            // images stays null when "commentImg" is absent, unlike honors.
	            images = new ArrayList(imageArray.length());
	            for (int i = 0, size = imageArray.length(); i < size; i++) {
	                images.add(new Item_Picture(imageArray.getJSONObject(i)));
	            }
	        }
	        support = JsonUtil.optInt(json, "support", 0);
	        commentCount = JsonUtil.optInt(json, "commentCount", 0);
	        // Runs last, so an exception anywhere above leaves spans to the fallback in the catch
	        // block.
	        spans = EmoticonUtils.parseEmoticons(content);
		} catch (Throwable tr) {
			if (null == spans) {
				spans = new ArrayList();
			}
        }
	}

	public Item_User getUser() {
		return user;
	}

	public List getImages() {
		return images;
	}

	public String getCreateTime() {
		return createTime;
	}
}
