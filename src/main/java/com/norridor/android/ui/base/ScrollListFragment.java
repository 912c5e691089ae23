/*
 * Adds pull to refresh and loading on scroll to ListDataFragment. onViewCreated gives the list a
 * bottom-scroll listener that asks the loader for the next page and forwards every scroll event to
 * an optional external OnBottomScrollListener. It then wraps the view in a PullToRefreshLayout
 * with the list as its pullable child. A pull resets hasMore and reloads; onLoadComplete ends the
 * refresh animation.
 */
package com.norridor.android.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.norridor.android.R;

import net.melvono.common.data.ResponseData;
import net.melvono.common.widget.abslistview.OnBottomScrollListener;

/**
 * 继承{@link ListDataFragment}，用于实现fragment的下拉刷新及滚动监听
 *
 * @param <ListTemplate> object class template
 * @param <HeaderData>   header data class
 * @param <ProtocolJson> json protocol class
 */
public abstract class ScrollListFragment<ListTemplate, HeaderData, ProtocolJson extends ResponseData>
        extends ListDataFragment<ListTemplate, HeaderData, ProtocolJson> implements uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener {

    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout pullToRefresh;

    /**
     * Optional observer set by setScrollListener; it receives reach-bottom, scroll and
     * scroll-state events after this class's own handling.
     */
    private OnBottomScrollListener scrollListener;

    public void setScrollListener(OnBottomScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {
        super.onLoadComplete(fromCache, refresh);
        // Runs after ListDataFragment hides the loading footer, and stops the pull indicator after
        // every load.
        pullToRefresh.setRefreshComplete();
    }

    @Override
    public void onRefreshStarted(View view) {
        try {
            // hasMore is restored first because markNoMore may have cleared it on the last page;
            // without this, a refreshed list could not page again.
            this.hasMore = shouldAutoLoad();
            loader.reload();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the same R.id.norridor_adapterView as findAdapterView, but casts it to AbsListView, so
        // the layout must use that id on an AbsListView.
        AbsListView listView = (AbsListView) view.findViewById(R.id.norridor_adapterView);
        listView.setOnScrollListener(new OnBottomScrollListener() {
            @Override
            public void onReachBottom() {
                // Needs more pages, a completed first load and no load in flight, so repeated
                // bottom events during a page load do not request it twice.
                if (hasMore && loader.isLoaded() && !loader.isLoading()) {
                    loader.loadMore();
                }
                if (scrollListener != null) {
                    scrollListener.onReachBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }
        });
        // Built after the scroll listener is set; the library's scrollDistance option is one
        // third, as in RefreshDataFragment.
        pullToRefresh = new uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout(getActivity());
        uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.ActionBarPullToRefresh.from(getActivity())
                .insertLayoutInto((ViewGroup) view)
                .theseChildrenArePullable(new View[]{listView})
                .listener(this)
                .options(new uk.co.senab.actionbarpulltorefresh.library.Options.Builder().scrollDistance(0.33333334f).build())
                .setup(pullToRefresh);
    }
}
