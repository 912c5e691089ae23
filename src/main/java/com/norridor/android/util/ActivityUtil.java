/*
 * Starts other activities from any Context through static methods. installOrOpen first refreshes
 * the app's status, then either launches the installed package or installs its downloaded APK.
 * Both start paths add FLAG_ACTIVITY_NEW_TASK, so an application or service context works as well
 * as an activity. Both report failure by returning false instead of throwing.
 */
package com.norridor.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.SimpleAppInfo;

import java.io.File;

/**
 * Starts other apps: the system installer for a downloaded APK, or an installed app.
 */
public class ActivityUtil {

    /**
     * Opens the app when it is installed and up to date, else installs its downloaded APK.
     */
    public static void installOrOpen(Context context, SimpleAppInfo info) {
        // This runs before the status is read, so the check below uses the status computed against
        // this context.
        info.initAppInfoStatus(context);
        if (info.getAppStatus() == AppStatus.OPENABLE) {
            launchByName(context, info.getPackageName());
        } else {
            // The boolean result is dropped, so when the APK file is absent nothing visible
            // happens here.
            installApk(context, info);
        }
    }

    /**
     * Hands the app's APK file to the system installer; false when there is no such file.
     */
    public static boolean installApk(Context context, SimpleAppInfo info) {
        File file = info.getDestFile();
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // Starting an activity from a context that is not an Activity throws without this
            // flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts the launcher activity of the installed package; false when it has none.
     */
    public static boolean launchByName(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // getLaunchIntentForPackage gives null when the package is not installed or has no
            // launcher activity.
            if (intent == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
