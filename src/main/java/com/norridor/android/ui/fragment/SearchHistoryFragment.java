/*
 * Lists search terms from the CacheHistory singleton. The view is kept current by observing that
 * singleton from onViewCreated until onDestroyView. The searchHistory list made in onCreate is the
 * one the adapter holds, so every update clears and refills it in place and then refreshes the
 * adapter. Tapping a term passes it to a SearchIndexCallback parent, clear-all empties the store,
 * and setHistory lets a caller replace the list and hide the clear button.
 */
package com.norridor.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.history.CacheHistory;
import com.norridor.android.adapter.SearchHistoryAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.search.SearchIndexCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.melvono.common.util.KeyboardUtils;
import net.melvono.common.util.ViewUtils;

public class SearchHistoryFragment extends TrackedFragment implements View.OnTouchListener, ItemClickListener<String>, Observer {

    private SearchHistoryAdapter historyAdapter;
    /**
     * This is the same instance given to the adapter; it must be changed in place and never
     * reassigned, or the list view would stop following it.
     */
    private List<String> searchHistory;
    private View clearAllView;
    /**
     * Set by setHistory and combined with emptiness in updateClearButton. Example: visible false
     * with 5 entries still hides the button.
     */
    private boolean historyVisible = true;

    public static SearchHistoryFragment newInstance() {
        return new SearchHistoryFragment();
    }

    private void updateClearButton() {
        boolean result = historyVisible && searchHistory.size() != 0;
        ViewUtils.setVisibility(clearAllView, result ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick2(String item, View view, int position) {
        try {
            // Selection is forwarded only to a SearchIndexCallback parent, but the event is
            // reported whatever the parent is.
            Fragment parent = getParentFragment();
            if (parent instanceof SearchIndexCallback) {
                SearchIndexCallback searchIndexFragment = (SearchIndexCallback) parent;
                searchIndexFragment.onSearch(item);
            }
            // This event is reported even when the parent is not a SearchIndexCallback and nothing
            // is searched.
            showMessageWithCode("010201", R.string.label_search_index_item);
        } catch (Exception ignore) {
        }
    }

    public void setHistory(List<String> history, boolean visible) {
        try {
            //更新历史
            searchHistory.clear();
            // Copies the caller's entries, so later changes to the passed list don't reach the
            // adapter.
            searchHistory.addAll(history);
            historyAdapter.refresh();
            historyVisible = visible;
            updateClearButton();
        } catch (Exception ignore) {
        }
    }

    @Override
    protected boolean handleClick(View v) {
        boolean handled = true;
        switch (v.getId()) {
            case R.id.layout_search_clear_all:
                //清空搜索历史
                CacheHistory.getInstance(getActivity()).clearHistory();
                // The list on screen is not cleared directly; it changes only if the store's
                // observers are called through update.
                showMessageWithCode("010203", R.string.label_search_index_clear_history);
                break;
            default:
                handled = super.handleClick(v);
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_search_index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchHistory = new ArrayList<>();
        // A snapshot is taken here, before any view exists, so the adapter already has rows when
        // it is attached in onViewCreated.
        searchHistory.addAll(CacheHistory.getInstance(getActivity()).getHistory());
        historyAdapter = new SearchHistoryAdapter(getActivity(), searchHistory, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_index, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addObserver in onViewCreated so update stops once the view and clearAllView
        // are gone.
        CacheHistory.getInstance(getActivity()).deleteObserver(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(getActivity());
        // Hides the keyboard on any touch but returns false, so the touch still reaches other
        // handlers.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //设置适配器
        ListView listView = (ListView) view.findViewById(R.id.norridor_adapterView);
        listView.setAdapter(historyAdapter);

        //隐藏键盘
        View keyboard = view.findViewById(R.id.layout_clearkeyboard);
        keyboard.setOnTouchListener(this);

        //更新历史
        historyAdapter.refresh();
        //设置清除按钮和点击事件
        clearAllView = view.findViewById(R.id.layout_search_clear_all);
        clearAllView.setOnClickListener(this);
        //历史为空，隐藏清除按钮
        ViewUtils.setVisibility(clearAllView, searchHistory.size() == 0 ? View.GONE : View.VISIBLE);
        // Added last, after clearAllView is found, so an early update can already set the button.
        CacheHistory.getInstance(getActivity()).addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // update may be called off the UI thread; with no activity the change is skipped, and the
        // list is refreshed the next time an update arrives.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //更新历史
                        searchHistory.clear();
                        searchHistory.addAll(CacheHistory.getInstance(getActivity()).getHistory());
                        historyAdapter.refresh();
                        updateClearButton();
                    } catch (Exception exp) {
                    }
                }
            });
        }
    }
}
