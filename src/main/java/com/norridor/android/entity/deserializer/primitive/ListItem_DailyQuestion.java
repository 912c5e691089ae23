/*
 * Holds one daily-question entry and builds it from a JSON record through newInstanceConstructor,
 * which fills the receiving object itself and returns it. Reading the record also derives display
 * data. The creation time is turned from seconds into milliseconds and formatted, and the HTML
 * title is parsed for emoticons whose drawables are laid over the matching text as image spans.
 * The fields also carry Gson names, but Gson fills only the annotated fields and performs none of
 * these derivations. The span title is transient, so it is null on a Java-deserialized copy until
 * the parser runs again.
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
import com.norridor.android.j.date.DateFormatUtils;
import com.norridor.android.util.EmoticonUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class ListItem_DailyQuestion implements Serializable {

    @SerializedName ("icon")
    private String mAppIcon;

    @SerializedName ("essayId")
    private int mEssayId;

    @SerializedName( ("title") )
    private String mTitle;

    @SerializedName( ("createTime") )
    private long mTime;

    @SerializedName ("answered")
    private boolean mIsAnswered;

    @SerializedName ("commentsCount")
    private int mCommentsCount;

    @SerializedName( ("detailUrl") )
    private String mUrl;

    private String mTimeStr;
    private List<Emoticon> mTitleEmoticons;
    private transient SpannableString mSpannableTitle;

    public String getAppIcon() {
        return mAppIcon;
    }

    public int getCommentsCount() {
        return mCommentsCount;
    }

    public int getEssayId() {
        return mEssayId;
    }

    public SpannableString getSpannableTitle() {
        return mSpannableTitle;
    }

    public long getTime() {
        return mTime;
    }

    public String getTimeStr() {
        return mTimeStr;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isAnswered() {
        return mIsAnswered;
    }

    /**
     * Fills this instance rather than a new one, so each JSON record needs its own receiver;
     * returns null only for a null json. Missing keys fall back to empty strings, zero or false,
     * and any throwable is swallowed, so a failure part-way returns this with only the fields set
     * before it.
     */
    public ListItem_DailyQuestion newInstanceConstructor(JSONObject json, Context context) {
        ListItem_DailyQuestion item = null;
        if (json == null) {
            return null;
        }
        try {
            item = this;
            item.mAppIcon = JsonUtils.getString(json, "icon", "");
            item.mEssayId = JsonUtils.getInt(json, "essayId", 0);
            item.mTitle = JsonUtils.getString(json, "title", "");
            item.mCommentsCount = JsonUtils.getInt(json, "commentsCount", 0);
            // Example: "createTime": 60 gives mTime 60000, the epoch milliseconds that Date
            // expects below.
            item.mTime = JsonUtils.getLong(json, "createTime", 0L) * 1000;
            item.mIsAnswered = JsonUtils.getBoolean(json, "answered", false);
            item.mUrl = JsonUtils.getString(json, "detailUrl", "");

            // Reads mTitle, which is item.mTitle because item is this; emoticon offsets come from
            // this parsed text, and the SpannableString below wraps the same text, so the offsets
            // line up.
            Spanned sTitle = Html.fromHtml(mTitle);
            item.mTimeStr = DateFormatUtils.formatDateTime(new Date(item.mTime));

            item.mTitleEmoticons = EmoticonUtils.parseEmoticons(sTitle);
            // Created before the resource lookup, so a null context or a failing drawable still
            // leaves a plain-text title instead of null.
            item.mSpannableTitle = new SpannableString(sTitle);

            Resources resources = context.getResources();
            for (Emoticon emoticon : item.mTitleEmoticons) {
                // 解析表情图片
                Drawable drawable = resources.getDrawable(emoticon.getResId());
                if (drawable != null) {
                    // ImageSpan draws the drawable within its bounds, so without setting them to
                    // the intrinsic size the image would have no size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    // Covers the emoticon's own characters from start to end; exclusive edges keep
                    // text inserted next to it out of the image.
                    item.mSpannableTitle.setSpan(imageSpan, emoticon.getStart(), emoticon.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Throwable ignored) {
        }
        return item;
    }

    /**
     * Same as newInstanceConstructor, with the result typed as Object.
     */
    public Object newInstanceAsObject(JSONObject json, Context context) {
        return newInstanceConstructor(json, context);
    }

    public void setAnswered(boolean isAnswered) {
        this.mIsAnswered = isAnswered;
    }

    public void setAppIcon(String appIcon) {
        this.mAppIcon = appIcon;
    }

    public void setCommentsCount(int commentsCount) {
        this.mCommentsCount = commentsCount;
    }

    public void setEssayId(int essayId) {
        this.mEssayId = essayId;
    }

    /**
     * Does not refresh mTimeStr; a caller changing the time must set the string as well.
     */
    public void setTime(long time) {
        this.mTime = time;
    }

    public void setTimeStr(String timeStr) {
        this.mTimeStr = timeStr;
    }

    /**
     * Does not rebuild the span title, which keeps the text parsed last.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
