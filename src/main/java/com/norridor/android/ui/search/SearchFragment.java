/*
 * Searches the articles of one app from a toolbar search box and a grid of history keywords. The
 * app data and history list come from the arguments. onViewCreated shows the history grid, and its
 * taps arrive in onItemClick2 with this fragment as the ItemClickListener. A tapped tag, a tapped
 * keyword or a submitted query each open an AppEssaySearchFragment through addFragment, and
 * keyword searches are also saved to CacheHistory. The keyword field remembers the last searched
 * word, so search can skip reopening it while its page is still on the child back stack.
 */
package com.norridor.android.ui.search;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.adapter2.SearchTagAdapter;
import com.norridor.android.entity.data.AppDetailData;
import com.norridor.android.entity.data.EssayTagData;
import com.norridor.android.history.CacheHistory;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.fragment.appdetail.AppEssaySearchFragment;
import com.norridor.android.ui.base.BaseFragment;
import com.norridor.android.ui.widget.SearchLayout;
import com.norridor.android.ui.widget.layout.WrapGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import net.melvono.common.util.KeyboardUtils;

/**
 * 应用文章搜索界面
 */
public class SearchFragment extends BaseFragment implements ItemClickListener, SearchLayout.OnSearchSuggestionListener {

    private SearchLayout searchLayout;
    private EditText searchEdit;
    private String keyword;
    private AppDetailData appData;
    /**
     * Null when no history was passed, in which case the history grid is never set up.
     */
    private List<String> history;

    /**
     * The history is copied into an ArrayList because that is the list type a Bundle stores. No
     * keyword is put into the arguments here, so onCreate reads null for it.
     */
    public static SearchFragment newInstance(AppDetailData appData, List<String> history) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("app", appData);
        if (history != null) {
            bundle.putStringArrayList("", new ArrayList<>(history));
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns without change if the view, the history or the list view is missing. Otherwise it
     * makes the passed view visible and lays the keywords out three to a row.
     */
    private void setupHistory(View view) {
        if (view == null || history == null) {
            return;
        }
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.rv_esssay_keyword);
        if (listView == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        SearchTagAdapter<String> adapter = new SearchTagAdapter<>(history, this);

        listView.setAdapter(adapter);
        WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(getContext(), 3);

        listView.setLayoutManager(layoutManager);
        listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_drap_down));
    }

    @Override
    public void onClear() {

    }

    @Override
    protected void onToolbarReady(Toolbar toolbar) {
        searchLayout = (SearchLayout) toolbar.findViewById(R.id.search_layout_main);

        // Automatic prompt popups are turned off, and the search layout reports searches and
        // suggestion changes to this fragment.
        searchLayout.setAutoPopupPrompt(false);

        searchLayout.setOnSearchActionListener(this);
        searchEdit = (EditText) searchLayout.findViewById(R.id.norridor_edt_search);
        searchEdit.setHint(R.string.hint_search_essay);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        // Focus is requested before the keyboard is shown, so the keyboard attaches to the search
        // box.
        searchEdit.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), searchEdit);

        toolbar.findViewById(R.id.iv_bar_back).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            appData = (AppDetailData) bundle.getSerializable("app");
            keyword = bundle.getString("keyword");
            history = bundle.getStringArrayList("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_wrapper_main_new, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHistory(view);
    }

    @Override
    public void onItemClick2(Object data, View view, int position) {
        // A tag opens a tag search and is not written to history. A plain string is treated as a
        // keyword, remembered and saved. Neither path has the repeat check that search applies.
        if (data instanceof EssayTagData) {
            addFragment(AppEssaySearchFragment.newInstanceForTag(appData, (EssayTagData) data));
            KeyboardUtils.hideKeyboard(getActivity(), searchEdit);
            trackSearch("");
        } else if (data instanceof String) {
            keyword = (String) data;
            addFragment(AppEssaySearchFragment.newInstanceForKeyword(appData, keyword));
            CacheHistory.getInstance(getActivity()).addHistory(keyword);
            KeyboardUtils.hideKeyboard(getActivity(), searchEdit);
            trackSearch("");
        }
    }

    protected void trackSearch(String fragmentTag) {
        EventTracker.onEvent(getActivity(), fragmentTag, "", "", null);
    }

    protected void trackSearchClick(String fragmentTag, int label) {
        EventTracker.onEvent(getActivity(), fragmentTag, getString(R.string.event_search_index_click), getString(label), null);
    }

    @Override
    public void onSuggestionsUpdated(String keyword, List<String> keywordList) {

    }

    @Override
    public void onSearch(String keyword) {
        // Any exception from search or the calls after it is ignored, so the click is tracked in
        // every case. The box is cleared even when search opens nothing.
        try {
            search(appData, keyword);
            searchLayout.setSearchText("");
            KeyboardUtils.hideKeyboard(getActivity(), searchEdit);
        } catch (Exception e) {
        }
        trackSearchClick("", R.string.label_search_index_search);
    }

    public boolean search(AppDetailData data, String keyword) {
        boolean tab = false;
        // Opens a page only with app data and a non-empty keyword, and only if the keyword differs
        // from the last one or the child back stack is empty. Searching the same word twice while
        // its page is on the stack returns false, but after the stack is popped it opens again.
        if (data != null && !TextUtils.isEmpty(keyword) && (!keyword.equals(this.keyword) || getChildFragmentManager()
                .getBackStackEntryCount() == 0)) {
            this.appData = data;
            this.keyword = keyword;
            addFragment(AppEssaySearchFragment.newInstanceForKeyword(appData, keyword));
            CacheHistory.getInstance(getActivity()).addHistory(keyword);
            tab = true;
        }
        return tab;
    }

    @Override
    protected boolean handleClick(View v) {
        boolean flag = true;
        switch (v.getId()) {
            // With child pages on the stack, the back icon pops them all and consumes the click.
            // With none, control falls through to default and the base handler decides.
            case R.id.iv_bar_back:
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return true;
                }
            default:
                flag = super.handleClick(v);
        }

        return flag;
    }
}
