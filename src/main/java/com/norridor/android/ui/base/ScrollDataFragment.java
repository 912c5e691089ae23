/*
 * Holds a single object converted from each successful response and shows it in a ScrollView,
 * without pull to refresh. hasData reports whether a conversion has succeeded, which keeps
 * LoadableFragment's empty view hidden on later loads. scrollToTop scrolls scrollView, which
 * subclasses assign, back to 0,0.
 */
package com.norridor.android.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.norridor.android.R;
import com.norridor.android.listener.BackHandler;

import net.melvono.common.data.ResponseData;

/**
 * 有滚动视图资源的加载fragment
 *
 * @param <ProtocolJson> 服务器返回的protocol
 */
public abstract class ScrollDataFragment<DataJson, ProtocolJson extends ResponseData>
        extends LoadableFragment<ProtocolJson> implements BackHandler {

    protected DataJson data;

    protected ScrollView scrollView;

    protected abstract DataJson convert(ProtocolJson protocol);

    @Override
    public View getEmptyView(LayoutInflater inflater, View root) {
        return root.findViewById(R.id.norridor_emptyView);
    }

    @Override
    public void onLoadResult(boolean fromNetwork, boolean isSuccess, boolean isRefresh, int errorCode,
                  ProtocolJson object) {
        super.onLoadResult(fromNetwork, isSuccess, isRefresh, errorCode, object);

        // Failed or empty results leave the last converted data in place.
        if (isSuccess && object != null) {
            data = convert(object);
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
}
