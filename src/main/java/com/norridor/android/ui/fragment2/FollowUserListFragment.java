/*
 * Shows a paged list of users for follow management and hands taps on a user back to the listener
 * supplied by the creator. The Bundle from newInstance is read in onCreate, createRequest turns
 * the current session and page into a signed URL, and parseList pulls the users out of each
 * response. After every load the adapter is refreshed on the list view's message queue. The
 * toolbar's search action closes this screen and opens a search fragment with the same list type
 * and listener. onDestroy empties and drops the shared item list and the adapter.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.FollowUserAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.json.UserListJson;
import com.norridor.android.entity.primitive.ListItem_Follow_User;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.search.FollowSearchFragment;
import com.norridor.android.util.RequestSigner;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;

import ru.noties.scrollable.CanScrollVerticallyDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于关注管理的用户列表
 */
public class FollowUserListFragment
        extends ScrollListFragment<ListItem_Follow_User, Void, UserListJson>
        implements ItemClickListener<ListItem_Follow_User>, CanScrollVerticallyDelegate {
    /**
     * Built in onCreate over the base class's items list, so the adapter and the loader share one
     * list; nulled in onDestroy.
     */
    private FollowUserAdapter adapter;

    private int title;
    private int tag;
    /**
     * Starts at 1 and keeps that value unless the arguments carry a "type" entry; it picks the
     * adapter mode, the search fragment mode and the event code.
     */
    private int type = 1;  // 列表类型, 默认为 1
    private String url;
    /**
     * Read from the "hostId" argument. While it is 0, the search action and the remarks are shown
     * and no hostId parameter is sent.
     */
    private int hostId;
    private MenuItem searchMenuItem;
    /**
     * Kept only as a field, not in the arguments, so a fragment that the system recreates from its
     * Bundle starts with a null listener and ignores taps.
     */
    private ItemClickListener<ListItem_Follow_User> listener;

    /**
     * titleRes and tagRes are string resource ids, used for the title and the page name; url is
     * the unsigned endpoint that every page request is built on.
     */
    public static FollowUserListFragment newInstance(int titleRes, int tagRes, String url, ItemClickListener<ListItem_Follow_User> listener) {
        FollowUserListFragment instance = new FollowUserListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleRes);
        bundle.putString("url", url);
        bundle.putInt("tag", tagRes);
        instance.setArguments(bundle);
        instance.setListener(listener);
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_common_divider_10dp;
    }

    /**
     * Without a session the parameter map stays empty, so the URL is signed with no user, session
     * or page. With session "s", user 7, page 2 and hostId 0, the map holds userId=7, sessionId=s
     * and p=2.
     */
    private RequestConfig<UserListJson> buildRequest(int page, String url, int userId, String sessionId) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(sessionId)) {
            params.put("userId", String.valueOf(userId));
            params.put("sessionId", sessionId);
            params.put("p", Integer.toString(page));
            if (hostId != 0) {
                params.put("hostId", Integer.toString(hostId));
            }
        }
        String uri = RequestSigner.buildUrl(url, params);
        return new RequestConfig<>(uri, UserListJson.class);
    }

    @Override
    public List<ListItem_Follow_User> parseList(UserListJson data) {
        // A null response or a null data field gives null rather than an empty list, which leaves
        // the base loader to handle "no data".
        return data == null || data.getData() == null ? null : (List) data.getData();
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.menu_search_button);

            Menu menu = toolbar.getMenu();
            if (menu != null) {
                searchMenuItem = menu.findItem(R.id.menuitem_menu_follower_search);
                // The search action is visible only for the default host (hostId 0).
                searchMenuItem.setVisible(hostId == 0);
                View view = MenuItemCompat.getActionView(searchMenuItem);
                // Clicks on the action view come back to this fragment and are routed by id in
                // handleClick.
                view.setOnClickListener(this);
            }
        }
    }

    public void setListener(ItemClickListener<ListItem_Follow_User> listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick2(ListItem_Follow_User o, View view, int position) {
        // A null listener makes a tap do nothing.
        if (listener != null) {
            listener.onItemClick2(o, view, position);
        }
    }

    @Override
    public void onLoadResult(boolean fromNetwork, boolean isSuccess, boolean isRefresh, int code, UserListJson data) {
        super.onLoadResult(fromNetwork, isSuccess, isRefresh, code, data);

        if (adapterView != null) {
            // The refresh is posted so that it runs after the base class has applied the loaded
            // items. The null check covers a post that lands after onDestroy has cleared the
            // adapter.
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
        // Reports whether the list itself can still scroll, so that an enclosing scrollable
        // container passes gestures to the list first.
        return ViewCompat.canScrollVertically(adapterView, direction);
    }

    @Override
    protected boolean handleClick(View v) {
        boolean handle = true;
        switch (v.getId()) {
            case R.id.layout_menu_search_button:
                // Leaves this screen before the search fragment is added, so the search fragment
                // replaces it instead of stacking over it.
                navigateBack();
                Fragment searchFragment = FollowSearchFragment.newInstance(type, listener);
                addFragment(searchFragment);
                showMessage(getTypeCode());
                break;
            default:
                handle = super.handleClick(v);
                break;
        }
        return handle;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(tag);
    }

    /**
     * Type 1 and type 2 each map to a fixed event code. Any other type gives an empty string,
     * which is still sent to showMessage.
     */
    private String getTypeCode() {
        String typeCode = "";
        switch (type) {
            case 1:
                typeCode = "040401";
                break;
            case 2:
                typeCode = "040301";
                break;
            default:
                break;
        }
        return typeCode;
    }

    @Override
    public RequestConfig createRequest(boolean refresh) {
        // A refresh always asks for page 1. Otherwise the base class supplies the next page
        // number.
        int page = refresh ? 1 : getNextPage();
        int userId = UserSession.getInstance().getUserId();
        String sessionId = UserSession.getInstance().getSessionId();
        return buildRequest(page, url, userId, sessionId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each missing key falls back to 0 or null, except type, which keeps its current value of
        // 1.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getInt("title");
            tag = bundle.getInt("tag");
            hostId = bundle.getInt("hostId");
            type = bundle.getInt("type", type);
            url = bundle.getString("url");
        }
        super.onCreate(savedInstanceState);
        // Created after super.onCreate and handed items, type and this fragment both as host and
        // as item click listener.
        adapter = new FollowUserAdapter(this, getActivity(), items, this, type);
        adapter.setRemarkVisible(hostId == 0);
    }

    @Override
    protected void showMessage(String markPoint) {
        EventTracker.onEvent(getActivity(), markPoint, "", "", null);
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
    public void onDestroy() {
        super.onDestroy();

        // Clearing before nulling also empties the list that the adapter still holds.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(title);

        // Fast scroll is turned on only when the inflated list view is a ListView.
        if (adapterView instanceof ListView) {
            ((ListView) adapterView).setFastScrollEnabled(true);
        }
    }
}
