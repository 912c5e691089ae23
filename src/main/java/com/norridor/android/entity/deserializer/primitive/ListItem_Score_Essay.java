/*
 * Builds a game-score essay list item from JSON. It holds counts, flags, two timestamps with
 * formatted strings, author data, pictures, and the title and body as HTML-parsed text with
 * emoticon image spans. newInstanceConstructor fills the instance it is called on and returns it,
 * so an empty object is created first and then handed the JSON and a Context. The author arrives
 * in one of two shapes: a nested user string, or flat nick and userImg keys. The Spanned and
 * SpannableString fields are transient, while the raw title, the emoticon position lists and the
 * other fields are written by Java serialization. The @SerializedName keys apply only when Gson
 * decodes the class; the manual parser reads its keys by hand.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.Emoticon;
import com.norridor.android.entity.primitive.ListItem_Picture;
import com.norridor.android.entity.primitive.ListItem_User;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.util.EmoticonUtils;
import com.norridor.android.j.date.DateFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏评分
 */
public class ListItem_Score_Essay implements Serializable {

    /**
     * Gson takes this field's key from the annotation. Unannotated fields such as digest are
     * matched by their field names, which is why those keys differ from the ones the manual parser
     * reads.
     */
    @SerializedName("essayId")
    private int essayId;
    private int digest;

    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;

    @SerializedName("score")
    private String score;

    /**
     * Filled only when the JSON carries a "user" string; otherwise it stays null and userNick and
     * userImg hold the author instead.
     */
    private ListItem_User user;

    /**
     * The body after Html.fromHtml; transient, so it is null after Java deserialization until
     * newInstanceConstructor runs again.
     */
    private transient Spanned content;
    /**
     * HTML-parsed form of title; the raw title string stays in title with its tags.
     */
    private transient Spanned sTitle;

    private int support;

    private int commentsCount;

    private int priority;
    /**
     * Raw "createTime" value kept unscaled; createTimeStr is formatted from it times 1000.
     */
    private long mCreateTime;

    private String createTimeStr;
    private long mModifyTime;
    private String mModifyTimeStr;

    private String detailUrl;

    private String mAppIconUrl;
    @SerializedName("name")
    private String mAppName;

    private boolean mIsTop;
    @SerializedName("isLike")
    private boolean mIsLike;


    private List<ListItem_Picture> essayImgs;

    private int fold;

    private String userNick;
    private String userImg;

    private int pageView;
    private int objection;

    /**
     * Positions found in sTitle. This list is not transient, unlike spannableTitle, so it is
     * included in Java serialization while the spans themselves are not.
     */
    private List<Emoticon> mTitleEmoticons;
    private transient SpannableString spannableTitle;
    private List<Emoticon> mContentEmoticons;
    private transient SpannableString spannableContent;


    private boolean hot;

    public String getAppIconUrl() {
        return mAppIconUrl;
    }

    public String getAppName() {
        return mAppName;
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

    /**
     * Never returns null: a missing score reads as "0".
     */
    public String getScore() {
        return score == null ? "0" : score;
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
     * Returns null only for a null json. this becomes the result before parsing, so a Throwable is
     * swallowed and the partly filled object is still returned. A null context throws only at
     * getResources, after spannableTitle has been created as plain text, so the title has no
     * images and spannableContent stays null.
     */
    public ListItem_Score_Essay newInstanceConstructor(JSONObject json, Context context) {

        ListItem_Score_Essay infoListItem = null;

        if (json != null) {
            try {
                infoListItem = this;
                this.mAppName = JsonUtils.getValue(json, "name", "");

                this
                        .hot = JsonUtils.getValue(json, "hot", false);//是否热门推荐

                this
                        .essayId = JsonUtils.getValue(json, "essayId", 0);//id
                this.digest = JsonUtils.getValue(json, "digest", 0);

                this.fold = JsonUtils.getValue(json, "fold", 0);

                // Null is passed as the default here, unlike the "" used for other strings, so the
                // else branch can run for a JSON without a user string and read the flat nick and
                // userImg keys instead.
                String userStr = JsonUtils.getValue(json, "user", (String) null);
                if (userStr != null) {
                    this.user = ApiUrls.fromJson(userStr, ListItem_User.class);
                } else {
                    this.userNick = JsonUtils.getValue(json, "nick", "");
                    this.userImg = JsonUtils.getValue(json, "userImg", "");
                }

                this.type = JsonUtils.getValue(json, "type", 0);
                this.title = JsonUtils.getValue(json, "title", "");

                // The title is parsed from the raw title field, so getTitle still returns the
                // unparsed HTML, while getSpannableTitle returns styled text.
                this.sTitle = Html.fromHtml(title);//标题
                this.content = Html.fromHtml(JsonUtils.getValue(json, "content", ""));

                this.support = JsonUtils.getValue(json, "support", 0);//赞

                this.objection = JsonUtils.getValue(json, "objection", 0);//踩

                this.commentsCount = JsonUtils.getValue(json, "commentsCount", 0);//评论数量

                // This key uses an underscore, unlike the camelCase keys around it.
                this.pageView = JsonUtils.getValue(json, "page_view", 0);
                this.priority = JsonUtils.getValue(json, "priority", 0);

                this.mCreateTime = JsonUtils.getValue(json, "createTime", 0L);
                // Long arithmetic: a createTime of 120 gives 120000 passed to formatTimeAgo.
                // modifyTime below is scaled the same way.
                this.createTimeStr = DateFormatUtils.formatTimeAgo(mCreateTime * 1000);
                this.mModifyTime = JsonUtils.getValue(json, "modifyTime", 0L);
                this.mModifyTimeStr = DateFormatUtils.formatTimeAgo(mModifyTime * 1000);

                this.detailUrl = JsonUtils.getValue(json, "detailUrl", "");
                // The key is "top", not "isTop"; the key below is "isLike".
                this.mIsTop = JsonUtils.getValue(json, "top", false);//是否置顶
                this.mIsLike = JsonUtils.getValue(json, "isLike", false);//是否已点赞

                this.mAppIconUrl = JsonUtils.getValue(json, "icon", "");

                // The default "0" matches the fallback in getScore.
                this.score = JsonUtils.getValue(json, "score", "0");

                // The key is "essayImgs", plural. When it is absent essayImgs is not assigned and
                // a fresh object keeps null. An element that fails to decode ends the loop through
                // the catch.
                JSONArray contentImgsJson = JsonUtils.getValue(json, "essayImgs", (JSONArray) null);
                if (contentImgsJson != null) {

                    this.essayImgs = new ArrayList<ListItem_Picture>(contentImgsJson.length());
                    int jSize = contentImgsJson.length();
                    for (int j = 0; j < jSize; j++) {
                        ListItem_Picture listItem_picture
                                = ApiUrls.fromJson(contentImgsJson.getString(j)
                                , ListItem_Picture.class);
                        this.essayImgs.add(listItem_picture);
                    }
                }

                //解析表情
                mTitleEmoticons = EmoticonUtils.parseEmoticons(sTitle);
                // Both lists are built before any spans, so the loops below only read start, end
                // and resource id from them.
                mContentEmoticons = EmoticonUtils.parseEmoticons(content);

                spannableTitle = new SpannableString(sTitle);
                // Fetched once and shared by both loops; this is the first use of context in the
                // method.
                Resources resources = context.getResources();
                for (Emoticon emoticon : mTitleEmoticons) {
                    Drawable drawable = resources.getDrawable(emoticon.getResId());
                    if (drawable != null) {
                        // ImageSpan draws within the drawable's bounds, so the intrinsic size
                        // shows each emoticon at its natural dimensions.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        ImageSpan imageSpan = new ImageSpan(drawable);
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the
                        // image.
                        spannableTitle.setSpan(imageSpan, emoticon.getStart(), emoticon.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // Content offsets come from content itself, so they index the same characters in
                // this copy.
                spannableContent = new SpannableString(content);
                for (Emoticon emoticon : mContentEmoticons) {
                    Drawable drawable = resources.getDrawable(emoticon.getResId());
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        ImageSpan imageSpan = new ImageSpan(drawable);
                        spannableContent.setSpan(imageSpan, emoticon.getStart(), emoticon.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

            } catch (Throwable e) {
            }
        }

        return infoListItem;
    }

    public void setAppIconUrl(String mAppIconUrl) {
        this.mAppIconUrl = mAppIconUrl;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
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

    public void setIsLike(boolean mIsLike) {
        this.mIsLike = mIsLike;
    }

    public void setIsTop(boolean mIsTop) {
        this.mIsTop = mIsTop;
    }

    public void setModifyTime(long mModifyTime) {
        this.mModifyTime = mModifyTime;
    }

    public void setModifyTimeStr(String mModifyTimeStr) {
        this.mModifyTimeStr = mModifyTimeStr;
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

    public void setScore(String score) {
        this.score = score;
    }

    public void setSupport(int support) {
        this.support = support;
    }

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
        // Leaves out the app name and icon, both timestamps, the modify string, and the top and
        // like flags.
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
                ", hot=" + hot +
                ", detailUrl='" + detailUrl + '\'' +
                ", score='" + score + '\'' +
                '}';
    }
}
