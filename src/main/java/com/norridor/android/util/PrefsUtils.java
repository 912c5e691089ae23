/*
 * Thin helpers over named, private SharedPreferences files. The getters return the caller's
 * default when the context is null. The putters do nothing for a null context and write with
 * commit, discarding any error, so a failed write gives the caller no signal.
 */
package com.norridor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared Preferences 工具类.
 */
public class PrefsUtils {

    /**
     * MODE_PRIVATE keeps the file accessible only to this app.
     */
    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context, String name) {
        return getPreferences(context, name).edit();
    }

    public static int getInt2(Context context, String name, String key, int defValue) {
        final SharedPreferences prefs = context != null ? context.getSharedPreferences(name, Context.MODE_PRIVATE) : null;
        // A value of another type stored under the same key makes the typed getter throw
        // ClassCastException, which these getters do not catch.
        return prefs != null ? prefs.getInt(key, defValue) : defValue;
    }

    public static void putInt2(Context context, String name, String key, int value) {
        try {
            if (context == null) return;

            // commit writes synchronously, so the calling thread waits until the file is saved.
            getEditor(context, name).putInt(key, value).commit();
        } catch (Throwable t) {
        }
    }

    public static String getString2(Context context, String name, String key, String defValue) {
        final SharedPreferences prefs = context != null ? context.getSharedPreferences(name, Context.MODE_PRIVATE) : null;
        return prefs != null ? prefs.getString(key, defValue) : defValue;
    }

    public static void putString2(Context context, String name, String key, String value) {
        try {
            if (context == null) return;

            getEditor(context, name).putString(key, value).commit();
        } catch (Throwable t) {
        }
    }

    public static boolean getBoolean2(Context context, String name, String key, boolean defValue) {
        final SharedPreferences prefs = context != null ? context.getSharedPreferences(name, Context.MODE_PRIVATE) : null;
        return prefs != null ? prefs.getBoolean(key, defValue) : defValue;
    }

    public static void putBoolean2(Context context, String name, String key, boolean value) {
        try {
            if (context == null) return;

            getEditor(context, name).putBoolean(key, value).commit();
        } catch (Throwable t) {
        }
    }

}
