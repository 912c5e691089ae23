/*
 * Filters a list of permissions down to the ones this app has not been granted, so callers know
 * which ones to request.
 */
package net.jallarel.quavavel.android.api;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 公共方法
 */
public class QuavavelSDKManager {

    /**
     * @return permissions 中尚未授予的权限
     */
    public static List<String> checkPermissions(Context context, String[] permissions) {
        // A null context or null array returns this empty list rather than throwing, so callers
        // always get a list.
        List<String> missing = new ArrayList<>();
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                // checkCallingOrSelfPermission treats a permission as granted if either the
                // calling process or this app holds it.
                if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing;
    }
}
