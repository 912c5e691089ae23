/*
 * Decides whether a path is excluded by testing it against a fixed list of case-insensitive
 * regular expressions. The patterns are compiled once, into a lazily created shared instance. A
 * path counts as excluded as soon as any one pattern matches the whole string.
 */
package com.norridor.android.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Path Filter, 采样过滤文件路径
 */
public class PathFilter {
    private static PathFilter instance = null;

    private List<Pattern> patterns;
    /**
     * matches() requires each pattern to cover the entire input. "^.*cache.*$" excludes any path
     * containing "cache" in any case, and "^\\..+" excludes names starting with a dot. A bare word
     * like "android" only excludes a path that is exactly that word, so "/sdcard/android" passes
     * it, and "\\d" only a single digit.
     */
    private String[] patternStrings = {
            "^\\..+",
            "\\d",
            "^.*data.*$",
            "^.*cache.*$",
            "android",
            "assets",
            "^.*thumb.*$",
            "^.*temp.*$",
            "^.*tmp.*$",
            "^.*msg.*$",
            "^.*page.*$",
            "^.*head.*$",
            "^.*map.*$",
            "^.*html.*$",
            "^.*avatar.*$",
            "audio",
            "pictures",
            "^.*image.*$",
            "^.*img.*$",
            "DCIM",
            "^.*music.*$",
            "^.*artist.*$",
            "^.*lyric.*$",
            "^.*log.*$",
            "ymtf"

    };

    private PathFilter() {
        patterns = new ArrayList<>();
        for (String string : patternStrings) {
            patterns.add(Pattern.compile(string, Pattern.CASE_INSENSITIVE));
        }
    }

    public static PathFilter getInstance() {
        if (instance == null) {
            synchronized (PathFilter.class) {
                // The second check inside the lock stops a thread that waited on it from building
                // another instance.
                if (instance == null) {
                    instance = new PathFilter();
                }
            }
        }

        return instance;
    }

    /**
     * 根据正则表达式过滤文件列表, 判断是否被过滤
     *
     * @param path 文件路径
     * @return true 采样过滤
     */
    public boolean isExcluded(String path) {
        // Stops at the first matching pattern; order only affects speed, not the result.
        for (Pattern pattern : patterns) {
            boolean isPatternString = pattern.matcher(path).matches();
            if (isPatternString) return true;
        }
        return false;
    }

}
