package com.norridor.android.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.norridor.android.R;
import com.norridor.android.listener.BackHandler;

import net.melvono.common.model.ResponseData;

/**
 * 带下拉刷新的滚动视图加载fragment
 */
public abstract class RefreshDataFragment<DataJson, ProtocolJson extends ResponseData>
        extends LoadableFragment<ProtocolJson> implements b.a.a.a.b.a.b_2, BackHandler {

    protected b.a.a.a.a.b.d pullToRefresh;

    /**
     * Replaced only by a successful, non-null result, so failed loads keep earlier data.
     */
    protected DataJson data;

    /**
     * Must be set before super.onViewCreated runs, because onViewCreated passes its current value
     * into the builder chain.
     */
    protected ScrollView scrollView;

    protected abstract DataJson convert(ProtocolJson protocol);

    @Override
    public View getEmptyView(LayoutInflater inflater, View root) {
        return root.findViewById(R.id.norridor_emptyView);
    }

    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {
        super.onLoadComplete(fromCache, refresh);
        // Requires onViewCreated to have run, since pullToRefresh is created there.
        pullToRefresh.b();
    }

    @Override
    public void onLoadResult(boolean fromNetwork, boolean isSuccess, boolean isRefresh, int errorCode,
                  ProtocolJson object) {
        super.onLoadResult(fromNetwork, isSuccess, isRefresh, errorCode, object);

        if (isSuccess && object != null) {
            data = convert(object);
        }
    }

    @Override
    public void b(View view) {
        // An exception from reload is dropped.
        try {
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
        pullToRefresh = new b.a.a.a.a.b.d(getActivity());
        b.a.a.a.a.b.c.a(getActivity()).a((ViewGroup) view).a(new View[]{scrollView}).a(this)
                .a(new b.a.a.a.b.e.a_2().a(0.33333334f).a()).a(pullToRefresh);
    }
}
