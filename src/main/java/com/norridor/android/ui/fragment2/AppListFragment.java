/*
 * Shows one label's apps as a paged list and keeps each row's install or download state current.
 * The base ScrollListFragment drives loading: createRequest builds the page URL from labelId,
 * parseProtocol turns the response into AppListJson, and parseList pulls out the rows. Those rows
 * land in the shared items list that the adapter renders. Download and status events from
 * DownloadManager and AppStatusNotifier reach the adapter through the listener methods. These
 * listeners are added in onViewCreated and removed in onDestroyView, so they are active only while
 * the view exists.
 */
package com.norridor.android.ui.fragment2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.adapter.AppListAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.download.AppStatusNotifier;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.DownloadStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.entity.json.AppListJson;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.base.ScrollListFragment;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;

import java.util.List;

public class AppListFragment
        extends ScrollListFragment<ListItem_App, Void, AppListJson>
        implements ItemClickListener<ListItem_App>,
        DownloadManager.AppStatusListener, DownloadManager.AppInfoListener,
        AppStatusNotifier.AppStatusListener  {

    /**
     * Renders the base class's items list. It is created in onCreate, so it already exists when
     * onViewCreated registers the listeners that use it.
     */
    private AppListAdapter adapter;

    /**
     * Label whose apps are requested; stays 0 if the fragment was created without arguments.
     */
    private int labelId = 0;

    private String title;

    /**
     * Arguments go in a Bundle so they survive fragment re-creation. For example, newInstance(12,
     * "RPG") stores id 12 and title "RPG", which onCreate reads back.
     */
    public static AppListFragment newInstance(int labelId, String labelName) {
        AppListFragment f = new AppListFragment();
        Bundle args = new Bundle();
        args.putInt("id", labelId);
        args.putString("title", labelName);
        f.setArguments(args);

        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_common;
    }

    @Override
    public AppListJson parseProtocol(String json, Class<AppListJson> cls) {
        return ApiUrls.getGson().fromJson(json, AppListJson.class);
    }

    @Override
    public List<ListItem_App> parseList(AppListJson jsonResult) {
        // Returns null when the response or its data is missing; otherwise the data is cast to
        // CommonListData to reach its row list.
        return (jsonResult != null && jsonResult.getData() != null) ?
                ((CommonListData) jsonResult.getData()).getList() : null;
    }

    @Override
    public RequestConfig<AppListJson> createRequest(boolean forRefresh) {
        // A refresh always restarts at page 1, so for label 12 it requests page 1 of that label.
        // Otherwise the base class supplies the next page number.
        int pageNum = forRefresh ? 1 : getNextPage();
        return new RequestConfig<AppListJson>(ApiUrls.labelDetailUrl(pageNum, labelId),
                AppListJson.class);
    }

    @Override
    protected ListAdapter2<ListItem_App> getAdapter2() {
        return adapter;
    }

    @Override
    protected String getPageName() {
        return getFormattedString(R.string.tag_label_game_list, title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before the base onCreate runs, so any use of labelId or title during
        // base setup sees the passed values rather than 0 and null.
        Bundle args = getArguments();
        if (args != null) {
            labelId = args.getInt("id");
            title = args.getString("title");
        }

        super.onCreate(savedInstanceState);

        adapter = new AppListAdapter(this, getActivity(), items, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(title);

        // Divider styling applies only when the base adapter view is a ListView.
        if (adapterView instanceof ListView) {
            ((ListView) adapterView).setDivider(new ColorDrawable(getColorValue(R.color
                    .common_bg)));
            ((ListView) adapterView).setDividerHeight(getDimensionOffsetSafe(R.dimen.list_divider_1dp));
        }

        // The casts pick which of the two DownloadManager listener interfaces each registration is
        // for.
        DownloadManager.getInstance(getActivity()).addAppStatusListener((DownloadManager.AppStatusListener) this);
        DownloadManager.getInstance(getActivity()).addAppInfoListener((DownloadManager.AppInfoListener) this);
        AppStatusNotifier.getInstance().addListener(this);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    public void onItemClick2(ListItem_App item, View v, int position) {
        // Any exception during click handling is caught and dropped, so a failed click leaves the
        // list as it was.
        try {
            if (v.getId() == R.id.dtv_app_action) {
                // On the action button, an app whose status is DISABLE opens its detail page
                // instead of running an action. Every other status hands the click to the item
                // with the child fragment manager and logs the status. A click elsewhere on the
                // row also opens the detail page.
                if (AppStatus.DISABLE.equals(item.getAppStatus())) {
                    int appId = item.getAppId();
                    String appName = item.getAppName();
                    showFragment
                            (AppDetailFragment.newInstance(appId, appName));
                    reportPageEvent(R.string.label_common_app_detail);
                } else {
                    item.handleOnClick(getChildFragmentManager());
                    EventTracker.trackAppAction(getActivity(), getPageName(), item.getAppStatus());
                }
            } else {
                int appId = item.getAppId();
                String appName = item.getAppName();
                showFragment
                        (AppDetailFragment.newInstance(appId, appName));
                reportPageEvent(R.string.label_common_app_detail);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onAppStatusChanged(Context context, String packageName) {
        if (adapter != null && packageName != null) {
            adapter.updateAppStatus(packageName);
        }
    }

    @Override
    public void onAppStatusChanged(final SimpleAppInfo info) {
        // The adapter refresh is posted to the UI thread because it updates views; progress
        // updates below are posted the same way.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && info != null) {
                    String packageName = info.getPackageName();
                    DownloadStatus status = info.getDownloadStatus();
                    adapter.refreshDownloadStatus(packageName, status);
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(final String packageName, final int progress, long
            totalSize) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateProgress(packageName, progress);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal mirrors the registrations in onViewCreated, so no download callbacks reach this
        // fragment once its view is gone.
        DownloadManager.getInstance(getActivity()).removeAppStatusListener((DownloadManager.AppStatusListener)
                this);
        DownloadManager.getInstance(getActivity()).removeAppInfoListener((DownloadManager.AppInfoListener)
                this);
        AppStatusNotifier.getInstance().removeListener(this);
    }
}
