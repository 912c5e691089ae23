/*
 * Lists the apps that are downloading right now, taking them from the DownloadManager singleton.
 * The list and adapter are built in onCreate. The fragment subscribes to status and progress
 * callbacks when its view is created and unsubscribes in onDestroyView. Each callback is posted to
 * the UI thread before it touches the adapter. The empty-state view follows the list size and is
 * rechecked after each status change and on resume. Two buttons switch to the first tab or open
 * the package-clean screen.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.R;
import com.norridor.android.adapter.DownloadingAdapter;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.widget.StickyListHeadersListViewExpandable;

import java.util.List;

/**
 * 下载管理->应用管理->下载中列表
 */
public class DownloadingFragment extends TrackedFragment implements DownloadManager.AppStatusListener,
        DownloadManager.AppInfoListener {

    private DownloadingAdapter downloadAdapter;
    /**
     * Read by updateEmptyView; onResume reloads it from the download manager before each check.
     */
    private List<SimpleAppInfo> apps;
    private View emptyView;

    public static DownloadingFragment newInstance() {
        DownloadingFragment fragment = new DownloadingFragment();
        return fragment;
    }

    /**
     * Needs emptyView, so it may be called only after onViewCreated. An empty list shows the empty
     * state; one or more entries hide it.
     */
    private void updateEmptyView() {
        if (apps.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAppStatusChanged(SimpleAppInfo appInfo) {
        // The adapter and views are updated inside a runnable on the UI thread. The null check
        // covers updates that arrive after the adapter is gone.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (downloadAdapter != null) {
                    downloadAdapter.refresh();
                    updateEmptyView();
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(final String packageName, final int downloaded, final long speed) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (downloadAdapter != null) {
                    downloadAdapter.updateProgress(packageName, downloaded, speed);
                }
            }
        });
    }

    @Override
    protected boolean handleClick(View v) {
        boolean handled = true;
        switch (v.getId()) {
            case R.id.tv_downloading_goandsee:
                // Switches to the first tab, then shows the labelled message with its code.
                this.selectTab(0);
                showMessageWithCode("010101",
                        R.string.label_app_manager_go_to_game);
                break;

            case R.id.tv_downloading_clear:
                // Opens the package-clean screen and reports it with its own code.
                showFragment(PackageClearFragment.newInstance());
                showMessageWithCode("010102", R.string.label_app_manager_package_clear);
                break;

            default:
                handled = super.handleClick(v);
                break;
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_app_manager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apps = DownloadManager.getInstance(getActivity()).getDownloadingList();
        downloadAdapter = new DownloadingAdapter(apps, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listfragment_app_downloading, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released in onDestroy, after the listeners were already removed in
        // onDestroyView.
        if (downloadAdapter != null) {
            downloadAdapter.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Counterpart of the registrations in onViewCreated; events are received only while the
        // view exists.
        DownloadManager.getInstance(getActivity()).removeAppStatusListener(this);
        DownloadManager.getInstance(getActivity()).removeAppInfoListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on each resume, so downloads that changed while the screen was away
        // show up before the sections and empty state are rebuilt.
        apps = DownloadManager.getInstance(getActivity()).getDownloadingList();
        downloadAdapter.refreshSections();
        updateEmptyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(R.id.layout_downloading_empty);
        view.findViewById(R.id.tv_downloading_goandsee).setOnClickListener(this);
        view.findViewById(R.id.tv_downloading_clear).setOnClickListener(this);

        StickyListHeadersListViewExpandable listView = (StickyListHeadersListViewExpandable) view
                .findViewById(R.id.norridor_adapterView);
        listView.setAdapter(downloadAdapter);
        // The adapter gets a reference to its list view as well as being set on it.
        this.downloadAdapter.setListView(listView);


        setTitle(R.string.title_download_manager);
        // Listeners are added only once the list and empty view exist, because every callback
        // updates them.
        DownloadManager.getInstance(getActivity()).addAppStatusListener(this);
        DownloadManager.getInstance(getActivity()).addAppInfoListener(this);

    }
}
