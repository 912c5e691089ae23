/*
 * Scroll listener that calls onReachBottom when scrolling comes to rest with the list at or near
 * its end.
 */
package net.melvono.common.widget.abslistview;

import android.widget.AbsListView;

public abstract class OnBottomScrollListener implements AbsListView.OnScrollListener {

    private boolean atBottom;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Example: 20 items, first visible 15 and 4 visible give 19 >= 19, so showing the
        // second-to-last item already counts; an empty list never counts.
        atBottom = totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount - 1;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires on every change to idle while atBottom holds, so each stop at the end calls it
        // again.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && atBottom) {

            onReachBottom();
        }
    }

    public abstract void onReachBottom();

}
