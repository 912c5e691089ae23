/*
 * Replaces a run of middle characters with '*', choosing the run from the string length. Null
 * gives "", and strings of four or fewer characters come back unchanged.
 */
package com.norridor.android.util;

public class StringMasker {

    public static String maskString(String src) {
        String ret = "";

        if(src == null)
            return ret;

        char[] carr = src.toCharArray();
        int ast_begin = 3; // The first '*' character index.
        int ast_end = 3;   // The last '*' character index.

        // Example: length 5 masks indices 2–3, length 7 masks 2–4, and an 11-character
        // "01234567890" becomes "012****7890" with indices 3–6 masked.
        switch (carr.length) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                ast_begin = -1;
                ast_end = -1;
                break;
            case 5:
            case 6:
                ast_begin = 2;
                ast_end = 3;
                break;
            case 7:
                ast_begin = 2;
                ast_end = 4;
                break;
            case 8:
                ast_begin = 2;
                ast_end = 5;
                break;
            case 9:
            case 10:
                ast_begin = 3;
                ast_end = 5;
                break;
            default:
                ast_begin = 3;
                ast_end = 6;
                break;
        }

        for(int i = ast_begin; i <= ast_end; i++) {
            // For short strings begin is -1, so the loop runs once but changes nothing. For the
            // other lengths the end index is always below the length.
            if(ast_begin > 0 && ast_end < carr.length) {
                carr[i] = '*';
            }
        }

        ret = new String(carr);

        return ret;
    }

}
