/*
 * User search screen inside a toolbar SearchLayout. The child container layout_wrapper_content
 * first holds one SearchHistoryFragment. Each new search replaces it with a UserSearchFragment on
 * the child back stack, and back, clear and new suggestions pop that whole stack to return to the
 * history page. Clicks on result items come back through onItemClick2 and go to the listener given
 * to newInstance. buildPrompt builds the URL that SearchLayout uses for its suggestions.
 */
package com.norridor.android.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.listener.BackHandler;
import com.norridor.android.listener.BackPressHandler;
import com.norridor.android.history.CacheHistory;
import com.norridor.android.ui.fragment.SearchHistoryFragment;
import com.norridor.android.ui.base.BaseFragment;
import com.norridor.android.ui.fragment2.UserSearchFragment;
import com.norridor.android.ui.widget.SearchLayout;
import com.norridor.android.util.RequestSigner;

import net.melvono.common.util.KeyboardUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索用户Fragment
 */
public class FollowSearchFragment extends BaseFragment implements
        ItemClickListener, BackPressHandler, BackHandler, SearchLayout.OnSearchPromptListener {

    private int fragmentType; //搜索结果种类
    private SearchLayout searchLayout;
    private EditText searchEdit;
    private SearchHistoryFragment resultFragment;
    /**
     * The last keyword searched. performSearch compares against it to skip a repeat of the search
     * that is already showing.
     */
    private String keyword;
    private ItemClickListener listener;


    /**
     * Only the type goes into the arguments. The listener is set directly on the instance.
     */
    public static FollowSearchFragment newInstance(int fragmentType, ItemClickListener listener) {
        FollowSearchFragment fragment = new FollowSearchFragment();
        Bundle b = new Bundle();
        b.putInt("type", fragmentType);
        fragment.setArguments(b);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onClear() {
        onBackPressed();
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar) {
        searchLayout = (SearchLayout) toolbar.findViewById(R.id.search_layout_main);
        // Registers this fragment for search actions and focuses the edit box with the keyboard
        // open, so typing can start right away.
        searchLayout.setAutoPopupPrompt(false);
        searchLayout.setOnSearchActionListener(this);
        searchEdit = (EditText) searchLayout.findViewById(R.id.norridor_edt_search);
        searchEdit.setHint(getString(R.string.hints_search_user));
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), searchEdit);
        toolbar.findViewById(R.id.iv_bar_back).setOnClickListener(this);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick2(Object data, View v, int position) {
        // Item clicks are forwarded only when a listener was given. Otherwise they are ignored.
        if (listener != null) {
            listener.onItemClick2(data, v, position);
        }
    }

    @Override
    public void onSuggestionsUpdated(String input, List<String> history) {
        try {
            // With empty input and no suggestions, the stored user search history is shown instead
            // and marked with true. Any other case shows the given list with false. Either way the
            // stack is then popped so the history page is the one in view.
            if (TextUtils.isEmpty(input) && history.size() == 0) {
                history = CacheHistory.getUserSearchHistory(getActivity()).getHistory();
                if (resultFragment != null) {
                    resultFragment.setHistory(history, true);
                }
            } else {
                if (resultFragment != null) {
                    resultFragment.setHistory(history, false);
                }
            }
            onBackPressed();
        } catch (Exception e) {

        }
    }

    @Override
    protected boolean handleClick(View v) {
        boolean isHandled = true;

        switch (v.getId()) {
            case R.id.iv_bar_back:
                // If a results page is showing, back pops the whole child stack, returns to the
                // history page and consumes the click.
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                }
                // 没有子页面时交给父类处理
            default:
                isHandled = super.handleClick(v);
                break;
        }

        return isHandled;
    }

    /**
     * Each search gets a new results page built from the keyword and fragmentType. This fragment
     * is passed as its item click listener.
     */
    protected Fragment createWrapperFragment(String keyword) {
        return UserSearchFragment.newInstance(keyword, fragmentType, this);
    }

    /**
     * 清除
     */
    public void clearSearchFocus() {
        if (searchEdit != null) {
            KeyboardUtils.hideKeyboard(mainActivity, searchEdit);
            searchEdit.clearFocus();
        }
    }

    /**
     * The keyword is not used here: the same SearchHistoryFragment instance is created once and
     * returned on every call.
     */
    protected Fragment createResultFragment(String keyword) {
        if (resultFragment == null) {
            resultFragment = SearchHistoryFragment.newInstance();

        }
        return resultFragment;
    }

    @Override
    public boolean onBackPressed() {
        boolean isHandled = true;
        // POP_BACK_STACK_INCLUSIVE with a null name clears every results page at once. Returns
        // false when only the history page is present.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            isHandled = false;
        }
        return isHandled;
    }

    @Override
    public void onSearch(String keyword) {
        try {
            performSearch(keyword);
            // After a search, the box is cleared and the keyboard hidden.
            searchLayout.setSearchText("");
            KeyboardUtils.hideKeyboard(getActivity(), searchEdit);
        } catch (Exception e) {

        }
    }

    public boolean performSearch(String keyword) {
        boolean isHandled = true;

        // Only a non-empty keyword starts a search, and only when it differs from the last one or
        // no results page is on the stack. For example, searching "ann" twice while its results
        // are showing does nothing the second time. After back has popped the results, "ann" runs
        // again.
        if (!TextUtils.isEmpty(keyword) && (!keyword.equals(this.keyword) || getChildFragmentManager().getBackStackEntryCount() == 0)) {
            this.keyword = keyword;
            getChildFragmentManager().beginTransaction().replace(R.id.layout_wrapper_content, createWrapperFragment(this.keyword)).addToBackStack(null).commitAllowingStateLoss();
            // The keyword is added to history only when a search actually runs.
            CacheHistory.getUserSearchHistory(getActivity()).addHistory(keyword);
        } else {
            isHandled = false;
        }
        return isHandled;
    }

    @Override
    public String buildPrompt(String subKey) {
        Map<String, String> params = new HashMap<>();
        // Session fields are included only for a logged-in user. The typed text and the search
        // type are always sent.
        if (UserSession.getInstance().isLoggedIn()) {
            params.put("userId", String.valueOf(UserSession.getInstance().getUserId()));
            params.put("sessionId", UserSession.getInstance().getSessionId());
        }

        params.put("username", subKey);
        params.put("searchType", String.valueOf(fragmentType));

        return RequestSigner.buildUrl("https://api.service.example/user/nativeGetUserRemarkTips/", params);
    }

    @Override
    public boolean dispatchBackPressed() {
        // Hands back handling to the last child fragment if it implements BackHandler. Otherwise
        // it reports the event as not handled.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments.size() > 0) {
            Fragment f = fragments.get(fragments.size() - 1);
            if (f instanceof BackHandler) {
                return ((BackHandler) f).dispatchBackPressed();
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // newInstance never puts "kkw" in the arguments, so keyword stays null when the
            // fragment is made that way.
            keyword = getArguments().getString("kkw");
            fragmentType = getArguments().getInt("type");
        }
        // The history page is placed in the container at creation, so there is always a base page
        // under the results back stack.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_wrapper_content, createResultFragment(keyword)).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_wrapper_main, null);
    }
}
