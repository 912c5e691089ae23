/*
 * Shows combined search results for a keyword taken from the fragment arguments. A URL signed by
 * RequestSigner is requested, the reply is parsed into SearchComplexJson with the Gson from
 * ApiUrls, and its list is shown through SearchComplexAdapter. onCreate registers the fragment
 * with DownloadManager and AppStatusNotifier, and onDestroy removes it; their callbacks are
 * forwarded to the adapter on the main thread. Item clicks open "more" search pages or detail
 * pages and first save the list's scroll offsets, which onResume puts back.
 */
package com.norridor.android.ui.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.SearchComplexAdapter;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.download.AppStatusNotifier;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.data.DataEssayLike;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;
import com.norridor.android.entity.json.SearchComplexJson;
import com.norridor.android.entity.primitive.ListItem_Search_Complex;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.browser.GiftDetailFragment;
import com.norridor.android.ui.fragment.FeedbackFragment;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.fragment2.GiftSearchFragment;
import com.norridor.android.util.RequestSigner;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.KeyboardUtils;
import net.melvono.common.util.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果
 */
public class SearchFragment extends ScrollListFragment implements View
        .OnTouchListener, SearchComplexAdapter.OnSearchItemClickListener, EssayLikeCallback,
        DownloadManager.AppStatusListener, DownloadManager.AppInfoListener, AppStatusNotifier
                .AppStatusListener {

    /**
     * Read from the "keyword" argument in onCreate; it is used for the request URL, the "more"
     * pages and the feedback title, and stays null if no argument was given.
     */
    private String keyword;

    private SearchComplexAdapter searchAdapter;

    /**
     * Scroll offsets of adapterView, saved on every item click and applied again in onResume so
     * the list returns to the same place after a detail page closes.
     */
    private int scrollX;
    private int scrollY;

    /**
     * Stores the keyword in a one-entry Bundle under "keyword", the key onCreate reads back.
     */
    public static SearchFragment newInstance(String keyword) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Puts the keyword under the query parameter "q" and lets RequestSigner build the final URL
     * from the base endpoint and this map.
     */
    private String buildSearchUrl(String keyword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", keyword);
        return RequestSigner.buildUrl("http://api.mobi.gamesite.example/api/nativeQuery/", params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_search;
    }

    /**
     * The jsonClass argument is not used; the text is always parsed into SearchComplexJson with
     * the shared Gson instance.
     */
    public SearchComplexJson parseSearchComplexJson(String jsonResults, Class<SearchComplexJson>
            jsonClass) {
        return ApiUrls.getGson().fromJson(jsonResults, SearchComplexJson.class);
    }

    /**
     * Returns null, not an empty list, when the response or its data block is missing.
     */
    public List<ListItem_Search_Complex> extractList(SearchComplexJson json) {
        if (json != null && json.getData() != null) {
            return json.getData().getList();
        }
        return null;
    }

    /**
     * Casts to SearchComplexJson, the type parseProtocol produces; any other ResponseData would
     * throw ClassCastException.
     */
    @Override
    public List parseList(ResponseData responseData) {
        return extractList((SearchComplexJson) responseData);
    }

    @Override
    public void onCountUpdated(int count, int offset) {

    }

    /**
     * Shows a toast only when status is 0 and data is non-null; a positive point gain, for example
     * 5, is put into the addpoint message, while 0 or less gives the plain success text.
     */
    @Override
    public void onEssayLiked(int essayId, int status, DataEssayLike data) {
        if (data != null && status == 0) {
            showToast(data.getAddPoint() > 0 ? getFormattedString(R.string
                    .text_community_like_success_addpoint,
                    data.getAddPoint()) : getStringSafe(R.string.text_community_like_success));
        }
    }

    /**
     * Posts the adapter update through runOnUiThread, so the adapter is touched only on the main
     * thread whichever thread delivers the callback.
     */
    @Override
    public void onAppStatusChanged(final Context context, final String content) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchAdapter.onAppStatusChanged(context, content);
            }
        });
    }

    @Override
    public void onAppStatusChanged(final SimpleAppInfo simpleAppInfo) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchAdapter.onAppStatusChanged(simpleAppInfo);
            }
        });
    }

    /**
     * Handles the "more" rows by type code: 1 opens the app search, 2 the gift search with 0 as
     * its first argument, 4 the essay search, each with the same keyword and a tracking message;
     * any other type does nothing after the scroll offsets are saved.
     */
    @Override
    public void onItemClick(ListItem_Search_Complex item, View view, int position) {
        scrollX = adapterView.getScrollX();
        scrollY = adapterView.getScrollY();

        switch (item.getType()) {
            // more games
            case 1:
                showFragment(AppSearchFragment.newInstance(keyword));
                showMessageWithCode("010204", R.string.label_search_more_game_click);
                break;

            // more gifts
            case 2:
                showFragment(GiftSearchFragment.newInstance(0, keyword));
                showMessageWithCode("010205", R.string.label_search_more_gift_click);
                break;

            // more essays
            case 4:
                showFragment(EssaySearchFragment2.newInstance(keyword));
                showMessageWithCode("010206", R.string.label_search_more_essay_click);
                break;

            default:
                break;
        }
    }

    /**
     * Handles a single result entry by its runtime type. For an app, a tap on the action view runs
     * the item's own click handling and tracks the action, unless its status is DISABLE; every
     * other tap, and any tap on a disabled app, opens the app detail. Gifts and essays open their
     * detail pages; the essay page gets this fragment as its like callback, so onEssayLiked
     * receives the result. Entries of other types are ignored.
     */
    @Override
    public void onItemClick(Object data, View view, int position) {
        scrollX = adapterView.getScrollX();
        scrollY = adapterView.getScrollY();

        if (data instanceof ListItem_App) {
            ListItem_App item = (ListItem_App) data;
            if (view.getId() == R.id.dtv_app_action && !AppStatus.DISABLE.equals(item
                    .getAppStatus())) {
                item.handleOnClick(getChildFragmentManager());
                EventTracker.trackAppAction(getActivity(), getPageName(), item
                        .getAppStatus());
            } else {
                showFragment(AppDetailFragment.newInstance(item.getAppId(), item.getAppName()));
                showMessageWithCode("010204", R.string.label_common_app_detail);
            }
        } else if (data instanceof ListItem_Gift) {
            showFragment(GiftDetailFragment.newInstance((ListItem_Gift) data));
            showMessageWithCode("010205", R.string.label_search_item_gift_click);
        } else if (data instanceof ListItem_Essay) {
            ListItem_Essay essayItem = (ListItem_Essay) data;
            showFragment(EssayDetailFragment.newInstance(essayItem.getEssayId(), essayItem
                    .getDetailUrl(), this));
            showMessageWithCode("010206", R.string.label_common_essay_detail);
        }
    }

    /**
     * Download progress goes to the adapter on the main thread, like the status callbacks above.
     */
    @Override
    public void onDownloadProgress(final String owkUrl, final int progress, final long speed) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchAdapter.onDownloadProgress(owkUrl, progress, speed);
            }
        });
    }

    /**
     * After the base class has handled the result, searchEmptyResult is shown only when a first
     * load reported data but the item list is still empty; in every other case it is hidden. Any
     * exception, such as a missing root view, is swallowed.
     */
    @Override
    public void onLoadResult(boolean fromNetwork, boolean hasData, boolean firstload, int errorCode, ResponseData object) {
        super.onLoadResult(fromNetwork, hasData, firstload, errorCode, object);

        try {
            View v = getView().findViewById(R.id.searchEmptyResult);
            if (hasData && firstload && items.size() == 0) {
                ViewUtils.setVisibility(v, View.VISIBLE);
            } else {
                ViewUtils.setVisibility(v, View.GONE);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * A tap on tv_search_empty builds a feedback title from the trimmed keyword, or from an empty
     * string if there is no keyword. A logged-in user gets the feedback page; otherwise a login
     * prompt is shown and the login page is added. Other views go to the base class, and its
     * result is returned.
     */
    @Override
    protected boolean handleClick(View v) {
        boolean isOK = true;
        switch (v.getId()) {
            case R.id.tv_search_empty:
                String title = getFormattedString(R.string.for_game_name, TextUtils.isEmpty
                        (keyword) ? "" : keyword.trim());
                if (UserSession.getInstance().isLoggedIn()) {
                    addFragment(FeedbackFragment.newInstance(title));
                } else {
                    showToast(getStringSafe(R.string.please_login_first));
                    addFragment(LoginFragment.newInstance());
                }
                break;

            default:
                isOK = super.handleClick(v);
                break;
        }
        return isOK;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_search_complex);
    }

    @Override
    public ResponseData parseProtocol(String jsonStr, Class clazz) {
        return parseSearchComplexJson(jsonStr, clazz);
    }

    @Override
    public RequestConfig<SearchComplexJson> createRequest(boolean reload) {
        return new RequestConfig<SearchComplexJson>(buildSearchUrl(keyword), SearchComplexJson
                .class);
    }

    @Override
    public Object parseJson(String jsonResults, Class jsonClass) {
        return parseSearchComplexJson(jsonResults, jsonClass);
    }

    @Override
    protected boolean shouldAutoLoad() {
        // 自己手动处理
        return false;
    }

    @Override
    protected ListAdapter2<ListItem_Search_Complex> getAdapter2() {
        return searchAdapter;
    }

    /**
     * The keyword is read before the adapter is built over the inherited items list; the fragment
     * then registers as a status and info listener with DownloadManager and as a listener with
     * AppStatusNotifier.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            keyword = this.getArguments().getString("keyword");
        }
        searchAdapter = new SearchComplexAdapter(this, getActivity(), items, this);

        DownloadManager.getInstance(getActivity()).addAppStatusListener((DownloadManager.AppStatusListener) this);
        DownloadManager.getInstance(getActivity()).addAppInfoListener((DownloadManager.AppInfoListener) this);
        AppStatusNotifier.getInstance().addListener(this);
    }

    /**
     * Removes the same three registrations made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DownloadManager.getInstance(getActivity()).removeAppStatusListener((DownloadManager.AppStatusListener) this);
        DownloadManager.getInstance(getActivity()).removeAppInfoListener((DownloadManager.AppInfoListener) this);
        AppStatusNotifier.getInstance().removeListener(this);
    }

    /**
     * The scroll is posted with a 10 ms delay instead of being applied at once; with no list view,
     * nothing is restored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapterView != null) {
            adapterView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapterView.scrollTo(scrollX, scrollY);
                }
            }, 10);
        }
    }

    /**
     * Any touch on the clear-keyboard layout hides the soft keyboard; returning false leaves the
     * event unconsumed, so other handlers still receive it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(getActivity());
        return false;
    }

    /**
     * Connects the keyboard-hiding touch listener and the empty-result feedback tap that
     * handleClick handles.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.layout_clearkeyboard).setOnTouchListener(this);
        view.findViewById(R.id.tv_search_empty).setOnClickListener(this);
    }

}
