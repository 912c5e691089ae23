/*
 * Handles photo markers of the form [photo_id] inside text. countPhotos counts them,
 * normalizePhotoIds rewrites each marker to the index of its id in order of first appearance, and
 * buildImageSpans loads the image for the first bracketed marker and attaches a CenteredImageSpan
 * over it, scaled to fit the EditText's content width. CenteredImageSpan reserves that whole
 * content width for the image and draws the picture centered in it, resting on the line bottom.
 */
package com.norridor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 解析图片文本
 */
public class PhotoUtils
{

    public static String TAG = "PhotoUtils";
    /**
     * Group 1 is the whole marker and group 2 the id between "[photo_" and the next "]"; the id
     * may be empty.
     */
    private static final Pattern PHOTO_PATTERN = Pattern.compile("(\\[photo_([^\\]]*)\\])");

    /**
     * Description: 获取字符串中图片数量
     *
     * @param text 文本
     * @return 图片数量
     */
    public static int countPhotos(String text)
    {
        int num = 0;
        // Null or empty text counts as zero without building a matcher.
        if(!TextUtils.isEmpty(text))
        {
            Matcher matcher = PHOTO_PATTERN.matcher(text);
            while(matcher.find())
            {
                num++;
            }
        }
        return num;
    }


    /**
     * Description: 对文本加载图片并设置图片Span
     *
     * @param text 文本
     * @return 设置了图片Span的SpannableString
     */
    public static SpannableString buildImageSpans(Context context, String text, EditText et)
    {
        SpannableString ss = new SpannableString(text);

        // Only the first "[" and the first "]" are used, so a call sets at most one span, and text
        // without both brackets comes back with none.
        if(text.indexOf("[", 0) != -1 && text.indexOf("]", 0) != -1)
        {
            int pos = text.indexOf("[", 0);
            int end = text.indexOf("]", 0);

            try
            {
                // The id is read from just past the "[photo_" prefix up to the first "]"; if the
                // brackets do not fit this shape, substring throws and the catch below returns the
                // text without a span.
                String type = text.substring(pos + "[photo_".length(), end);

                Bitmap bitmap = BitmapLoader.loadBitmap(type, 640, 640);

                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);

                //宽度超过输入框内容宽度时按比例缩小
                if(drawable != null)
                {
                    float imgWidth = bitmap.getWidth();
                    int viewWidth = et.getMeasuredWidth();
                    int paddingLeft = et.getPaddingLeft();
                    int paddingRight = et.getPaddingRight();

                    // Example: an 800 by 600 bitmap in a 720 px view with 20 px padding on each
                    // side is clamped to 680 px wide, and the height scales by the same ratio to
                    // 510 px.
                    imgWidth = imgWidth > (viewWidth - paddingLeft - paddingRight) ? (viewWidth - paddingLeft - paddingRight) : imgWidth;
                    float imgHeight = (bitmap.getHeight() * imgWidth) / bitmap.getWidth();

                    drawable.setBounds(0, 0, Math.round(imgWidth), Math.round(imgHeight));

                    CenteredImageSpan imageSpan = new CenteredImageSpan(drawable, viewWidth, paddingLeft, paddingRight);
                    // The span runs from pos through end inclusive, so the whole marker is shown
                    // as the image.
                    ss.setSpan(imageSpan, pos, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
            catch(Throwable e)
            {
            }
        }

        return ss;
    }


    /**
     * Description: 把文本中的图片标记替换为按出现顺序编号的标记，结果写入photo_content
     *
     * @param content 文本
     * @return 图片id数组
     */
    public static List<String> normalizePhotoIds(String content, StringBuffer photo_content)
    {
        List<String> ids = new ArrayList();

        try
        {
            Matcher matcher = PHOTO_PATTERN.matcher(content);

            // A null buffer is replaced by a local one, so the caller then gets only the id list;
            // pass a buffer to receive the rewritten text.
            if(photo_content == null)
            {
                photo_content = new StringBuffer();
            }
            while(matcher.find())
            {
                String temp = matcher.group(1);
                String id = matcher.group(2);
                // Markers with an empty id are not replaced, and appendTail or the next
                // appendReplacement copies them unchanged.
                if(!TextUtils.isEmpty(id))
                {
                    // Repeated ids keep their first index: [photo_a][photo_b][photo_a] becomes
                    // [photo_0][photo_1][photo_0] and the list is [a, b].
                    if(ids.indexOf(id) == -1)
                    {
                        ids.add(id);
                    }

                    matcher.appendReplacement(photo_content, "[photo_" + ids.indexOf(id) + "]");
                }
            }

            // Copies the text after the last replaced marker.
            matcher.appendTail(photo_content);
        }
        catch(Throwable e)
        {
        }

        return ids;
    }


    /**
     * Description: 在输入框内容宽度内水平居中绘制的图片span
     */
    public static class CenteredImageSpan extends ImageSpan
    {
        /**
         * Width of the EditText the image sits in; with the two paddings it sets the content width
         * that draw and getSize use.
         */
        private int viewWidth;

        private int paddingLeft;
        private int paddingRight;

        public CenteredImageSpan(Drawable d, int viewWidth, int paddingLeft, int paddingRight)
        {
            super(d);
            this.viewWidth = viewWidth;
            this.paddingLeft = paddingLeft;
            this.paddingRight = paddingRight;
        }


        @Override
        public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, final Paint paint)
        {
            final Drawable drawable = getDrawable();
            canvas.save();
            // Moves the drawable down so its bottom meets the line bottom, then lifts it by the
            // font descent when aligned to the baseline.
            int transY = (bottom - drawable.getBounds().bottom);

            if(mVerticalAlignment == ALIGN_BASELINE)
            {
                transY -= paint.getFontMetricsInt().descent;
            }

            // Centers the drawable in the content width: a content width of 680 and bounds 0 to
            // 400 give (680 - 400 + 0) / 2 = 140 px to the right of x.
            canvas.translate((((viewWidth - paddingLeft - paddingRight) - drawable.getBounds().right) + drawable.getBounds().left) / 2 + x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }


        @Override
        public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm)
        {
            final Drawable drawable = getDrawable();
            final Rect rect = drawable.getBounds();

            if(fm != null)
            {
                // Makes the line tall enough for the image: the ascent is the drawable's full
                // height above the baseline and nothing reaches below it.
                fm.ascent = -rect.bottom;
                fm.descent = 0;

                fm.top = fm.ascent;
                fm.bottom = 0;
            }
            // Reports the whole content width, not the image width, so the image's line has no
            // room left for text beside it.
            return viewWidth - paddingLeft - paddingRight;
        }
    }

}
