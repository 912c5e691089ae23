/*
 * Static view helper; callers may pass a view that could be null without checking it first.
 */
package net.melvono.common.util;

import android.view.View;

public class ViewUtils {

    /**
     * Does nothing for a null view, and sets the visibility only when it changes.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
