/*
 * Keeps the last user given to setUser in static fields and adds it to a failed-login log entry.
 * Before any setUser call, report logs "0:null".
 */
package com.norridor.android.util;

import android.content.Context;

import com.norridor.android.report.Logger;

/**
 * Diagnostics: who is logged in, and failed logins reported with that user.
 */
public class CrashReporter {

    private static int userType;
    private static String userId;

    public static void setUser(Context context, int type, String uid) {
        userType = type;
        userId = uid;
    }

    /**
     * Records a failed login.
     */
    public static void report(Context context) {
        Logger.log(CrashReporter.class, "login failed", userType + ":" + userId);
    }
}
