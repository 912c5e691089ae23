/*
 * Loads a single object, produced from the response by convert(), into a ScrollView with pull to
 * refresh. onViewCreated wraps the fragment view in a PullToRefreshLayout from the
 * ActionBar-PullToRefresh library, with scrollView as the pullable child. A pull calls
 * loader.reload(), and onLoadComplete ends the refresh animation.
 */
package com.norridor.android.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.norridor.android.R;
import com.norridor.android.listener.BackHandler;

import net.melvono.common.data.ResponseData;

/**
 * 带下拉刷新的滚动视图加载fragment
 */
public abstract class RefreshDataFragment<DataJson, ProtocolJson extends ResponseData>
        extends LoadableFragment<ProtocolJson> implements uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener, BackHandler {

    protected uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout pullToRefresh;

    protected DataJson data;

    protected ScrollView scrollView;

    protected abstract DataJson convert(ProtocolJson protocol);

    @Override
    public View getEmptyView(LayoutInflater inflater, View root) {
        return root.findViewById(R.id.norridor_emptyView);
    }

    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {
        super.onLoadComplete(fromCache, refresh);
        // Ends the pull indicator after every load, whether from cache or network and whether or
        // not it succeeded.
        pullToRefresh.setRefreshComplete();
    }

    @Override
    public void onLoadResult(boolean fromNetwork, boolean isSuccess, boolean isRefresh, int errorCode,
                  ProtocolJson object) {
        super.onLoadResult(fromNetwork, isSuccess, isRefresh, errorCode, object);

        // Failed loads keep the previous data, so hasData stays true and the empty view does not
        // come back.
        if (isSuccess && object != null) {
            data = convert(object);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        try {
            // Exceptions from the reload are caught and dropped.
            loader.reload();
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean hasData() {
        return data != null;
    }

    @Override
    public boolean scrollToTop() {
        boolean scrollable = false;
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
            scrollable = true;
        }
        return scrollable;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // scrollView is read when the pullable array is built, so a subclass must assign it before
        // calling super.onViewCreated. The library's scrollDistance option is set to one third.
        pullToRefresh = new uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout(getActivity());
        uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.ActionBarPullToRefresh.from(getActivity())
                .insertLayoutInto((ViewGroup) view)
                .theseChildrenArePullable(new View[]{scrollView})
                .listener(this)
                .options(new uk.co.senab.actionbarpulltorefresh.library.Options.Builder().scrollDistance(0.33333334f).build())
                .setup(pullToRefresh);
    }
}
