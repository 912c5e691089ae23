/*
 * Holds one essay list entry and builds it from a JSON record through newInstanceConstructor,
 * which fills the receiving object and returns it. Besides counters and flags, it reads the author
 * either as a nested user object or as flat nick and image keys and parses nested picture objects.
 * It also turns the title, body and latest comment from HTML into spannable text, with emoticon
 * drawables laid over their codes. The latest comment is then joined after a nick line taken from
 * a string resource, whose first character is covered by a comment icon, to form one preview.
 * Gson-named fields can be filled by Gson too, but that skips all the derived text, and the
 * transient span fields are null on a Java-deserialized copy.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.Emoticon;
import com.norridor.android.entity.primitive.ListItem_Picture;
import com.norridor.android.entity.primitive.ListItem_User;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.j.date.DateFormatUtils;
import com.norridor.android.util.EmoticonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.jallarel.quavavel.android.util.ResourceUtils;
import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListItem_Essay implements Serializable {

    @SerializedName( ("essayId") )
    private int essayId;
    private int digest;
    private int fold;
    @SerializedName( ("type") )
    private int type;
    @SerializedName( ("title") )
    private String title;
    /**
     * Title with its HTML parsed; the source for the title emoticon offsets and for
     * spannableTitle.
     */
    private transient Spanned sTitle;
    private transient Spanned content;
    private int support;
    private int objection;
    private int commentsCount;
    private int pageView;
    private int priority;
    private String createTimeStr;
    /**
     * Kept in seconds as read, and mModifyTime is kept the same way; only the relative time
     * strings are made from the value times 1000.
     */
    private long mCreateTime;
    private long mModifyTime;
    private String mModifyTimeStr;
    private String detailUrl;
    /**
     * Set only when the record has a "user" object; otherwise null, with the nick and image read
     * from flat keys.
     */
    private ListItem_User user;
    private String userNick;
    /**
     * Filled only from the flat "userImg" key; stays unset when a "user" object is present.
     */
    private String userImg;
    private List<ListItem_Picture> essayImgs;
    private List<Emoticon> mTitleEmoticons;
    private transient SpannableString spannableTitle;
    private List<Emoticon> mContentEmoticons;
    private transient SpannableString spannableContent;
    private String commentNick;
    private transient Spanned commentContent;
    private List<Emoticon> mConmentContentEmoticons;
    /**
     * Nick line followed by the comment text; null when the record has no last comment text or no
     * commenter nick.
     */
    private transient SpannableStringBuilder spannableCommentContent;
    private boolean hot;
    private boolean mIsTop;
    @SerializedName( ("isLike") )
    private boolean mIsLike;
    @SerializedName( ("name") )
    private String mAppName;
    private String mAppIconUrl;

    public String getAppIconUrl() {
        return mAppIconUrl;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getCommentNick() {
        return commentNick;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public int getDigest() {
        return digest;
    }

    public int getEssayId() {
        return essayId;
    }

    public List<ListItem_Picture> getEssayImgs() {
        return essayImgs;
    }

    public int getFold() {
        return fold;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public String getModifyTimeStr() {
        return mModifyTimeStr;
    }

    public int getObjection() {
        return objection;
    }

    public int getPageView() {
        return pageView;
    }

    public int getPriority() {
        return priority;
    }

    public SpannableStringBuilder getSpannableCommentContent() {
        return spannableCommentContent;
    }

    public SpannableString getSpannableContent() {
        return spannableContent;
    }

    public SpannableString getSpannableTitle() {
        return spannableTitle;
    }

    public int getSupport() {
        return support;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public ListItem_User getUser() {
        return user;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getUserNick() {
        return userNick;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isLike() {
        return mIsLike;
    }

    public boolean isTop() {
        return mIsTop;
    }

    /**
     * Fills this instance rather than a new one, so each record needs its own receiver; returns
     * null only for a null json. Missing keys fall back to empty strings, zero, false or null, and
     * any throwable is swallowed, returning this with whatever fields were set before it.
     */
    public ListItem_Essay newInstanceConstructor(JSONObject json, Context context) {
        ListItem_Essay item = null;
        if (json == null) {
            return null;
        }
        try {
            item = this;
            item.mAppName = JsonUtils.getString(json, "name", "");
            item.hot = JsonUtils.getBoolean(json, "hot", false);
            item.essayId = JsonUtils.getInt(json, "essayId", 0);
            item.digest = JsonUtils.getInt(json, "digest", 0);
            item.fold = JsonUtils.getInt(json, "fold", 0);
            // The nested object comes back as its JSON text and is parsed again into
            // ListItem_User; a throw from that parse or from getNick ends reading here and leaves
            // the later fields unset.
            String jsonUser = JsonUtils.getString(json, "user", (String) null);
            if (jsonUser != null) {
                item.user = ApiUrls.fromJson(jsonUser, ListItem_User.class);
                item.userNick = item.user.getNick();
            } else {
                item.userNick = JsonUtils.getString(json, "nick", "");
                item.userImg = JsonUtils.getString(json, "userImg", "");
            }
            item.commentNick = JsonUtils.getString(json, "last_comment_user", "");
            item.type = JsonUtils.getInt(json, "type", 0);
            item.title = JsonUtils.getString(json, "title", "");
            // sTitle holds the text with its HTML parsed, while title keeps the raw HTML string
            // from the record.
            item.sTitle = Html.fromHtml(item.title);
            item.content = Html.fromHtml(JsonUtils.getString(json, "content", ""));
            // A missing "last_comment_content" gives an empty Spanned, which later triggers the
            // early return with no preview.
            item.commentContent = Html.fromHtml(JsonUtils.getString(json, "last_comment_content", ""));
            item.support = JsonUtils.getInt(json, "support", 0);
            item.objection = JsonUtils.getInt(json, "objection", 0);
            item.commentsCount = JsonUtils.getInt(json, "commentsCount", 0);
            item.pageView = JsonUtils.getInt(json, "page_view", 0);
            item.priority = JsonUtils.getInt(json, "priority", 0);
            item.mCreateTime = JsonUtils.getLong(json, "createTime", 0L);
            // Example: "createTime": 90 passes 90000 ms to formatTimeAgo, while mCreateTime itself
            // stays 90.
            item.createTimeStr = DateFormatUtils.formatTimeAgo(item.mCreateTime * 1000);
            item.mModifyTime = JsonUtils.getLong(json, "modifyTime", 0L);
            item.mModifyTimeStr = DateFormatUtils.formatTimeAgo(item.mModifyTime * 1000);
            item.detailUrl = JsonUtils.getString(json, "detailUrl", "");
            item.mIsTop = JsonUtils.getBoolean(json, "top", false);
            item.mIsLike = JsonUtils.getBoolean(json, "isLike", false);
            item.mAppIconUrl = JsonUtils.getString(json, "icon", "");
            // A missing key leaves essayImgs null, not empty; each element is read as its JSON
            // text and parsed into a ListItem_Picture.
            JSONArray jsonArray = JsonUtils.getJSONArray(json, "essayImgs", (JSONArray) null);
            if (jsonArray != null) {
                item.essayImgs = new ArrayList<ListItem_Picture>(jsonArray.length());
                for (int i = 0, size = jsonArray.length(); i < size; ++i) {
                    // A bad element throws and ends reading, so essayImgs keeps only the pictures
                    // before it and every emoticon and span step below is skipped.
                    item.essayImgs.add(ApiUrls.fromJson(jsonArray.getString(i), ListItem_Picture.class));
                }
            }

            // All three emoticon lists are parsed before any span is built; their offsets refer to
            // the parsed texts, which are the same objects the SpannableStrings wrap, so they line
            // up.
            item.mTitleEmoticons = EmoticonUtils.parseEmoticons(item.sTitle);
            item.mContentEmoticons = EmoticonUtils.parseEmoticons(item.content);
            item.mConmentContentEmoticons = EmoticonUtils.parseEmoticons(item.commentContent);
            item.spannableTitle = new SpannableString(item.sTitle);
            // A null context throws here, after spannableTitle exists but before any image is
            // attached, so the title stays plain and the content and comment spans stay null.
            Resources resources = context.getResources();
            for (Emoticon emoticon : item.mTitleEmoticons) {
                // 解析表情图片
                Drawable drawable = resources.getDrawable(emoticon.getResId());
                if (drawable != null) {
                    // ImageSpan draws the drawable within its bounds, so they are set to the
                    // intrinsic size; unset bounds would give an empty image.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    // Exclusive edges keep text inserted next to an emoticon out of the image.
                    item.spannableTitle.setSpan(imageSpan, emoticon.getStart(), emoticon.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Built the same way as the title, from the body text and its own emoticon list.
            item.spannableContent = new SpannableString(item.content);
            for (Emoticon emoticon : item.mContentEmoticons) {
                // 解析表情图片
                Drawable drawable = resources.getDrawable(emoticon.getResId());
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    item.spannableContent.setSpan(imageSpan, emoticon.getStart(), emoticon.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Without both a comment text and a commenter nick no preview is built and
            // spannableCommentContent stays null; nothing else is skipped, as the preview is the
            // last step.
            if (TextUtils.isEmpty(item.commentContent) || TextUtils.isEmpty(item.commentNick)) {
                return item;
            }
            // Local span; only the joined builder below is kept in a field.
            SpannableString span = new SpannableString(item.commentContent);
            for (Emoticon emoticon : item.mConmentContentEmoticons) {
                // 解析表情图片
                Drawable drawable = resources.getDrawable(emoticon.getResId());
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    span.setSpan(imageSpan, emoticon.getStart(), emoticon.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The nick is placed into the text_essay_comment_nick string with String.format; both
            // this resource and the icon below are looked up by name at runtime.
            SpannableString commentNickSpan = new SpannableString(String.format(resources.getString(
                    ResourceUtils.getResourceId(context, "string", "text_essay_comment_nick")), item.commentNick));
            int length = commentNickSpan.length();
            // An empty formatted string skips both the icon and the nick line, so the preview is
            // the comment alone.
            if (length > 0) {
                Drawable drawable = resources.getDrawable(ResourceUtils.getResourceId(context, "drawable", "ic_essay_comment"));
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    // The icon replaces whatever the first character of the formatted line is,
                    // covering index 0 to 1.
                    commentNickSpan.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                builder.append(commentNickSpan);
            }
            // Example: a nick line of length 8 followed by a comment of length 20 gives a
            // 28-character preview with the icon at index 0.
            builder.append(span);
            item.spannableCommentContent = builder;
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

    public void setAppIconUrl(String appIconUrl) {
        this.mAppIconUrl = appIconUrl;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setCommentNick(String commentNick) {
        this.commentNick = commentNick;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    /**
     * Expects seconds, matching the parser, and does not refresh createTimeStr; set that too when
     * the time changes.
     */
    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setDigest(int digest) {
        this.digest = digest;
    }

    public void setEssayId(int essayId) {
        this.essayId = essayId;
    }

    public void setEssayImgs(List<ListItem_Picture> essayImgs) {
        this.essayImgs = essayImgs;
    }

    public void setFold(int fold) {
        this.fold = fold;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setIsLike(boolean isLike) {
        this.mIsLike = isLike;
    }

    public void setIsTop(boolean isTop) {
        this.mIsTop = isTop;
    }

    /**
     * Expects seconds and does not refresh mModifyTimeStr.
     */
    public void setModifyTime(long modifyTime) {
        this.mModifyTime = modifyTime;
    }

    public void setModifyTimeStr(String modifyTimeStr) {
        this.mModifyTimeStr = modifyTimeStr;
    }

    public void setObjection(int objection) {
        this.objection = objection;
    }

    public void setPageView(int pageView) {
        this.pageView = pageView;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    /**
     * Does not rebuild sTitle or spannableTitle; they keep the text parsed last.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(ListItem_User user) {
        this.user = user;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    @Override
    public String toString() {
        // Debug text from most fields. It leaves out the create and modify values, the modify
        // string, the top and like flags, the app name and icon, and the joined comment preview,
        // and transient fields print as null on a deserialized copy.
        return "ListItem_App_Essay{" +
                "essayId=" + essayId +
                ", digest=" + digest +
                ", fold=" + fold +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", sTitle=" + sTitle +
                ", content=" + content +
                ", support=" + support +
                ", objection=" + objection +
                ", commentsCount=" + commentsCount +
                ", pageView=" + pageView +
                ", priority=" + priority +
                ", createTimeStr='" + createTimeStr + '\'' +
                ", user=" + user +
                ", userNick='" + userNick + '\'' +
                ", userImg='" + userImg + '\'' +
                ", essayImgs=" + essayImgs +
                ", titleEmoticons=" + mTitleEmoticons +
                ", spannableTitle=" + spannableTitle +
                ", contentEmoticons=" + mContentEmoticons +
                ", spannableContent=" + spannableContent +
                ", commentNick=" + commentNick +
                ", commentContent=" + commentContent +
                ", hot=" + hot +
                ", detailUrl='" + detailUrl + '\'' +
                '}';
    }
}
