/*
 * Finds emoticon phrases in text and turns them into image spans. parseEmoticons scans with a
 * regex and turns each bracketed name into a field name of R.drawable. getResourceId resolves that
 * name by reflection, and only names that resolve produce an entry. Each Emoticon carries the
 * resource id and text range that createEmoticonSpan and its callers need.
 */
package com.norridor.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.norridor.android.R;
import com.norridor.android.entity.Emoticon;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons in text: the phrase "[smile]" stands for the drawable "emoji_smile".
 */
public class EmoticonUtils {

    private static final String PREFIX = "emoji_";
    /**
     * Only ASCII letters and digits inside single square brackets match; "[ok!]" and "[a b]" are
     * not phrases.
     */
    private static final Pattern PHRASE = Pattern.compile("\\[([A-Za-z0-9]+)\\]");

    /**
     * Every phrase in text that names an existing emoticon drawable, with its range. Never null.
     */
    public static List<Emoticon> parseEmoticons(CharSequence text) {
        List<Emoticon> result = new ArrayList<Emoticon>();
        if (text == null) {
            return result;
        }
        Matcher matcher = PHRASE.matcher(text);
        // Matches never overlap and come in text order. In "[a][b]" the ranges are 0-3 and 3-6.
        while (matcher.find()) {
            String name = PREFIX + matcher.group(1);
            int resId = getResourceId(name);
            // An unknown name such as "[nosuch]" gets no entry, and the scan goes on.
            if (resId != 0) {
                Emoticon emoticon = new Emoticon();
                emoticon.setResId(resId);
                emoticon.setImageName(name);
                // The phrase is the whole match including brackets; start and end are offsets in
                // text, with end exclusive.
                emoticon.setPhrase(matcher.group());
                emoticon.setStart(matcher.start());
                emoticon.setEnd(matcher.end());
                result.add(emoticon);
            }
        }
        return result;
    }

    /**
     * The drawable id of the given resource name, or 0 if there is none.
     */
    public static int getResourceId(String name) {
        try {
            // The generated static int field is looked up by name. A missing field throws, and the
            // method returns 0, which Android never uses as a valid resource id.
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The phrase as text that shows the emoticon's image in its place.
     */
    public static SpannableString createEmoticonSpan(Context context, Emoticon emoticon, String phrase) {
        SpannableString span = new SpannableString(phrase);
        Drawable drawable = context.getResources().getDrawable(emoticon.getResId());
        if (drawable != null) {
            // ImageSpan draws the drawable within its bounds, so they must be set; here they are
            // its intrinsic size, not scaled to the text.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The span covers the whole phrase, so the bracketed text is drawn as the image.
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
            span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, phrase.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
