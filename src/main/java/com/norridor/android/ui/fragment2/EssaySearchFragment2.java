/*
 * Shows essay search results for a keyword and lets the user start a new search, or open, reply to
 * or like an essay. One instance can host nested ones: onSearch in a nested instance asks its
 * parent's openKeyword to replace the nested content with a fresh fragment for the new keyword. An
 * instance without such a parent adds a new one through addFragment instead. Each instance loads
 * pages for its own keyword through createRequest, parses them into EssayListJson and feeds the
 * list and header to the base class. Like clicks run AddEssayLikeTask and update rows in
 * onEssayLiked, and account changes reload the list.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.EssayListAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.data.DataEssayLike;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.json.EssayListJson;
import com.norridor.android.entity.primitive.Header_Essay;
import com.norridor.android.history.CacheHistory;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.AddEssayLikeTask;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.widget.SearchLayout;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.loader.ListCallback;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.KeyboardUtils;
import net.youmi.android.libs.common.task.TaskExecutor;
import ru.noties.scrollable.CanScrollVerticallyDelegate;

import java.util.List;

/**
 * 社区搜索列表页
 */
public class EssaySearchFragment2 extends ScrollListFragment implements View.OnTouchListener,
        UserSession.AccountListener, ItemClickListener<ListItem_Essay>, EssayLikeCallback,
        SearchLayout.OnSearchActionListener, ListCallback<Object, ResponseData>,
        CanScrollVerticallyDelegate {

    /**
     * Built in onCreate over the base class's items; onEssayLiked redraws it after a like.
     */
    private EssayListAdapter adapter;

    /**
     * The search term, set from the arguments in onCreate and replaced by openKeyword;
     * createRequest puts it into every page URL.
     */
    private String keyword;

    private SearchLayout searchLayout;

    /**
     * Its clicks are routed to this fragment's own click handling.
     */
    private View emptyView;

    public static EssaySearchFragment2 newInstance(String keyword) {
        EssaySearchFragment2 fragment = new EssaySearchFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keyword is read before super.onCreate, so it is already set when the base class's
        // onCreate runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("keyword");
        }

        super.onCreate(savedInstanceState);
        adapter = new EssayListAdapter(this, getActivity(), items, true, this);
        // Registered here and removed in onDestroy, so onUserInfoChanged fires only while the
        // fragment exists.
        UserSession.getInstance().addAccountListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UserSession.getInstance().removeAccountListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchLayout = (SearchLayout) view.findViewById(R.id.searchlayout_essay);
        emptyView = view.findViewById(R.id.searchEmptyResult);
        emptyView.setOnClickListener(this);
        if (adapterView instanceof ListView) {
            ((ListView) adapterView).setFastScrollEnabled(true);
        }
        searchLayout.setOnSearchActionListener(this);
        searchLayout.setAutoSendRequest(false);
        searchLayout.setSearchHint(getStringSafe(R.string.hint_search_essay));
        // A keyword from the arguments is shown in the search box.
        if (!TextUtils.isEmpty(keyword)) {
            searchLayout.setSearchText(keyword);
        }

        // Touches on this layout go to onTouch, which hides the keyboard.
        view.findViewById(R.id.layout_clearkeyboard).setOnTouchListener(this);
    }

    /**
     * Returns true only when a new child fragment was shown. Example: with keyword x already set
     * and one back stack entry, openKeyword of x returns false and does nothing. A different
     * keyword, or an empty back stack, replaces layout_wrapper_content with a new instance, pushes
     * it on the child back stack and records the keyword in the search history.
     */
    public boolean openKeyword(String keyword) {
        boolean result = false;

        if (!TextUtils.isEmpty(keyword) && (!keyword.equals(this.keyword) || getChildFragmentManager().getBackStackEntryCount() == 0)) {
            this.keyword = keyword;

            EssaySearchFragment2 fragment = EssaySearchFragment2.newInstance(this.keyword);
            FragmentManager fragmentManager = getChildFragmentManager();
            // commitAllowingStateLoss lets the transaction run even after state was saved, so it
            // can be lost if that state is later restored.
            fragmentManager.beginTransaction().replace(R.id.layout_wrapper_content, fragment).addToBackStack(null).commitAllowingStateLoss();
            result = true;

            CacheHistory.getInstance(getActivity()).addHistory(keyword);
        }

        return result;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_search_essay_list);
    }

    @Override
    public RequestConfig<EssayListJson> createRequest(boolean isRefresh) {
        // A refresh restarts at page 1; otherwise the base class supplies the next page.
        int p = isRefresh ? 1 : getNextPage();

        // Only the page and keyword are passed; no user id or session is added to this URL.
        String url = ApiUrls.essayListUrl(p, keyword, null, null);

        return new RequestConfig<EssayListJson>(url, EssayListJson.class);
    }

    public List<ListItem_Essay> getEssayList(EssayListJson result) {
        // Returns null when the response or its data is missing.
        return result == null || result.getData() == null ? null : result.getData().getList();
    }

    public EssayListJson parseEssayListJson(String resp, Class<EssayListJson> cls) {
        // Always parses into EssayListJson with the shared Gson instance; cls is not consulted.
        return ApiUrls.getGson().fromJson(resp, EssayListJson.class);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    protected ListAdapter2<ListItem_Essay> getAdapter2() {
        return adapter;
    }

    @Override
    public void onItemClick2(ListItem_Essay item, View view, int position) {
        try {
            switch (view.getId()) {
                case R.id.layout_listitem_essay_reply:
                    // Inside this case the comparison is always true, so the detail page opens
                    // with the input keyboard requested.
                    boolean needInputKeyboard = view.getId() == R.id.layout_listitem_essay_reply;
                    addFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), needInputKeyboard, this));
                    reportPageEvent(R.string.label_common_item_reply);
                    break;
                case R.id.layout_listitem_essay_like:
                    if (!UserSession.getInstance().isLoggedIn()) {
                        // Without a login no like request is sent; the main fragment is shown
                        // instead.
                        MainActivity.showMainFragment(getActivity());
                    } else {
                        Object tag = view.getTag(Constants.KEY_IS_LIKE);
                        if (tag != null && tag instanceof Boolean) {
                            //是否喜欢
                            boolean isLike = ((Boolean) tag);

                            // Example: a tag of true means the row is already liked, so likeType 1
                            // is sent.
                            int likeType = isLike ? 1 : 0; //0:点赞 1:取消点赞

                            int useId = UserSession.getInstance().getUserId();
                            String sessionId = UserSession.getInstance().getSessionId();

                            //请求点赞
                            TaskExecutor.execute(new AddEssayLikeTask(getActivity(), item.getEssayId(), likeType, useId, sessionId, this));
                            // Only reports a page event; the row itself changes in onEssayLiked.
                            showLikeToast(likeType);
                        }
                    }
                    break;
                default:
                    addFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), this));
                    reportPageEvent(R.string.label_common_essay_detail);
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCountUpdated(int code, int more) {
        String msg = ErrorMessages.errorMessage(code, null);
        showToast(msg);
    }

    @Override
    public void onEssayLiked(int essayId, int likeType, DataEssayLike like) {
        final List<ListItem_Essay> essayList = items;
        for (ListItem_Essay essay : essayList) {
            if (essay.getEssayId() != essayId) {
                continue;
            }
            final boolean isLike = (likeType == 0 && likeType == 0);
            essay.setIsLike(isLike);
            if (like != null) {
                final int addPoint = like.getAddPoint();
                String msg;
                if (addPoint > 0) {
                    msg = getFormattedString(R.string.text_community_like_success_addpoint, addPoint);
                } else {
                    msg = getStringSafe(R.string.text_community_like_success);
                }
                showToast(msg);
            }
            int support = essay.getSupport();
            if (likeType == 0) {
                ++support;
                essay.setSupport(support);
            } else {
                if (support > 0) {
                    essay.setSupport(essay.getSupport() - 1);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showLikeToast(int likeType) {
        switch (likeType) {
            case 0:
                reportPageEvent(R.string.label_common_item_like);
                break;
            case 1:
                reportPageEvent(R.string.label_common_item_dislike);
                break;
        }
    }

    @Override
    public void onUserInfoChanged(UserInfoData user) {
        // Any account change reloads the results through the base class's loader.
        loader.reload();
    }

    @Override
    public void updateHeader() {

    }

    /**
     * A nested instance clears its own search box only when the parent actually opened the
     * keyword; a top-level one stacks a new search fragment for the text. The search event is
     * reported in both cases unless an exception ends the block first.
     */
    @Override
    public void onSearch(String text) {
        try {
            Fragment f = getParentFragment();
            if (f instanceof EssaySearchFragment2) {
                EssaySearchFragment2 parent = (EssaySearchFragment2) f;
                if (parent.openKeyword(text)) {
                    searchLayout.setSearchText("");
                }
            } else {
                addFragment(EssaySearchFragment2.newInstance(text));
            }

            reportPageEvent(R.string.label_common_action_search);
        } catch (Exception e) {

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_essay_search;
    }

    @Override
    public void onLoadingChanged(boolean show, boolean animate) {
        super.onLoadingChanged(show, animate);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Lets the scrollable container ask whether the list can still scroll in the given
        // direction.
        return ViewCompat.canScrollVertically(adapterView, direction);
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ListView parent) {
        // No header view is added to the list.
        return null;
    }

    @Override
    public ResponseData parseProtocol(String result, Class cls) {
        return parseEssayListJson(result, cls);
    }

    @Override
    public Object parseJson(String result, Class cls) {
        return parseEssayListJson(result, cls);
    }

    @Override
    public List parseList(ResponseData result) {
        return getEssayList((EssayListJson) result);
    }

    @Override
    public Object parseHeader(ResponseData result) {
        return getEssayHeader((EssayListJson) result);
    }

    public Header_Essay getEssayHeader(EssayListJson result) {
        // The header comes from the same response as the list and is null when the response or its
        // data is missing.
        return result == null || result.getData() == null ? null : result.getData().getHeader();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to other handlers after the keyboard is hidden.
        KeyboardUtils.hideKeyboard(getActivity());
        return false;
    }
}
