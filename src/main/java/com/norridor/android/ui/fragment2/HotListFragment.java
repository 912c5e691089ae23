/*
 * Shows a paged list of apps requested from ApiUrls.olgIndexUrl and keeps each row's download
 * state current. The base ScrollListFragment drives loading through createRequest, parseProtocol
 * and parseList, filling the shared items list that the adapter renders. Download and status
 * events reach the adapter through the listener methods. These listeners are added in onCreate and
 * removed in onDestroy, so they stay registered across view re-creation for as long as the
 * fragment lives.
 */
package com.norridor.android.ui.fragment2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class HotListFragment
        extends ScrollListFragment<ListItem_App, Void, AppListJson>
        implements ItemClickListener<ListItem_App>,
		DownloadManager.AppStatusListener, DownloadManager.AppInfoListener, AppStatusNotifier.AppStatusListener {

    /**
     * Built in onCreate on the base items list, before the listeners that call it are registered.
     */
    private AppListAdapter adapter;

    /**
     * Takes no arguments, so every instance requests the same list.
     */
    public static Fragment newInstance() {
        Fragment f = new HotListFragment();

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
        // A refresh restarts at page 1; otherwise the base class supplies the next page number.
        int pageNum = forRefresh ? 1 : getNextPage();
        return new RequestConfig<AppListJson>(ApiUrls.olgIndexUrl(pageNum),
                AppListJson.class);
    }

    @Override
    protected ListAdapter2<ListItem_App> getAdapter2() {
        return adapter;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_hot_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new AppListAdapter(this,
                getActivity(), items, this);

        // The casts pick which DownloadManager listener interface each registration is for.
        DownloadManager.getInstance(getActivity()).addAppStatusListener((DownloadManager.AppStatusListener) this);
		DownloadManager.getInstance(getActivity()).addAppInfoListener((DownloadManager.AppInfoListener) this);
		AppStatusNotifier.getInstance().addListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.tag_list_ol_top);

        // Divider styling applies only when the list is a ListView.
        if (adapterView instanceof ListView) {
            ((ListView) adapterView).setDivider(new ColorDrawable(getColorValue(R.color
                    .common_bg)));
            ((ListView) adapterView).setDividerHeight(getDimensionOffsetSafe(R.dimen
                    .list_divider_1dp));
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removal pairs with the registrations made in onCreate.
		DownloadManager.getInstance(getActivity()).removeAppStatusListener((DownloadManager.AppStatusListener) this);
		DownloadManager.getInstance(getActivity()).removeAppInfoListener((DownloadManager.AppInfoListener) this);
		AppStatusNotifier.getInstance().removeListener(this);
	}

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    public void onItemClick2(ListItem_App item, View v, int position) {
        // Any exception during click handling is caught and the click is dropped.
        try {
            if (v.getId() == R.id.dtv_app_action) {
                // An action-button click on a DISABLE app opens its detail page. Other statuses
                // let the item handle the click, then log the status and show a message code. A
                // click elsewhere on the row also opens the detail page.
                if (AppStatus.DISABLE.equals(item.getAppStatus())) {
                    int appId = item.getAppId();
                    String appName = item.getAppName();
                    showFragment
                            (AppDetailFragment.newInstance(appId, appName));
                    showMessageWithCode("020501",
                            R.string.label_common_app_detail);
                } else {
                    item.handleOnClick(getChildFragmentManager());
                    EventTracker.trackAppAction(getActivity(), getPageName(), item.getAppStatus());
                    showMessage("020202");
                }
            } else {
                int appId = item.getAppId();
                String appName = item.getAppName();
                showFragment
                        (AppDetailFragment.newInstance(appId, appName));
                showMessageWithCode("020501",
                        R.string.label_common_app_detail);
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
		// Status and progress callbacks are posted to the UI thread because the adapter updates
		// views.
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
}
