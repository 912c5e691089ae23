/*
 * Hosts the global search inside a WrapperFragment, with a SearchHistoryFragment as the root page.
 * Each submitted query goes through switchTo, which opens a SearchFragment for that word and saves
 * it to history. Suggestion updates from the search layout are pushed into the history page. Both
 * suggestion updates and clearing the box pop any result pages, so the history page shows again.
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
import com.norridor.android.history.CacheHistory;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.fragment.SearchHistoryFragment;
import com.norridor.android.ui.fragment2.SearchFragment;
import com.norridor.android.ui.widget.SearchLayout;

import java.util.List;

import net.melvono.common.util.KeyboardUtils;

public class SearchIndexCallback extends WrapperFragment implements SearchLayout.OnSearchSuggestionListener {

    private SearchLayout searchLayout;
    private EditText searchEdit;
    /**
     * Created once by createRootFragment and reused, so suggestion updates reach the same instance
     * that sits under the result pages.
     */
    private SearchHistoryFragment indexFragment;


    public static SearchIndexCallback newInstance() {
        return new SearchIndexCallback();
    }

    @Override
    public void onClear() {
        // Clearing the search box pops every result page, back to the history page.
        onBackPressed();
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar) {
        searchLayout = (SearchLayout) toolbar.findViewById(R.id.search_layout_main);
        searchLayout.setAutoPopupPrompt(false);
        searchLayout.setOnSearchActionListener(this);
        searchEdit = (EditText) searchLayout.findViewById(R.id.norridor_edt_search);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), searchEdit);
        toolbar.findViewById(R.id.iv_bar_back).setOnClickListener(this);
    }

    protected void trackSearchClick(String fragmentTag, int label) {
        EventTracker.onEvent(getActivity(), fragmentTag, getString(R.string.event_search_index_click), getString(label), null);
    }

    @Override
    public void onSearch(String keyword) {

        // Exceptions here are swallowed, so the search click is tracked even if switching fails.
        try {
            switchTo(keyword);
            searchLayout.setSearchText("");
            KeyboardUtils.hideKeyboard(getActivity(), searchEdit);
        } catch (Exception e) {
        }
        trackSearchClick("", R.string.label_search_index_search);
    }

    @Override
    public void onSuggestionsUpdated(String keyword, List<String> keywordList) {
        try {
            boolean newResult = false;
            // An empty keyword with no suggestions falls back to the saved history, which is
            // passed with newResult set to true.
            if (TextUtils.isEmpty(keyword) && keywordList.size() == 0) {
                newResult = true;
                keywordList = CacheHistory.getInstance(getActivity()).getHistory();
            }

            if (indexFragment != null) {
                indexFragment.setHistory(keywordList, newResult);
            }

            // Each update also pops any result pages, so typing returns the user to the list.
            onBackPressed();
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_wrapper_main, null);
    }

    @Override
    protected boolean handleClick(View v) {
        boolean flag = true;
        switch (v.getId()) {
            case R.id.iv_bar_back:
                // Pops all result pages when there are any. Otherwise control falls through to
                // default and the base handler.
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return true;
                }
            default:
                flag = super.handleClick(v);
        }

        return flag;
    }

    @Override
    protected Fragment createRootFragment(String type) {
        // WrapperFragment.onCreate asks for the root each time it runs, and the first instance is
        // returned again.
        if (indexFragment == null) {
            indexFragment = SearchHistoryFragment.newInstance();
        }
        return indexFragment;
    }

    @Override
    protected Fragment createContentFragment(String type) {
        // type is the keyword that switchTo has just stored as the current tag.
        return SearchFragment.newInstance(type);
    }
}
