/*
 * Holds the data for one tag item in one of three kinds: a load-more placeholder, an image backed
 * by a background resource, or a text tag with a background, a left icon, text and colors. Each
 * constructor fills only the fields its kind uses and sets the matching type, so callers should
 * check getType before reading the other fields. Every field can be changed later through its
 * setter.
 */
package com.norridor.android.entity;

import android.view.View;

import java.io.Serializable;

public class UserTag implements Serializable {

    /**
     * These three constants are the only values the constructors assign to mType, but setType
     * stores any int without checking it.
     */
    public static final int TYPE_LOAD_MORE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 2;

    private int mType;

    /**
     * Only the six-argument constructor and setBackgroundDrawable assign this field. Objects built
     * any other way keep the default of 0.
     */
    private int mBackgroundColor;
    /**
     * 背景的图片id
     */
    private int mBackgroundResId;

    /**
     * 按钮左边的图标
     */
    private int mLeftDrawableResId;

    /**
     * 内容文本
     */
    private String mContent;

    /**
     * 内容文本的颜色
     */
    private int mTextColor;

    /**
     * 内容文本的内容样式
     */
    private int mTextStyleResId;

    /**
     * 内容的点击事件
     */
    private View.OnClickListener mOnClickListener;

    /**
     * 加载更多的
     */
    public UserTag() {
        // Every field other than the type keeps its Java default, so ids and colors are 0 and the
        // content and listener are null.
        mType = TYPE_LOAD_MORE;
    }


    /**
     * 图片的
     */
    public UserTag(int backgroundResId) {
        mBackgroundResId = backgroundResId;
        mType = TYPE_IMAGE;
    }

    /**
     * 文字的
     */
    public UserTag(int backgroundResId, int leftDrawableResId, String content, int textColor) {
        mBackgroundResId = backgroundResId;
        mLeftDrawableResId = leftDrawableResId;
        mContent = content;
        mTextColor = textColor;
        mType = TYPE_TEXT;
    }

    public int getType() {
        return mType;
    }

    /**
     * Changing the type does not clear or fill any other field, so a tag switched to TYPE_TEXT
     * this way may still have null content.
     */
    public void setType(int type) {
        mType = type;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Despite the method name, this only writes mBackgroundColor, the same value
     * getBackgroundColor returns.
     */
    public void setBackgroundDrawable(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public int getBackgroundResId() {
        return mBackgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        mBackgroundResId = backgroundResId;
    }

    public int getLeftDrawableResId() {
        return mLeftDrawableResId;
    }

    public void setLeftDrawableResId(int leftDrawableResId) {
        mLeftDrawableResId = leftDrawableResId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public int getTextStyleResId() {
        return mTextStyleResId;
    }

    public void setTextStyleResId(int textStyleResId) {
        mTextStyleResId = textStyleResId;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * This constructor also produces a TYPE_TEXT tag. It differs from the four-argument text
     * constructor in also setting the background color and the text style id.
     */
    public UserTag(int backgroundColor, int backgroundResId, int leftDrawableResId, String content,
                   int textColor, int textStyleResId) {
        mBackgroundColor = backgroundColor;
        mBackgroundResId = backgroundResId;
        mLeftDrawableResId = leftDrawableResId;
        mContent = content;
        mTextColor = textColor;
        mTextStyleResId = textStyleResId;
        mType = TYPE_TEXT;
    }
}
