/*
 * Renders @-mentions in an EditText as inline images and pulls ids back out of mention markup.
 * createMentionSpan draws "@" plus the name into a bitmap via createTextBitmap and lays it over a
 * bracketed part of the text; extractMentionIds scans text for [at_digits_name] tokens.
 */
package com.norridor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.norridor.android.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionUtils {

    /**
     * Group 1 captures up to 12 digits, the id; group 2 lazily takes any characters up to the
     * first closing bracket.
     */
    private static final Pattern MENTION_PATTERN = Pattern.compile("\\[at_(\\d{0,12})_([\\s\\S{0,20}]*?)\\]");

    public static Bitmap createTextBitmap(EditText editText, String content) {
        Paint paint = new Paint(editText.getPaint());
        paint.setColor(editText.getContext().getResources().getColor(R.color.common_blue_checked));

        // Width is the sum of each glyph width rounded up, so the text is not clipped; height is
        // text size plus 6 and the baseline sits at three quarters of it, e.g. size 40 gives
        // height 46 and baseline 34.
        int orglWidth = 0;

        if (content != null && content.length() > 0) {
            int len = content.length();
            float[] leng = new float[len];
            paint.getTextWidths(content, leng);
            for (int i = 0; i < len; i++) {
                orglWidth += (int) Math.ceil(leng[i]);
            }
        }

        int orglHeight = (int) paint.getTextSize() + 6;

        Bitmap textBitmap = Bitmap.createBitmap(orglWidth, orglHeight, Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(textBitmap);
        textCanvas.drawColor(editText.getDrawingCacheBackgroundColor());
        textCanvas.drawText(content, 0, (orglHeight * 3) / 4, paint);
        textCanvas.save();
        textCanvas.restore();
        return textBitmap;
    }

    public static SpannableString createMentionSpan(EditText editText, Context context, String content, String userName) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(userName))
            return null;
        SpannableString spanStr = new SpannableString(content);
        try {
            if (editText != null) {
                if (content != null) {
                    // Names longer than 32 characters are cut to their first 31, e.g. a
                    // 40-character name draws 31 characters after the @.
                    if (userName.length() > 32)
                        userName = userName.substring(0, 31);
                    Bitmap bitmap = createTextBitmap(editText, "@" + userName);
                    if (bitmap != null) {
                        ImageSpan span = new ImageSpan(context, bitmap);
                        int start = 0;
                        int end = 0;
                        // The image covers the first "[" through the first "]" inclusive; if
                        // either is missing, start and end stay 0 and only the first character is
                        // covered.
                        if (content.indexOf("[", start) != -1 && content.indexOf("]", end) != -1) {
                            start = content.indexOf("[", start);
                            end = content.indexOf("]", end);
                        }

                        spanStr.setSpan(span, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                }
            }
        } catch (Throwable t) {
        }

        return spanStr;
    }


    public static ArrayList extractMentionIds(String str) {
        ArrayList ids = new ArrayList();
        if (!TextUtils.isEmpty(str)) {
            Matcher matcher = MENTION_PATTERN.matcher(str);
            while (matcher.find()) {
                try {
                    // An empty or too-large digit run throws on parsing, and that match is skipped
                    // without ending the scan.
                    int id = Integer.valueOf(matcher.group(1)).intValue();
                    ids.add(Integer.valueOf(id));
                } catch (Exception e) {
                }
            }
        }
        return ids;
    }
}
