/*
 * Shows the gift hall: a paged gift list below a search box, with a Header_Gift whose game list
 * decides what a row click means. createRequest asks ApiUrls.giftListUrl() with search parameters
 * built from the page, appId and keyword. parseProtocol and parseJson decode the reply into
 * GiftListJson, parseHeader and parseList split it into header and rows, and updateHeader pushes
 * the header into GiftAdapter. A search either goes to a WrapperFragment parent or opens a
 * GiftSearchFragment, and a row click opens either a per-app search or a gift's detail page.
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
import com.norridor.android.ui.search.ContentWrapperFragment;
import com.norridor.android.ui.search.WrapperFragment;
import com.norridor.android.ui.messageboard.GiftCenterFragment;
import com.norridor.android.ui.widget.SearchLayout;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.loader.ListCallback;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.KeyboardUtils;
import net.melvono.common.util.ViewUtils;

import java.util.List;

/**
 * 礼包大厅
 */
public class GiftListFragment extends ScrollListFragment implements
        View.OnTouchListener, ItemClickListener<ListItem_Gift>, SearchLayout.OnSearchActionListener, ListCallback<Object, ResponseData> {

    public static GiftListFragment newInstance(String keyword) {
        GiftListFragment fragment = new GiftListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    private SearchLayout searchLayout;
    private String keyword;
    private int appId;

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_gift;
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ListView listView) {
        return null;
    }

    /**
     * cls is ignored; the shared Gson always decodes into GiftListJson.
     */
    public GiftListJson parseGiftList(String result, Class<GiftListJson> cls) {
        return ApiUrls.getGson().fromJson(result, GiftListJson.class);
    }

    /**
     * Returns null if the reply or its data is missing; otherwise returns the header carried in
     * the data.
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
     * Rows before the header's game count are games and later rows are gifts. Example: with 3
     * games in the header, position 2 opens a search scoped to that item's app and position 3
     * opens the gift detail. With no header or no game list, gameCount stays 0 and every click
     * opens a detail. Any exception drops the click silently, together with its analytics message.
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
        } catch (Exception ignored) {
        }
    }

    /**
     * The empty image shows only when there is no data and the page became visible through the
     * pager; having data, or any other visibility change, hides it.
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
     * Same null rule as extractHeader: no reply or no data gives null rows.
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
        // A refresh asks for page 1, otherwise getNextPage(); appId and keyword come from the
        // arguments, and the trailing true is passed unchanged.
        return new RequestConfig<>(ApiUrls.giftListUrl(),
                GiftListJson.class, ApiUrls.searchParams(getActivity(),
                refresh ? 1 : getNextPage(), appId, keyword, true));
    }

    @Override
    public Object parseJson(String result, Class cls) {
        return parseGiftList(result, cls);
    }

    /**
     * Looked up in onViewCreated and null before then.
     */
    private View emptyView;

    @Override
    public void onSearch(String key) {
        try {
            // When hosted by a WrapperFragment, the host decides what to do with the key. The
            // box is cleared only if the host accepted it. Any other host gets a new
            // GiftSearchFragment on the stack.
            if (getParentFragment() instanceof WrapperFragment) {
                if(((WrapperFragment) getParentFragment()).switchTo(key)){
                    searchLayout.setSearchText("");
                }
            } else {
                addFragment(GiftSearchFragment.newInstance(appId, key));
            }
            // Sent after either branch, but only when neither the host's switchTo nor addFragment
            // threw.
            showMessageWithCode("030301",
                    R.string.label_common_action_search);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    private GiftAdapter adapter;

    @Override
    protected ListAdapter2<ListItem_Gift> getAdapter2() {
        return adapter;
    }

    /**
     * Does nothing until onCreate has built the adapter; headerData is cast to Header_Gift, so it
     * must be that type or null.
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
            // newInstance in this class stores only the keyword, so for fragments it created
            // getInt finds no appId and returns 0.
            appId = bundle.getInt("appId");
            keyword = bundle.getString("keyword");

        }
        super.onCreate(bundle);

        // The fragment itself is passed as the row click listener, so clicks arrive in
        // onItemClick2.
        adapter = new GiftAdapter(this, getActivity(), items, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 点击列表的时候隐藏键盘
        KeyboardUtils.hideKeyboard(getActivity());
        // Returning false leaves the touch unconsumed, so the touched view still handles it after
        // the keyboard is hidden.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.iv_gift_empty);

        searchLayout = (SearchLayout) view
                .findViewById(R.id.searchlayout_gift);
        // Search actions from the box arrive in onSearch.
        searchLayout.setOnSearchActionListener(this);
        searchLayout.setAutoSendRequest(false);
        searchLayout.setSearchHint(getStringSafe(R.string.hint_search_gift));
        // The keyword from the arguments is placed in the box only when it is non-empty.
        if (!TextUtils.isEmpty(keyword)) {
            searchLayout.setSearchText(keyword);
        }
        // 获取当前 TextView 之外的点击
        view.findViewById(R.id.layout_gift_clearkeyboard)
                .setOnTouchListener(this);
        // The gift-hall title is used only when nested as ContentWrapperFragment inside
        // GiftCenterFragment. Any other placement shows the search title.
        if (getParentFragment() instanceof ContentWrapperFragment && getParentFragment().getParentFragment() instanceof GiftCenterFragment){
            setTitle(R.string.title_gift);
        }else {
            setTitle(R.string.title_search_gift);
        }
    }


}
