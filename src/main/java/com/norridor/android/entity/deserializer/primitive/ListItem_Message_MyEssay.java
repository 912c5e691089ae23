/*
 * Turns one essay object from a JSON response into a list-item model that an Android list can
 * show. It reads plain fields, a nested user, a picture array and HTML content.
 * newInstanceConstructor fills the instance it is called on and returns it, so callers create an
 * empty object first and then call it with the JSON and a Context. The HTML body is parsed into a
 * Spanned, then copied into a SpannableString where image spans are placed at emoticon positions.
 * Both text fields are transient and are not restored by Java serialization; the getters and
 * setters only read and store fields.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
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
import java.util.List;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的文章
 */
public class ListItem_Message_MyEssay implements Serializable{

    private int mEssayId;
    private int mAppId;
    private String mAppName;
    private String mAppIcon;

    private String mTitle;
    /**
     * Transient, so after Java deserialization this is null, and only a new newInstanceConstructor
     * call rebuilds it from JSON.
     */
    private transient Spanned mContent;
    private int mSupport;

    private int mCommentsCount;

    private ListItem_User mUserInfo;
    private String mCreateTimeStr;
    private List<ListItem_Picture> mEssayImgs;

    private String mDetailUrl;

    /**
     * Built from mContent with emoticon ImageSpans attached; like mContent it is transient, so a
     * deserialized copy holds null here.
     */
    private transient SpannableString mSpannableContent;

    public String getAppIcon() {
        return mAppIcon;
    }

    public int getAppId() {
        return mAppId;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getCommentsCount() {
        return mCommentsCount;
    }

    public Spanned getContent() {
        return mContent;
    }

    public String getCreateTimeStr() {
        return mCreateTimeStr;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public int getEssayId() {
        return mEssayId;
    }

    public List<ListItem_Picture> getEssayImgs() {
        return mEssayImgs;
    }

    public SpannableString getSpannableContent() {
        return mSpannableContent;
    }

    public int getSupport() {
        return mSupport;
    }

    public String getTitle() {
        return mTitle;
    }

    public ListItem_User getUserInfo() {
        return mUserInfo;
    }

    /**
     * Returns null only when json is null. Otherwise this is assigned to the result before any
     * parsing, so a Throwable thrown midway is swallowed and the same object comes back holding
     * whatever fields were set up to that point. A null context fails only at getResources, after
     * every other field is set, which leaves mSpannableContent as a plain copy with no images.
     */
    public ListItem_Message_MyEssay newInstanceConstructor(JSONObject json, Context context) {

        ListItem_Message_MyEssay listItem = null;

        if (json != null) {
            try {
                listItem = this;
                this.mEssayId = JsonUtils.getValue(json, "essayId", 0);
                this.mAppId = JsonUtils.getValue(json, "appId", 0);
                this.mAppName = JsonUtils.getValue(json, "name", "");
                this.mAppIcon = JsonUtils.getValue(json, "icon", "");
                this.mTitle = JsonUtils.getValue(json, "title", "");

                // Html.fromHtml turns tags and entities into styled text; "" is passed as the
                // default for an absent "content" key.
                this.mContent = Html.fromHtml(JsonUtils.getValue(json, "content", ""));

                this.mSupport = JsonUtils.getValue(json, "support", 0);
                this.mCommentsCount = JsonUtils.getValue(json, "commentsCount", 0);

                // Read as a long, so the multiplication by 1000 below stays in long arithmetic: a
                // createTime of 90 becomes 90000 before formatTimeAgo.
                long createTime = JsonUtils.getValue(json, "createTime", 0L);
                String userInfoJsonStr = JsonUtils.getValue(json, "user", "");
                if (userInfoJsonStr != null) {
                    // The "user" value is taken as a JSON string and decoded into a ListItem_User
                    // by ApiUrls.fromJson.
                    this.mUserInfo = ApiUrls.fromJson(userInfoJsonStr, ListItem_User.class);
                } else {
                    this.mUserInfo = null;
                }
                this.mCreateTimeStr = DateFormatUtils.formatTimeAgo(createTime * 1000);

                // When "essayImg" is absent, mEssayImgs is never assigned, so a fresh object keeps
                // null rather than an empty list, and callers of getEssayImgs must handle both.
                JSONArray essayImgsJson = JsonUtils.getValue(json, "essayImg", (JSONArray) null);
                if (essayImgsJson != null) {
                    this.mEssayImgs = new ArrayList<ListItem_Picture>(essayImgsJson.length());
                    int jSize = essayImgsJson.length();
                    for (int j = 0; j < jSize; j++) {
                        // Each element is read back as a string with getString and decoded on its
                        // own. A failing element throws out of the loop into the catch, leaving
                        // the list partly filled.
                        ListItem_Picture listItem_picture = ApiUrls.fromJson(essayImgsJson.getString(j)
                                , ListItem_Picture.class);
                        this.mEssayImgs.add(listItem_picture);
                    }
                }

                this.mDetailUrl = JsonUtils.getValue(json, "detailUrl", "");

                // Offsets are found in mContent and applied to a copy of the same text, so start
                // and end point at the same characters in both.
                List<Emoticon> emoticonList = EmoticonUtils.parseEmoticons(mContent);
                mSpannableContent = new SpannableString(mContent);
                Resources resources = context.getResources();
                for (Emoticon emoticon : emoticonList) {
                    Drawable drawable = resources.getDrawable(emoticon.getResId());
                    if (drawable != null) {
                        // ImageSpan draws the drawable inside its bounds, so bounds set to the
                        // intrinsic width and height show each emoticon at its natural size.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        ImageSpan imageSpan = new ImageSpan(drawable);
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the
                        // emoticon range outside the image span.
                        mSpannableContent.setSpan(imageSpan, emoticon.getStart(), emoticon.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

            } catch (Throwable e) {
            }
        }

        return listItem;
    }

    public void setAppIcon(String mAppIcon) {
        this.mAppIcon = mAppIcon;
    }

    public void setAppId(int mAppId) {
        this.mAppId = mAppId;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public void setCommentsCount(int mCommentsCount) {
        this.mCommentsCount = mCommentsCount;
    }

    public void setContent(Spanned mContent) {
        this.mContent = mContent;
    }

    public void setCreateTimeStr(String mCreateTimeStr) {
        this.mCreateTimeStr = mCreateTimeStr;
    }

    public void setDetailUrl(String mDetailUrl) {
        this.mDetailUrl = mDetailUrl;
    }

    public void setEssayId(int mEssayId) {
        this.mEssayId = mEssayId;
    }

    public void setEssayImgs(List<ListItem_Picture> mEssayImgs) {
        this.mEssayImgs = mEssayImgs;
    }

    public void setSpannableContent(SpannableString mSpannableContent) {
        this.mSpannableContent = mSpannableContent;
    }

    public void setSupport(int mSupport) {
        this.mSupport = mSupport;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setUserInfo(ListItem_User mUserInfo) {
        this.mUserInfo = mUserInfo;
    }
}
