/*
 * Shows a paged list of users matching a keyword, taken from either the following list or the
 * follower list depending on type. The ScrollListFragment base drives loading. createRequest picks
 * the endpoint and page, parseList takes the data array, and onLoadResult toggles the empty view
 * and refreshes the adapter. Item clicks go to the listener handed to newInstance. Touches on the
 * clear-keyboard area ask a FollowSearchFragment parent to clear its search focus.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.FollowUserAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.json.UserListJson;
import com.norridor.android.entity.primitive.ListItem_Follow_User;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.search.FollowSearchFragment;
import com.norridor.android.util.RequestSigner;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.ViewUtils;

import ru.noties.scrollable.CanScrollVerticallyDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找用户结果页面
 */
public class UserSearchFragment extends ScrollListFragment<ListItem_Follow_User, Void, UserListJson> implements View.OnTouchListener,
        ItemClickListener<ListItem_Follow_User>, CanScrollVerticallyDelegate {

    private FollowUserAdapter adapter;
    private String keyword;
    private int type;//1:following 2:follower
    /**
     * Set directly by newInstance and not stored in the arguments Bundle.
     */
    private ItemClickListener itemClickListener;
    private View emptyView;


    /**
     * @param type 1:following, 2:follower
     */
    public static UserSearchFragment newInstance(String keyword, int type, ItemClickListener listener) {
        UserSearchFragment f = new UserSearchFragment();

        Bundle b = new Bundle();
        b.putString("keyword", keyword);
        b.putInt("type", type);
        f.setArguments(b);

        // Stores the listener that receives forwarded item taps.
        f.setScrollListener(listener);
        return f;
    }

    /**
     * User id, session id and page are added only when the session id is not empty; the username
     * is always added. With a session on page 3 the map holds four entries; without one it holds
     * only the username, so no page is sent.
     */
    private RequestConfig<UserListJson> buildUserListRequest(int page, String api, int userId, String sessionId) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(sessionId)) {
            params.put("userId", String.valueOf(userId));
            params.put("sessionId", sessionId);
            params.put("p", Integer.toString(page));
        }

        params.put("username", keyword);

        String main = RequestSigner.buildUrl(api, params);
        RequestConfig<UserListJson> request = new RequestConfig<UserListJson>(main, UserListJson.class);
        return request;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_user_search;
    }

    @Override
    public UserListJson parseProtocol(String json, Class<UserListJson> classOfT) {
        return ApiUrls.getGson().fromJson(json, UserListJson.class);
    }

    @Override
    public List<ListItem_Follow_User> parseList(UserListJson json) {
        // Gives null when either the reply or its data is null.
        List<ListItem_Follow_User> data = json == null || json.getData() == null ? null : json.getData();
        return data;
    }

    public void setScrollListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onItemClick2(ListItem_Follow_User item, View v, int pos) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick2(item, v, pos);
        }
    }

    @Override
    public void onLoadResult(boolean fromNetwork, boolean success, boolean isRefresh, int resultCode, UserListJson data) {
        super.onLoadResult(fromNetwork, success, isRefresh, resultCode, data);
        // The empty view appears only when there is no data and the load succeeded from a
        // non-network source. Failed loads, and network loads with no data, keep it hidden.
        if (hasData()) {
            ViewUtils.setVisibility(emptyView, View.GONE);
        } else {
            if (success && !fromNetwork) {
                ViewUtils.setVisibility(emptyView, View.VISIBLE);
            } else {
                ViewUtils.setVisibility(emptyView, View.GONE);
            }
        }
        if (adapterView != null) {
            // The refresh is posted to the list view so it runs later on the UI thread. The null
            // check covers an adapter already dropped in onDestroy.
            adapterView.post(new Runnable() {

                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.refresh();
                    }
                }
            });
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Lets a scrollable host ask whether the list itself can still scroll in the given
        // direction.
        return ViewCompat.canScrollVertically(adapterView, direction);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_search_user_result);
    }

    @Override
    public RequestConfig createRequest(boolean fromCache) {
        RequestConfig request = null;
        // Cache loads always ask for page 1; other loads take the next page from the base class.
        int page = 1;
        if (!fromCache) {
            page = getNextPage();
        }

        int userId = UserSession.getInstance().getUserId();
        String sessionId = UserSession.getInstance().getSessionId();

        // Type 1 uses the following list; type 2 and any other value use the follower list.
        switch (type) {
            case 1:
                request = buildUserListRequest(page, "https://api.service.example/user/nativeFollowingList/", userId, sessionId);
                break;
            case 2:
                request = buildUserListRequest(page, "https://api.service.example/user/nativeFollowerList/", userId, sessionId);
                break;
            default:
                request = buildUserListRequest(page, "https://api.service.example/user/nativeFollowerList/", userId, sessionId);
                break;
        }
        return request;
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    protected ListAdapter2<ListItem_Follow_User> getAdapter2() {
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Arguments are read before super.onCreate, so keyword and type are already set when the
        // base class's onCreate runs.
        Bundle b = getArguments();
        if (b != null) {
            this.keyword = b.getString("keyword");
            this.type = b.getInt("type");
        }
        super.onCreate(savedInstanceState);

        // Built after super.onCreate on the inherited items list, passing type so the adapter
        // knows which list it shows.
        this.adapter = new FollowUserAdapter(this, getActivity(), items, this, this.type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is cleared and dropped, and so is the adapter; callbacks that arrive later find
        // the adapter null.
        if (items != null) {
            items.clear();
            items = null;
        }
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The cast runs only after the instanceof check, so other parents are left alone.
        if (getParentFragment() instanceof FollowSearchFragment) {
            ((FollowSearchFragment) getParentFragment()).clearSearchFocus();
        }
        // Returns false so the touch is not consumed and still reaches the view.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (adapterView instanceof ListView) {
            ((ListView) adapterView).setFastScrollEnabled(true);
        }
        view.findViewById(R.id.layout_clearkeyboard).setOnTouchListener(this);
        this.emptyView = view.findViewById(R.id.searchEmptyResult);
    }
}
