// Stand-in for the swipe.back.lib pull helper (no public library): decides whether a drag on a
// view of a given class may start a pull. It is the pull-to-refresh stand-in's ViewDelegate under
// this library's names.
package swipe.back.lib.core.api.check;

import android.view.View;

public interface SwipeBackChecker {

    boolean canSwipeBack(View view, float downX, float downY);
}
