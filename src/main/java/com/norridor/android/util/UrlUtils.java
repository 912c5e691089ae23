/*
 * Splits a URL's query string into a map of trimmed keys and values.
 */
package com.norridor.android.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    public static Map<String, String> parseQuery(String url) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            // Only the text between the first and second '?' is used, and any "#fragment" stays
            // attached to the last value.
            String[] data = url.split("\\?");
            if (data.length > 1) {
                String[] params = data[1].split("&");
                if (params.length > 0) {
                    String[] kv;
                    for (int i = 0; i < params.length; i++) {
                        // "a=b=c" keeps only "b", and a repeated key keeps its last value. "flag"
                        // and "x=" split to one part and are skipped. Values are not URL-decoded.
                        kv = params[i].split("=");
                        // parameters without a value are skipped
                        if (kv.length > 1) {
                            map.put(kv[0].trim(), kv[1].trim());
                        }
                    }
                }
            }
        }
        return map;
    }

}
