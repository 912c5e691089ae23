/*
 * Resolves a resource id from its type and name inside the calling app's package through
 * Resources.getIdentifier.
 */
package net.jallarel.quavavel.android.util;

import android.content.Context;

/**
 * 按名称查找资源ID
 */
public class ResourceUtils {

    /**
     * @return 找不到时为 0
     */
    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier takes the name first and the type second, the reverse of this method's
        // parameters.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
