/*
 * Pages list data into an AdapterView on top of LoadableFragment's loader. Each load result passes
 * through listCallback.parseList and is appended to items, which are cleared first on a refresh. A
 * page shorter than getPageSize() calls markNoMore, which clears hasMore and hides the loading
 * footer. When the subclass also implements ListCallback, it supplies a header view and header
 * data, parsed on refresh. onViewCreated attaches the footer and header to a ListView before
 * setting the adapter, and the footer shows only while a later page loads from the network.
 */
package com.norridor.android.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.norridor.android.R;
import com.norridor.android.listener.BackHandler;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.loader.ListCallback;
import net.melvono.common.loader.ListDataCallback;
import net.melvono.common.data.ResponseData;
import net.melvono.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 有列表加载能力的fragment，通常用于展示ListView、GridVIew等列表数据
 */
public abstract class ListDataFragment<ListTemplate, HeaderData, ProtocolJson extends ResponseData>
        extends LoadableFragment<ProtocolJson>
        implements BackHandler, ListDataCallback<ListTemplate, ProtocolJson> {

    /**
     * Non-null only when this fragment itself implements ListCallback; set in onAttach.
     */
    protected ListCallback<HeaderData, ProtocolJson> headerCallback;

    /**
     * Always this fragment, set in onAttach; the layout hooks and parseList are called through it.
     */
    protected ListDataCallback<ListTemplate, ProtocolJson> listCallback;

    /**
     * Seeded from shouldAutoLoad() in onCreate and cleared by markNoMore; ScrollListFragment
     * checks it before asking for another page.
     */
    protected boolean hasMore = false;

    protected HeaderData headerData;

    /**
     * Created in onCreate and holds every page loaded so far; its size drives getNextPage and
     * hasData.
     */
    protected List<ListTemplate> items;

    protected View footerView;

    protected View headerView;

    protected AdapterView adapterView;

    protected abstract ListAdapter2<ListTemplate> getAdapter2();

    /**
     * Its value seeds hasMore in onCreate, and again on each pull refresh in ScrollListFragment.
     */
    protected abstract boolean shouldAutoLoad();

    /**
     * 从协议中取出本页的列表项
     */
    @Override
    public abstract List<ListTemplate> parseList(ProtocolJson protocol);

    @Override
    public View getEmptyView(LayoutInflater inflater, View root) {
        return root.findViewById(R.id.norridor_emptyView);
    }

    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {
        super.onLoadComplete(fromCache, refresh);
        ViewUtils.setVisibility(footerView, View.GONE);
    }

    @Override
    public void onLoadResult(boolean fromNetwork, boolean isSuccess, boolean isRefresh, int errorCode,
                  ProtocolJson object) {
        super.onLoadResult(fromNetwork, isSuccess, isRefresh, errorCode, object);

        try {

            if (isSuccess && object != null) {
                // Example with page size 10: a page of 7 items is appended and ends paging, while
                // a full page of 10 keeps hasMore. A null list from the network with error code 0
                // also ends paging.
                List<ListTemplate> newData = listCallback.parseList(object);
                if (newData != null) {
                    if (isRefresh) {
                        items.clear();
                    }
                    items.addAll(newData);
                    int count = newData.size();
                    if (count == 0 || count < getPageSize()) {
                        markNoMore();
                    }
                } else if (fromNetwork && errorCode == 0) {
                    markNoMore();
                }

                // Header data is only re-parsed on refresh; later pages leave headerData and the
                // header view as they are.
                if (isRefresh && headerCallback != null) {
                    headerData = headerCallback.parseHeader(object);
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    headerCallback.updateHeader();
                }
            }

            // The adapter is notified even when the load failed; any exception thrown in this
            // block is caught and dropped.
            getAdapter2().notifyDataSetChanged();
        } catch (Exception ignore) {
        }
    }

    @Override
    public View createFooterView(LayoutInflater inflater, ListView listView) {
        // Inflated without a parent; the progress bar gets R.drawable.frame_loading_dots through
        // getDrawableSafe.
        footerView = inflater.inflate(R.layout.norridor_loading_footer, null);
        ProgressBar bar = (ProgressBar) footerView.findViewById(R.id.loading_progress);
        bar.setIndeterminateDrawable(getDrawableSafe(R.drawable.frame_loading_dots));
        return footerView;
    }

    @Override
    public AdapterView findAdapterView(LayoutInflater inflater, View root) {
        return (AdapterView) root.findViewById(R.id.norridor_adapterView);
    }

    @Override
    public void onLoadingChanged(boolean isLoading, boolean fromCache) {
        super.onLoadingChanged(isLoading, fromCache);
        // The footer shows only for a network load after the loader has already loaded once, such
        // as a later page. The first load and cache reads rely on the empty view from
        // LoadableFragment instead.
        if ((loader.isLoaded()) && isLoading && !fromCache) {
            ViewUtils.setVisibility(footerView, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(footerView, View.GONE);
        }
    }

    /**
     * Serves as the threshold for detecting the last page and as the divisor in getNextPage, so it
     * must be positive.
     */
    protected int getPageSize() {
        return 10;
    }

    @Override
    public boolean hasData() {
        // Non-empty items or parsed header data counts as data, which stops LoadableFragment from
        // showing the empty view during reloads.
        return headerData != null || items.size() != 0;
    }

    @Override
    public boolean scrollToTop() {
        boolean scrollable = false;
        if (adapterView != null) {
            adapterView.setSelection(0);
            scrollable = true;
        }
        return scrollable;
    }

    @Override
    protected void onErrorViewInflated() {
        super.onErrorViewInflated();
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The raw cast lets a subclass opt into header support just by implementing ListCallback.
        if (this instanceof ListCallback) {
            this.headerCallback = (ListCallback) this;
        }
        this.listCallback = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, which builds the loader with this fragment as its
        // callback, so items already exists for hasData and onLoadResult.
        items = new ArrayList<>();
        super.onCreate(savedInstanceState);
        this.hasMore = shouldAutoLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (items != null) {
            items.clear();
        }
        if (getAdapter2() != null) {
            getAdapter2().release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        adapterView = listCallback.findAdapterView(inflater, view);
        // The footer and header are only added for a ListView, before setAdapter, the order older
        // ListView versions require; both are added as non-selectable. Other AdapterView types get
        // only the adapter.
        if (adapterView instanceof ListView) {
            ListView listView = (ListView) adapterView;
            footerView = listCallback.createFooterView(inflater, listView);
            ViewUtils.setVisibility(footerView, View.GONE);
            listView.addFooterView(footerView, null, false);
            if (headerCallback != null) {
                headerView = headerCallback.createHeaderView(inflater, listView);
                if (headerView != null) {
                    listView.addHeaderView(headerView, null, false);
                }
                if (headerView != null) {
                    headerView.setVisibility(View.VISIBLE);
                }

                headerCallback.updateHeader();
            }
        }
        // The layout must contain R.id.norridor_adapterView, otherwise adapterView is null here.
        adapterView.setAdapter(getAdapter2());
    }

    protected final int getNextPage() {
        // Uses integer division: 0 items gives page 1, 20 items with page size 10 gives 3, and 25
        // items also gives 3.
        return items.size() / getPageSize() + 1;
    }

    protected void markNoMore() {
        // Also hides the footer at once, so the spinner does not stay up after the last page.
        hasMore = false;
        ViewUtils.setVisibility(footerView, View.GONE);
    }
}
