/*
 * Helpers for the SDK browser. They give the marker text that flags a link for outside handling,
 * hand a link to whatever app the system picks through ACTION_VIEW, and close the browser
 * Activity.
 */
package net.jallarel.quavavel.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.jallarel.quavavel.android.diag.Logger;

/**
 * SDK 浏览器工具
 */
public class BrowserUtil {

    /**
     * 链接中带有此标记时，浏览器把链接交给系统（外部浏览器或应用）打开并退出
     */
    public static String getInterceptMark() {
        return "quavavel_open_external=1";
    }

    public static void handleUrl(Activity activity, String url) {
        if (activity == null || url == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK starts the target in its own task, apart from the browser's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable t) {
            Logger.e(t);
        }
    }

    public static void closeBrowser(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }
}
