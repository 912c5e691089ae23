// Stand-in for the swipe.back.lib pull helper (no public library): the pull-to-refresh stand-in's
// layout under this library's name; reset() ends a running reload.
package swipe.back.lib.core.impl.attach;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

public class SwipeBackHelper extends PullToRefreshLayout {

    public SwipeBackHelper(Activity activity) {
        super(activity);
    }

    public void reset() {
        setRefreshComplete();
    }
}
