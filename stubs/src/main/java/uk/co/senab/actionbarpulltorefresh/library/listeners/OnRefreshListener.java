// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh): told when a pull on a
// pullable view has gone far enough to start a refresh.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    void onRefreshStarted(View view);
}
