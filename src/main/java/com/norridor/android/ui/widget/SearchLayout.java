/*
 * A search box widget that wires an inflated autocomplete input, a clear button and a search
 * button to a listener and fetches suggestions from a server as the user types. Each text change
 * updates the button states and, when auto-send is on and the trimmed text is non-empty, starts an
 * asynchronous request. The reply refills the suggestions list that the dropdown adapter shares.
 * Submitting with the button, the keyboard search action or a picked suggestion hands a keyword to
 * the listener, and richer listener subtypes also get suggestion updates and clear events, or can
 * supply the request URL. The child views are looked up only in onFinishInflate, so the setters
 * that touch them need inflation first.
 */
package com.norridor.android.ui.widget;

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

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.norridor.android.R;
import com.norridor.android.adapter.TokenAdapter;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.util.RequestSigner;
import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchLayout extends RelativeLayout implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, Callback<ResponseBody> {
    protected AutoCompleteTextView editInput;
    protected TextView clearButton;
    protected TextView searchButton;
    /**
     * One list instance shared with the adapter; it is cleared and refilled in place, never
     * replaced, so the adapter always reads the current items.
     */
    protected List<String> suggestions;
    protected TokenAdapter adapter;
    protected Gson gson;
    protected OnSearchActionListener listener;
    /**
     * Latest trimmed input, set in onTextChanged; a reply is applied only when its query equals
     * this value.
     */
    protected String keyword;
    protected boolean autoPopupPrompt;
    private RequestConfig<SearchResponse> request;
    /**
     * The request in flight, kept so the next keystroke can cancel it.
     */
    private Call call;
    /**
     * Set to true in onFinishInflate, so requests are sent by default once the layout is inflated.
     */
    private boolean autoSendRequest;

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void requestSuggestions(String keyword) {
        // The default URL is built first and is replaced when the listener can build its own.
        String url = buildPromptUrl(keyword);
        if (listener instanceof OnSearchPromptListener) {
            OnSearchPromptListener onPromptListener = (OnSearchPromptListener) listener;
            url = onPromptListener.buildPrompt(keyword);
        }

        request = new RequestConfig<>(url, SearchResponse.class, false);
        // Cancelling the previous call means a reply for an older keyword is not delivered once
        // the user has typed more.
        if (this.call != null) {
            this.call.cancel();
        }

        this.call = HttpManager.getInstance().enqueue(true, this.call, this.request, this);
    }

    private String buildPromptUrl(String keyword) {
        // The only query parameter is "q", holding the untrimmed-by-this-method keyword, which
        // onTextChanged has already trimmed.
        Map<String, String> query = new HashMap<>();
        query.put("q", keyword);
        return RequestSigner.buildUrl("http://api.mobi.example/api/nativeQueryPrompt/", query);
    }

    /**
     * 是否自动发送搜索提示请求
     */
    public boolean isAutoSendRequest() {
        return autoSendRequest;
    }

    /**
     * 当前布局点击事件处理
     */
    protected boolean handleClick(View v) {
        // Returns false for any view other than the two buttons, so an overriding subclass can
        // tell whether the click is still unhandled.
        boolean handled = true;
        switch (v.getId()) {
            case R.id.norridor_tv_search_action:
                submitSearch(v);

                break;
            case R.id.norridor_tv_search_clear:
                // Setting empty text fires onTextChanged, which clears the suggestions before
                // onClear is reported.
                clearInput();
                if (listener instanceof OnSearchSuggestionListener) {
                    ((OnSearchSuggestionListener) listener).onClear();
                }
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 清除输入框
     */
    public void clearInput() {
        if (editInput != null) {
            editInput.setText("");
            editInput.requestFocus();
        }
    }

    /**
     * 提交搜索
     */
    protected void submitSearch(View v) {
        // Surrounding spaces are dropped, so "  shoes " is submitted as "shoes" and input of only
        // spaces counts as empty.
        String input = editInput.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(getContext(), getResources().getString(R.string.toast_empty_content), Toast.LENGTH_LONG).show();
        } else {
            // With no listener a non-empty search does nothing, and the dropdown and keyboard stay
            // as they are.
            if (listener != null) {
                editInput.dismissDropDown();
                KeyboardUtils.hideKeyboard(getContext(), editInput);
                listener.onSearch(input);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public TokenAdapter getAdapter() {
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
        // Only the keyboard search action is consumed; for other actions false is returned, so the
        // default handling goes on.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch(v);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A failed request empties the suggestions and reports the empty list, unless the input
        // has already been cleared.
        if (!TextUtils.isEmpty(this.keyword)) {
            this.suggestions.clear();
            if (listener instanceof OnSearchSuggestionListener) {
                ((OnSearchSuggestionListener) listener).onSuggestionsUpdated(this.keyword, this.suggestions);
            }
            if (this.autoPopupPrompt || editInput.getAdapter() != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gson = new Gson();
        // The list must exist before the adapter, which wraps this same instance.
        suggestions = new ArrayList<>();

        adapter = new TokenAdapter(getContext(), suggestions);

        editInput = (AutoCompleteTextView) findViewById(R.id.norridor_edt_search);
        editInput.setOnItemClickListener(this);
        // 处理键盘回车事件
        editInput.setOnEditorActionListener(this);
        editInput.addTextChangedListener(this);

        // The dismiss listener needs API 17 or later; on older versions the list is not emptied
        // when the dropdown closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            editInput.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (suggestions != null) {
                        suggestions.clear();
                    }
                }
            });
        }

        editInput.setAdapter(adapter);

        clearButton = (TextView) findViewById(R.id.norridor_tv_search_clear);
        clearButton.setOnClickListener(this);
        searchButton = (TextView) findViewById(R.id.norridor_tv_search_action);
        searchButton.setOnClickListener(this);

        // 默认在文本改变时自动发送请求
        autoSendRequest = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dropdown may have been emptied, for example on dismiss, before the click arrives, so
        // positions past the current size are ignored.
        if (position < suggestions.size()) {
            String item = suggestions.get(position);
            if (listener != null) {
                listener.onSearch(item);
            }
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A reply that cannot be parsed, or that arrives after the input was emptied, is ignored.
        SearchResponse model = ApiUrls.parseResponse(response, SearchResponse.class);
        if (!TextUtils.isEmpty(this.keyword) && model != null) {
            SearchResult result = model.getData();
            // Stale replies are dropped: with keyword "ab", a reply whose query is "a" changes
            // nothing.
            if (result != null && this.keyword.equals(result.getQuery())) {
                if (suggestions != null) {
                    suggestions.clear();
                    // Item names are copied in the order the server sent them.
                    for (SearchItem item : result.getList()) {
                        suggestions.add(item.getName());
                    }
                }

                if (listener instanceof OnSearchSuggestionListener) {
                    ((OnSearchSuggestionListener) listener).onSuggestionsUpdated(this.keyword, suggestions);
                }
                // Without auto popup the listener shows the updated suggestions; an adapter that is
                // still attached is told of the change all the same.
                if (this.autoPopupPrompt || editInput.getAdapter() != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        /** 捕获输入 */

        keyword = s.toString().trim();
        // Whitespace-only input counts as empty, so it disables the search button and hides the
        // clear button.
        boolean isEmpty = TextUtils.isEmpty(keyword);
        searchButton.setEnabled(!isEmpty);

        clearButton.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);

        // Empty input clears and reports the suggestions without a request; non-empty input sends
        // one only when auto-send is on.
        if (isEmpty) {
            this.suggestions.clear();
            if (listener instanceof OnSearchSuggestionListener) {
                ((OnSearchSuggestionListener) listener).onSuggestionsUpdated(keyword, this.suggestions);
            }
        } else if (isAutoSendRequest()) {
            requestSuggestions(keyword);
        }
    }

    public void setAutoPopupPrompt(boolean isAuto) {
        this.autoPopupPrompt = isAuto;
        // Turning auto popup off detaches the adapter, so the input shows no dropdown and the
        // notify checks in the callbacks then depend on this flag alone.
        if (this.autoPopupPrompt == false && editInput != null) {
            editInput.setAdapter(null);
        }
    }

    /**
     * 当输入字符改变时是否自动发送请求
     */
    public void setAutoSendRequest(boolean isAutoSendRequest) {
        this.autoSendRequest = isAutoSendRequest;
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置搜索操作按钮上显示的文本值
     */
    public void setSearchActionText(CharSequence text) {
        searchButton.setText(text);
    }

    public void setSearchHint(CharSequence hint) {
        editInput.setHint(hint);
    }

    public void setSearchText(CharSequence text) {
        editInput.setText(text);
    }


    // interface begin

    public interface OnSearchActionListener {
        /**
         * 搜索
         *
         * @param text 搜索的关键字
         */
        void onSearch(String text);
    }

    /**
     * The callbacks use instanceof to test for this subtype before reporting suggestion updates or
     * clears.
     */
    public interface OnSearchSuggestionListener extends OnSearchActionListener {
        /**
         * 提示数据更新
         *
         * @param query       搜索的关键字
         * @param suggestions 提示内容
         */
        void onSuggestionsUpdated(String query, List<String> suggestions);

        /**
         * 输入内容被清除
         */
        void onClear();
    }

    /**
     * A listener of this type replaces the default URL for each suggestion request.
     */
    public interface OnSearchPromptListener extends OnSearchSuggestionListener {
        /**
         * 构建发送请求的url
         */
        String buildPrompt(String query);
    }

    // interface end

    // entity begin

    static class SearchResponse extends JsonBaseImpl<SearchResult> {

    }

    /**
     * Holds one suggestion read from the JSON "name" field.
     */
    static class SearchItem {
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Maps the reply body: "q" is the query the suggestions belong to and "list" is the suggestion
     * items.
     */
    static class SearchResult {
        @SerializedName("q")
        private String query;
        @SerializedName("list")
        private List<SearchItem> list;

        public String getQuery() {
            return query;
        }

        public List<SearchItem> getList() {
            return list;
        }
    }

}
