/*
 * Lists user-search terms from the UserSearchHistory singleton and observes it from onViewCreated
 * until onDestroyView to stay current. The searchHistory list created in onCreate is shared with
 * the adapter, so every update clears and refills it and then refreshes the adapter. A tapped term
 * goes to a UserSearchIndexFragment parent through onHistoryItemSelected, and the clear-all row
 * empties the store without reporting any event. setHistory lets a caller replace the entries and
 * hide the clear button.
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
import com.norridor.android.history.UserSearchHistory;
import com.norridor.android.adapter.SearchHistoryAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.fragment.search.UserSearchIndexFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.melvono.common.util.KeyboardUtils;
import net.melvono.common.util.ViewUtils;

public class UserSearchHistoryFragment extends TrackedFragment implements View.OnTouchListener, ItemClickListener<String>, Observer {

    private SearchHistoryAdapter historyAdapter;
    private List<String> searchHistory;
    private View clearAllView;
    /**
     * Set by setHistory and combined with emptiness in updateClearButton; it starts true.
     */
    private boolean historyVisible = true;

    public static UserSearchHistoryFragment newInstance() {
        return new UserSearchHistoryFragment();
    }

    private void updateClearButton() {
        // The button shows only when both hold. Example: three entries with visible false hide it,
        // and an empty list hides it either way.
        boolean result = historyVisible && searchHistory.size() != 0;
        ViewUtils.setVisibility(clearAllView, result ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick2(String item, View view, int position) {
        try {
            Fragment parent = getParentFragment();
            // A tap does nothing unless the parent fragment is a UserSearchIndexFragment.
            if (parent instanceof UserSearchIndexFragment) {
                UserSearchIndexFragment userSearchIndexFragment = (UserSearchIndexFragment) parent;
                userSearchIndexFragment.onHistoryItemSelected(item);
            }
        } catch (Exception ignore) {
        }
    }

    public void setHistory(List<String> history, boolean visible) {
        try {
            //更新历史
            searchHistory.clear();
            // Copies the caller's entries into the shared list instead of keeping the caller's
            // list.
            searchHistory.addAll(history);
            historyAdapter.refresh();
            historyVisible = visible;
            updateClearButton();
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean handleClick(View v) {
        boolean handled = true;
        switch (v.getId()) {
            case R.id.layout_search_clear_all:
                //清空搜索历史
                UserSearchHistory.getInstance(getActivity()).clearHistory();
                break;
            default:
                handled = super.handleClick(v);
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_search_user);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchHistory = new ArrayList<>();
        // A snapshot is taken before the view exists so the adapter has rows from the start.
        searchHistory.addAll(UserSearchHistory.getInstance(getActivity()).getHistory());
        historyAdapter = new SearchHistoryAdapter(getActivity(), searchHistory, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_index, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addObserver in onViewCreated, so no update reaches a destroyed view.
        UserSearchHistory.getInstance(getActivity()).deleteObserver(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(getActivity());
        // Returning false lets the touch continue to other handlers after the keyboard is hidden.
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
        UserSearchHistory.getInstance(getActivity()).addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // update may come from any thread; it is skipped when no activity is attached, and the
        // work is done on the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //更新历史
                        searchHistory.clear();
                        searchHistory.addAll(UserSearchHistory.getInstance(getActivity()).getHistory());
                        historyAdapter.refresh();
                        updateClearButton();
                    } catch (Exception exp) {
                    }
                }
            });
        }
    }
}
