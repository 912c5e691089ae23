/*
 * Search bar built from an AutoCompleteTextView plus clear and search-action TextViews, which it
 * finds by id and wires to itself in onFinishInflate. Until that runs, the suggestion list,
 * adapter and views are null, so most methods need the layout inflated first. Each text change
 * updates the current keyword and the buttons and, when enabled, sends a suggestion request whose
 * response refills the shared suggestions list backing the adapter. Searches come from the action
 * button, the keyboard search key or a tapped suggestion and go to the OnSearchActionListener.
 * Listeners that are also a SearchHandler additionally receive suggestion updates and clears.
 */
package com.norridor.android.widget;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.aa;
import com.a.a.u;
import com.a.a.v;
import com.google.gson.Gson;
import com.norridor.android.R;
import com.norridor.android.ui.adapter.SuggestionAdapter;
import com.norridor.android.search.SearchUrls;
import net.melvono.common.network.GsonRequest;
import net.melvono.common.network.RequestManager;
import net.melvono.common.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchLayout extends RelativeLayout implements TextWatcher,
    View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
    u, v<SuggestionResponse> {

    // 输入变化时是否自动请求搜索建议数据，加载布局后为true
    private boolean autoSendRequest;
    // 是否自动弹出提示框
    protected boolean autoPopupPrompt;
    // 需要显示的搜索建议
    protected List<String> suggestions;
    // 当前输入的搜索关键词
    protected String keyword;
    protected Gson gson;
    // 搜索输入框
    protected AutoCompleteTextView searchInput;
    // 清除按钮+搜索按钮
    protected TextView clearView, searchActionView;
    // 搜索建议适配器
    protected SuggestionAdapter adapter;

    /**
     * Receives onSearch. It is checked with instanceof SearchHandler before any suggestion
     * callback, and may be null, in which case searches are dropped.
     */
    protected OnSearchActionListener listener;

    public SearchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps a GsonRequest for the keyword's suggest URL in a SuggestionRequest that names this
     * layout for both result callbacks, then queues it on the shared RequestManager. Earlier
     * requests stay queued, which is why the success callback checks the keyword.
     */
    private void requestSuggestions(String keyword) {
        String url = SearchUrls.getSuggestUrl(keyword);
        GsonRequest<SuggestionResponse> request = new GsonRequest<SuggestionResponse>(url,
                SuggestionResponse.class, false);
        SuggestionRequest searchSuggest = new SuggestionRequest(this, request, this, this);
        RequestManager.getInstance(getContext()).addRequest(searchSuggest);
    }

    // 请求搜索建议失败的回调
    @Override
    public void a(aa volleyError) {
        // An empty keyword means the input was cleared after the request went out, and
        // onTextChanged has already emptied the list.
        if (!TextUtils.isEmpty(keyword)) {
            // 出错时先清除suggestions
            suggestions.clear();
            if (listener instanceof SearchHandler) {
                ((SearchHandler) listener).updateSuggestions(keyword, suggestions);
            }
            // The adapter is refreshed only while the popup is enabled; otherwise the list changes
            // without the drop-down being told.
            if (autoPopupPrompt) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 请求搜索建议成功的回调
    @Override
    public void a(SuggestionResponse response) {
        if (!TextUtils.isEmpty(keyword) && response != null) {
            SuggestionData data = response.getData();
            // 只有与当前输入的关键词完全匹配才显示
            if (data != null && keyword.equals(data.getKeyword())) {
                if (suggestions != null) {
                    suggestions.clear();
                    for (SuggestionItem item : data.getItems()) {
                        suggestions.add(item.getText());
                    }
                }
                if (listener instanceof SearchHandler) {
                    ((SearchHandler) listener).updateSuggestions(keyword, suggestions);
                }
                if (autoPopupPrompt) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public boolean isAutoSendRequest() {
        return autoSendRequest;
    }

    /**
     * Returns true only for the two known view ids. onClick is final, so subclasses extend
     * clicking by overriding this method and checking its result.
     */
    protected boolean handleClick(View v) {
        boolean handled = false;
        switch (v.getId()) {
            case R.id.norridor_tv_search_action:
                performSearch(v);
                handled = true;
                break;
            case R.id.norridor_tv_search_clear:
                clearSearchText();
                if (listener instanceof SearchHandler) {
                    ((SearchHandler) listener).clearSuggestions();
                }
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void clearSearchText() {
        if (searchInput != null) {
            searchInput.setText("");
            searchInput.requestFocus();
        }
    }

    protected void performSearch(View v) {
        // This local shadows the keyword field and is read fresh from the input.
        String keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(getContext(), getResources().getString(R.string.toast_empty_content), Toast.LENGTH_LONG).show();
        } else if (listener != null) {
            searchInput.dismissDropDown();
            // 隐藏输入法
            KeyboardUtils.hideSoftInput(getContext(), searchInput);
            listener.onSearch(keyword);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public SuggestionAdapter getAdapter() {
        return adapter;
    }

    public OnSearchActionListener getOnSearchActionListener() {
        return listener;
    }

    @Override
    public final void onClick(View v) {
        handleClick(v);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                performSearch(v);
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        gson = new Gson();
        suggestions = new ArrayList<String>();
        adapter = new SuggestionAdapter(getContext(), suggestions);

        searchInput = (AutoCompleteTextView) findViewById(R.id.norridor_edt_search);
        searchInput.setOnItemClickListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        // setOnDismissListener exists only from API 17, so older devices get no dismiss callback.
        if (Build.VERSION.SDK_INT >= 17) {
            searchInput.setOnDismissListener(new DismissListener(this));
        }
        searchInput.setAdapter(adapter);

        clearView = (TextView) findViewById(R.id.norridor_tv_search_clear);
        clearView.setOnClickListener(this);

        searchActionView = (TextView) findViewById(R.id.norridor_tv_search_action);
        searchActionView.setOnClickListener(this);

        // Set last, after the views are wired, so any value given to setAutoSendRequest before
        // inflation is replaced here.
        autoSendRequest = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions beyond the list are ignored. Unlike performSearch, this neither dismisses the
        // drop-down nor hides the keyboard.
        if (position < suggestions.size()) {
            String keyword = suggestions.get(position);
            if (listener != null) {
                listener.onSearch(keyword);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Stores the trimmed text in the field that both request callbacks compare against.
        keyword = s.toString().trim();
        boolean isEmpty = TextUtils.isEmpty(keyword);
        // 如果文本为空，搜索可以完全禁用
        searchActionView.setEnabled(!isEmpty);
        clearView.setVisibility(isEmpty ? View.GONE : VISIBLE);

        // 如果文本为空，清除已有的搜索建议
        if (isEmpty) {
            // The adapter is not notified here, unlike in the callbacks.
            suggestions.clear();
            if (listener instanceof SearchHandler) {
                ((SearchHandler) listener).updateSuggestions(keyword, suggestions);
            }
        } else if (isAutoSendRequest()) {
            // Sends one request per text change, with no delay between keystrokes.
            requestSuggestions(keyword);
        }
    }

    public void setAutoPopupPrompt(boolean autoPopupPrompt) {
        this.autoPopupPrompt = autoPopupPrompt;
        // Turning the popup off detaches the adapter; turning it back on does not reattach it.
        if (!this.autoPopupPrompt && searchInput != null) {
            searchInput.setAdapter(null);
        }
    }

    /**
     * 输入变化时是否自动请求搜索建议数据
     */
    public void setAutoSendRequest(boolean autoSendRequest) {
        // Read in onTextChanged, so it affects the next edit only.
        this.autoSendRequest = autoSendRequest;
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    public void setSearchActionText(CharSequence text) {
        // Like the other setters here, this needs the layout inflated, or the view is still null.
        searchActionView.setText(text);
    }

    public void setSearchHint(CharSequence hint) {
        searchInput.setHint(hint);
    }

    public void setSearchText(CharSequence text) {
        // Setting text fires onTextChanged, which may send a suggestion request.
        searchInput.setText(text);
    }

}
