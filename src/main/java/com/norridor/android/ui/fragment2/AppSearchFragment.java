/*
 * Shows a paged list of apps found either by keyword (method 0) or by recommendation type (method
 * 1), read from the fragment arguments in onCreate before the superclass starts.
 * ScrollListFragment drives loading through createRequest, turns bodies into AppListJson with
 * parseProtocol or parseJson, and pulls rows out with parseList into the shared items list that
 * the adapter wraps. A search typed into the SearchLayout either asks a parent AppSearchFragment
 * to swap a nested result fragment into its child back stack, or pushes a fresh AppSearchFragment.
 * Download and app-status listeners are registered in onCreate and removed in onDestroy, and they
 * keep each row's progress and status current; two of them post their work to the UI thread.
 */
package com.norridor.android.ui.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.adapter.AppListAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.DownloadStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.entity.json.AppListJson;
import com.norridor.android.history.CacheHistory;
import com.norridor.android.util.EventTracker;
import com.norridor.android.download.AppStatusNotifier;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.widget.SearchLayout;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.data.ResponseData;
import net.melvono.common.util.KeyboardUtils;
import net.melvono.common.util.ViewUtils;

import java.util.List;

/**
 * 功能描述: [应用搜索列表]
 */
public class AppSearchFragment extends ScrollListFragment implements View.OnTouchListener,
        ItemClickListener<ListItem_App>,
        DownloadManager.AppStatusListener, DownloadManager.AppInfoListener,
        AppStatusNotifier.AppStatusListener,
        SearchLayout.OnSearchActionListener {

    // 搜索方法，0：关键字搜索，1：推荐搜索
    private int searchMethod;

    /**
     * Recommendation type, read from the "type" argument only when searchMethod is 1; in keyword
     * mode it stays 0.
     */
    private int searchType;

    /**
     * Current keyword, taken from the arguments in keyword mode and replaced by performSearch when
     * a new term is accepted, so it doubles as the "same search" check.
     */
    private String keyword;

    private AppListAdapter adapter;

    /**
     * Shown only when no rows exist and the page became visible through user action; see
     * onVisibilityChanged.
     */
    private View emptyResultView;

    private SearchLayout searchLayout;

    /**
     * Builds a keyword-mode instance. Method 0 makes onCreate read "keyword", and with no "title"
     * argument onViewCreated falls back to the fixed search title.
     */
    public static Fragment newInstance(String keyword) {
        AppSearchFragment fragment = new AppSearchFragment();
        Bundle arg = new Bundle();
        arg.putInt("method", 0);
        arg.putString("keyword", keyword);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_app_search;
    }

    /**
     * The clz parameter is ignored: the body is always parsed as AppListJson with the Gson
     * instance from ApiUrls.
     */
    public AppListJson parseAppListJson(String jsonBody, Class<AppListJson> clz) {
        return ApiUrls.getGson().fromJson(jsonBody, AppListJson.class);
    }

    public List<ListItem_App> extractAppItems(AppListJson json) {
        // Returns null, not an empty list, when the response or its data section is missing, and
        // leaves the base class to handle that.
        return (json == null || json.getData() == null) ? null : json.getData().getList();
    }

    @Override
    public List parseList(ResponseData json) {
        // The cast holds because parseProtocol and parseJson here always produce AppListJson.
        return extractAppItems((AppListJson) json);
    }

    @Override
    public void onAppStatusChanged(Context context, String packageName) {
        // A null package name cannot be matched to a row, so such events are dropped.
        if (adapter != null && packageName != null) {
            adapter.updateAppStatus(packageName);
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_app_search_list);
    }

    @Override
    public ResponseData parseProtocol(String jsonBody, Class clz) {
        return parseAppListJson(jsonBody, clz);
    }

    @Override
    public RequestConfig<AppListJson> createRequest(boolean isRefresh) {
        // A refresh always restarts at page 1; otherwise ScrollListFragment supplies the next page
        // number, so paging state lives in the base class.
        int page = isRefresh ? 1 : getNextPage();
        // Recommendation mode queries by searchType. Every other method uses the list endpoint
        // with the keyword. Both append the app channel.
        String url = searchMethod == 1 ?
                ApiUrls.searchRecommendUrl(page, searchType, AppInstance.getInstance().getChannel()) :
                ApiUrls.listUrl(page, searchType == 0 ? "" : "", 0, keyword, AppInstance.getInstance().getChannel());
        RequestConfig<AppListJson> request = new RequestConfig<>(url, AppListJson.class);
        return request;
    }

    @Override
    public Object parseJson(String jsonBody, Class clz) {
        return parseAppListJson(jsonBody, clz);
    }

    /**
     * Called on the parent by a nested result fragment. A term is accepted only if it is non-empty
     * and either differs from keyword or no result fragment is on the child back stack yet. For
     * example, a second search for "chess" while "chess" results are showing returns false. An
     * accepted term replaces the content container with a new result fragment, pushes it onto the
     * child back stack and saves the term to search history. The return value says whether a new
     * result page was started.
     */
    public boolean performSearch(String searchKeywords) {
        boolean isReloadNeeded = false;
        if (!TextUtils.isEmpty(searchKeywords) && (
                !searchKeywords.equals(keyword) || getChildFragmentManager().getBackStackEntryCount() == 0)) {
            isReloadNeeded = true;
            keyword = searchKeywords;
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.layout_wrapper_content,
                    AppSearchFragment.newInstance(keyword)).addToBackStack(null).commitAllowingStateLoss();
            CacheHistory.getInstance(getActivity()).addHistory(searchKeywords);
        }
        return isReloadNeeded;
    }

    @Override
    public void onSearch(String searchKeywords) {
        try {
            // A nested result fragment hands the search to its parent so that results pile up on
            // the parent's child back stack rather than as new top-level pages.
            if (getParentFragment() instanceof AppSearchFragment) {
                boolean result = ((AppSearchFragment) getParentFragment()).performSearch(searchKeywords);
                if (result) {
                    // The search box cleared here belongs to this nested fragment, and it is
                    // cleared only when the parent started a new result page.
                    searchLayout.setSearchText("");
                }
            } else {
                // A top-level instance has no search parent, so it opens a new keyword page on top
                // of itself.
                addFragment(AppSearchFragment.newInstance(searchKeywords));
            }
            // Reported for every search attempt, including ones performSearch rejected.
            reportPageEvent(R.string.label_common_action_search);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean hasData() {
        // Counts as having data when a header payload exists or at least one row is loaded in the
        // list the adapter shares.
        return headerData != null || items.size() != 0;
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    /**
     * 获取行项的数据的适配器
     * 子类如果需要使用，需要实现该方法
     */
    @Override
    protected ListAdapter2<ListItem_App> getAdapter2() {
        return adapter;
    }

    /**
     * A tap on the action button runs the item's own click handling and tracks the action, unless
     * the status is DISABLE. A disabled button, like any other tap, opens the app detail page
     * instead.
     */
    public void onItemClick2(ListItem_App item, View view, int position) {
        try {
            if (view.getId() == R.id.dtv_app_action && !AppStatus.DISABLE.equals(item.getAppStatus())) {
                //如果是按钮，则处理单击事件
                item.handleOnClick(getChildFragmentManager());
                EventTracker.trackAppAction(getActivity(), getPageName(), item.getAppStatus());
            } else {
                //正常情况点击下载项，跳转到详情
                addFragment(AppDetailFragment.newInstance(item.getAppId(), item.getAppName()));
                reportPageEvent(R.string.label_common_app_detail);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDownloadProgress(final String appId, final int progress, long downloadedSize) {
        // The adapter update is posted to the activity's UI thread, which needs the fragment to be
        // attached because getActivity is dereferenced directly.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateProgress(appId, progress);
            }
        });
    }

    @Override
    public void onAppStatusChanged(final SimpleAppInfo app) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && app != null) {
                    String pkgName = app.getPackageName();
                    DownloadStatus downloadStatus = app.getDownloadStatus();
                    // Rows are matched by package name, and the row's status is set to the
                    // reported download status.
                    adapter.refreshDownloadStatus(pkgName, downloadStatus);
                }
            }
        });
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate so searchMethod, searchType and keyword are
        // already set if the base class builds a request during its own onCreate.
        Bundle arg = getArguments();
        if (arg != null) {
            searchMethod = arg.getInt("method");
            if (searchMethod == 1) {
                searchType = arg.getInt("type");  // 搜索推荐类型
            } else {
                keyword = arg.getString("keyword");  // 搜索关键字
            }
        }

        super.onCreate(savedInstanceState);

        // The adapter wraps the base class's items list itself, so rows the base class appends
        // show without copying.
        adapter = new AppListAdapter(this, getActivity(), items, this);

        // The casts pick which listener type to register, since this class implements both
        // DownloadManager.AppStatusListener and AppStatusNotifier.AppStatusListener.
        DownloadManager.getInstance(getActivity()).addAppStatusListener((DownloadManager.AppStatusListener) this);
        DownloadManager.getInstance(getActivity()).addAppInfoListener((DownloadManager.AppInfoListener) this);
        AppStatusNotifier.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Removing every listener added in onCreate stops the singletons from calling back into a
        // destroyed fragment.
        super.onDestroy();
        DownloadManager.getInstance(getActivity()).removeAppStatusListener((DownloadManager.AppStatusListener) this);
        DownloadManager.getInstance(getActivity()).removeAppInfoListener((DownloadManager.AppInfoListener) this);
        AppStatusNotifier.getInstance().removeListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the clear-keyboard layer hides the soft keyboard. Returning false lets the
        // touch carry on to other handlers.
        KeyboardUtils.hideKeyboard(getActivity());
        return false;
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean fromUser) {
        super.onVisibilityChanged(visible, fromUser);
        // With no data, the empty-result view shows only for a user-initiated change to visible; a
        // programmatic or hiding change leaves it gone.
        if (hasData()) {
            ViewUtils.setVisibility(emptyResultView, View.GONE);
        } else {
            if (visible && fromUser) {
                ViewUtils.setVisibility(emptyResultView, View.VISIBLE);
            } else {
                ViewUtils.setVisibility(emptyResultView, View.GONE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only keyword mode has a fixed title; recommendation mode expects a "title" argument.
        if (searchMethod == 0) {
            setTitle(R.string.title_search_app);
        } else {
            setTitle(getArguments().getString("title"));
        }

        emptyResultView = view.findViewById(R.id.searchEmptyResult);
        searchLayout = (SearchLayout) view.findViewById(R.id.searchlayout_app);
        searchLayout.setOnSearchActionListener(this);
        // Automatic requests are off, so searches start only through onSearch.
        searchLayout.setAutoSendRequest(false);  //设置手动调用搜索
        searchLayout.setSearchHint(getStringSafe(R.string.hint_search_app));
        // Prefills the box with the keyword this page was opened for.
        if (!TextUtils.isEmpty(keyword)) {
            searchLayout.setSearchText(keyword);
        }
        view.findViewById(R.id.layout_clearkeyboard).setOnTouchListener(this);
    }
}
