/*
 * Shows gift search results for an optional app id and keyword from the arguments, with a search
 * box that is prefilled with that keyword. createRequest sends both, with the page number, to
 * ApiUrls.giftListUrl(). The GiftListJson reply is split into a Header_Gift and gift rows, and
 * updateHeader hands the header to GiftAdapter. Each new search pushes another instance of this
 * fragment with the same appId and the new key, so each query gets its own stack entry. Clicks on
 * header games open a search scoped to that game's app; other rows open the gift detail.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;
import com.norridor.android.entity.json.GiftListJson;
import com.norridor.android.entity.primitive.Header_Gift;
import com.norridor.android.adapter.GiftAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.browser.GiftDetailFragment;
import com.norridor.android.ui.widget.SearchLayout;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.loader.ListCallback;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.KeyboardUtils;
import net.melvono.common.util.ViewUtils;

import java.util.List;

/**
 * 礼包搜索界面
 */
public class GiftSearchFragment extends ScrollListFragment implements
        View.OnTouchListener, ItemClickListener<ListItem_Gift>, SearchLayout.OnSearchActionListener, ListCallback<Object, ResponseData> {

    /**
     * With no keyword stored, getString returns null for it in onCreate and the search box stays
     * empty.
     */
    public static GiftSearchFragment newInstance(int appId) {
        GiftSearchFragment fragment = new GiftSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("appId", appId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static GiftSearchFragment newInstance(int appId, String keyword) {
        GiftSearchFragment fragment = new GiftSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("appId", appId);
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    private int appId;
    private String keyword;

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_gift_search;
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ListView listView) {
        return null;
    }

    /**
     * cls is ignored; decoding always targets GiftListJson.
     */
    public GiftListJson parseGiftList(String result, Class<GiftListJson> cls) {
        return ApiUrls.getGson().fromJson(result, GiftListJson.class);
    }

    /**
     * Returns null when the reply or its data is missing.
     */
    public Header_Gift extractHeader(GiftListJson responseJson) {
        if (responseJson != null && responseJson.getData() != null) {
            return responseJson.getData().getHeader();
        }
        return null;
    }

    @Override
    public List parseList(ResponseData responseJson) {
        return extractList((GiftListJson) responseJson);
    }

    /**
     * Positions below the header's game count are games. Example: with 2 games, position 1 opens a
     * new search for that item's appId with no keyword and position 2 opens its detail. A missing
     * header gives a count of 0, so every click goes to a detail. Exceptions are swallowed, which
     * also skips the analytics message.
     */
    @Override
    public void onItemClick2(ListItem_Gift item, View v, int position) {
        try {
            KeyboardUtils.hideKeyboard(getActivity());
            int gameCount = 0;
            if (headerData != null && ((Header_Gift) headerData).getGameList() != null) {
                gameCount = ((Header_Gift) headerData).getGameList().size();
            }
            if (position < gameCount) {
                // 点击的游戏
                addFragment(GiftSearchFragment.newInstance(item.getAppId()));
                showMessageWithCode("030303",
                        R.string.label_gift_list_game_item);
            } else {
                addFragment(GiftDetailFragment.newInstance(item));
                showMessageWithCode("030302",
                        R.string.label_gift_list_gift_item);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the empty image whenever data exists; with no data it is shown only when the pager
     * made the page visible.
     */
    @Override
    public void onVisibilityChanged(boolean visible, boolean becauseOfPager) {
        super.onVisibilityChanged(visible, becauseOfPager);
        if (hasData()) {
            ViewUtils.setVisibility(emptyView, View.GONE);
        } else if (visible && becauseOfPager) {
            ViewUtils.setVisibility(emptyView, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(emptyView, View.GONE);
        }

    }

    @Override
    public Object parseHeader(ResponseData responseJson) {
        return extractHeader((GiftListJson) responseJson);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_gift_list);
    }

    /**
     * Returns null when the reply or its data is missing.
     */
    public List<ListItem_Gift> extractList(GiftListJson responseJson) {
        if (responseJson != null && responseJson.getData() != null) {
            return responseJson.getData().getList();
        }
        return null;
    }

    @Override
    public ResponseData parseProtocol(String result, Class cls) {
        return parseGiftList(result, cls);
    }

    @Override
    public RequestConfig<GiftListJson> createRequest(boolean refresh) {
        // Page 1 on refresh, else getNextPage(); keyword is null when the fragment was built
        // without one.
        return new RequestConfig<>(ApiUrls.giftListUrl(),
                GiftListJson.class, ApiUrls.searchParams(getActivity(),
                refresh ? 1 : getNextPage(), appId, keyword, true));
    }

    @Override
    public Object parseJson(String result, Class cls) {
        return parseGiftList(result, cls);
    }

    private View emptyView;

    @Override
    public void onSearch(String key) {
        try {
            addFragment(GiftSearchFragment.newInstance(appId, key));
            reportPageEvent(R.string.label_common_action_search);
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    private GiftAdapter adapter;
    private SearchLayout searchLayout;

    @Override
    protected ListAdapter2<ListItem_Gift> getAdapter2() {
        return adapter;
    }

    /**
     * No effect before onCreate builds the adapter.
     */
    @Override
    public void updateHeader() {
        if (adapter != null) {
            adapter.setHeader((Header_Gift) headerData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Absent arguments fall back to 0 for appId and null for keyword.
            appId = bundle.getInt("appId");
            keyword = bundle.getString("keyword");
        }

        super.onCreate(bundle);
        // Built after super.onCreate from the inherited items list, with the fragment as the row
        // click listener.
        adapter = new GiftAdapter(this, getActivity(), items, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 点击列表的时候隐藏键盘
        KeyboardUtils.hideKeyboard(getActivity());
        // Returning false keeps the touch unconsumed, so the touched view still handles it.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.iv_gift_empty);

        searchLayout = (SearchLayout) view
                .findViewById(R.id.searchlayout_gift);
        searchLayout.setOnSearchActionListener(this);
        searchLayout.setAutoSendRequest(false);
        searchLayout.setSearchHint(getStringSafe(R.string.hint_search_gift));
        if (!TextUtils.isEmpty(keyword)) {
            searchLayout.setSearchText(keyword);
        }
        // 获取当前 TextView 之外的点击
        view.findViewById(R.id.layout_gift_clearkeyboard)
                .setOnTouchListener(this);
        // The search title is used in every placement.
        setTitle(R.string.title_search_gift);
    }
}
