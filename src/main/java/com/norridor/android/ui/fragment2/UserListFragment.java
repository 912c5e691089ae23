/*
 * Shows a paged list of users loaded from a URL in the arguments, either for the signed-in user or
 * for another user given by a non-zero hostId. The factories store title, tag, url, type and
 * optionally hostId, and onCreate reads them and builds a FollowUserAdapter for that type. When
 * hostId is 0 the adapter shows remarks and the toolbar shows a search item that opens
 * FollowSearchFragment. Each page is requested with session parameters and parsed into
 * UserListJson, and after every load the adapter is refreshed on a later pass of the list's
 * message loop. Tapping a user opens a message post page.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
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
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.json.UserListJson;
import com.norridor.android.entity.primitive.ListItem_Follow_User;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.MessagePostFragment;
import com.norridor.android.ui.base.BaseFragment;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.search.FollowSearchFragment;
import com.norridor.android.util.RequestSigner;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;
import ru.noties.scrollable.CanScrollVerticallyDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注、粉丝列表
 */
public class UserListFragment extends ScrollListFragment implements ItemClickListener<ListItem_Follow_User>,
        CanScrollVerticallyDelegate {

    /**
     * Built in onCreate and set to null in onDestroy; the posted refresh after a load checks it
     * for null.
     */
    private FollowUserAdapter adapter;

    private String url;
    private int title;
    /**
     * 0 when the factory gave none; 0 marks the signed-in user's own list and turns on remarks and
     * the search item.
     */
    private int hostId;
    private int tag;
    /**
     * Passed to the adapter and FollowSearchFragment, and picks the event code in getStatCode.
     */
    private int type;

    private MenuItem followMenuItem;

    public static UserListFragment newInstanceWithHost(int title,int tag,int hostId,String url,int type){
        UserListFragment fragment = new UserListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title",title);
        bundle.putString("url",url);
        bundle.putInt("tag",tag);
        bundle.putInt("hostId",hostId);
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Leaves hostId out, so onCreate reads it as 0.
     */
    public static UserListFragment newInstance(int title,int tag,String url,int type){
        UserListFragment fragment = new UserListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title",title);
        bundle.putString("url",url);
        bundle.putInt("tag",tag);
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null){
            title = bundle.getInt("title");
            tag = bundle.getInt("tag");
            hostId = bundle.getInt("hostId");
            type = bundle.getInt("type");
            url = bundle.getString("url");
        }

        super.onCreate(savedInstanceState);

        adapter = new FollowUserAdapter(this, getActivity(), items, this, type);
        // Example: newInstance gives hostId 0, so remarks show; newInstanceWithHost with 42 hides
        // them.
        adapter.setRemarkVisible(hostId == 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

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

        if (adapterView instanceof ListView) {
            ((ListView) adapterView).setFastScrollEnabled(true);
        }
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar) {
        if (toolbar != null) {
            // The search item's action view is wired to this fragment, so its clicks reach
            // handleClick.
            toolbar.inflateMenu(R.menu.menu_search_button);
            
            Menu menu = toolbar.getMenu();
            if (menu != null) {
                followMenuItem = menu.findItem(R.id.menuitem_menu_follower_search);
                followMenuItem.setVisible(hostId == 0);
                MenuItemCompat.getActionView(followMenuItem).setOnClickListener(this);
            }
        }
    }

    @Override
    protected String getPageName() {
        // tag holds a string resource id, and its text is the page name.
        return getStringSafe(tag);
    }

    @Override
    public RequestConfig createRequest(boolean clear) {
        // A clearing load restarts at page 1; otherwise the base class supplies the next page.
        int p = clear ? 1 : getNextPage();
        int uId = UserSession.getInstance().getUserId();
        String token = UserSession.getInstance().getSessionId();
        return buildRequest(p, url, uId, token);
    }

    public UserListJson parseUserListJson(String resp, Class<UserListJson> cls) {
        // Always parses into UserListJson with the shared Gson instance; cls is not consulted.
        return ApiUrls.getGson().fromJson(resp, UserListJson.class);
    }

    @Override
    public ResponseData parseProtocol(String resp, Class cls) {
        return parseUserListJson(resp, cls);
    }

    @Override
    public Object parseJson(String resp, Class cls) {
        return parseUserListJson(resp, cls);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    /**
     * Every parameter, the page number included, is added only with a non-empty session token;
     * without one the base url is built from an empty map. hostId is added only when it is
     * non-zero.
     */
    private RequestConfig<UserListJson> buildRequest(int p, String url, int uId, String token) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(token)) {
            params.put("userId", String.valueOf(uId));
            params.put("sessionId", token);
            params.put("p", Integer.toString(p));
            if (hostId != 0) {
                params.put("hostId", Integer.toString(hostId));
            }
        }

         url = RequestSigner.buildUrl(url, params);
        return new RequestConfig<UserListJson>(url, UserListJson.class);
    }

    @Override
    protected ListAdapter2<ListItem_Follow_User> getAdapter2() {
        return adapter;
    }

    public List<ListItem_Follow_User> getUserList(UserListJson result) {
        return result == null || result.getData() == null ? null : result.getData();
    }

    @Override
    public List parseList(ResponseData result) {
        return getUserList((UserListJson) result);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_common_divider_10dp;
    }

    @Override
    protected boolean handleClick(View v) {
        boolean result;
        switch (v.getId()) {
            // Opens the user search for the same type and logs the event code for that type.
            case R.id.layout_menu_search_button:
                addFragment(FollowSearchFragment.newInstance(type, this));
                showMessage(getStatCode());
                result = true;
                break;
            default:
                result = super.handleClick(v);
                break;
        }
        return result;
    }

    @Override
    protected void showMessage(String tag) {
        // Sends tag as the event id to EventTracker, with empty extra fields.
        EventTracker.onEvent(getActivity(), tag, "", "", null);
    }

    /**
     * type 1 and type 2 each map to a fixed event code; any other type yields an empty code.
     */
    private String getStatCode() {
        String statCode;
        switch (type) {
            case 1:
                statCode = "040401";
                break;
            case 2:
                statCode = "040301";
                break;
            default:
                statCode = "";
                break;
        }
        return statCode;
    }

    @Override
    public void onItemClick2(ListItem_Follow_User item, View view, int position) {
        // A message page opens only for a user id above zero and a non-empty session. It is added
        // to MainActivity's current fragment, not to this one.
        String sessionId = UserSession.getInstance().getSessionId();
        int uId = UserSession.getInstance().getUserId();

        if (item != null && item.getUserId() > 0 && !TextUtils.isEmpty(sessionId)) {
            BaseFragment fragment = (BaseFragment) MainActivity.getInstance().getCurrentFragment();
            if (fragment != null) {
                fragment.addFragment(MessagePostFragment.newInstance(uId, item.getUserId(), sessionId));
            }
        }
    }

    /**
     * Hands the load to the base class first, then queues an adapter refresh.
     */
    public void onUserListLoaded(
            boolean showProgress, boolean invalidate, boolean clear, int pages, UserListJson result) {
        // Calls super.onLoadResult directly, because this class's own onLoadResult would call back
        // into this method.
        super.onLoadResult(showProgress, invalidate, clear, pages, result);
        if (adapterView != null) {
            // refresh is posted, so it runs after the base class has finished handling the
            // load. The adapter may be nulled by onDestroy before it runs, hence the check.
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
    public void onLoadResult(
            boolean showProgress, boolean invalidate, boolean clear, int pages, ResponseData result) {
        // Every load result is cast to UserListJson before it is handled.
        onUserListLoaded(showProgress, invalidate, clear, pages, (UserListJson) result);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return ViewCompat.canScrollVertically(adapterView, direction);
    }

}
