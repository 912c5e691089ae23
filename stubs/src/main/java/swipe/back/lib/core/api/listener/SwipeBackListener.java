// Stand-in for the swipe.back.lib pull helper (no public library): told when a pull has gone far
// enough to reload (the pull-to-refresh stand-in's OnRefreshListener under this library's names).
package swipe.back.lib.core.api.listener;

import android.view.View;

public interface SwipeBackListener {

    void onReloadClicked(View view);
}
