/*
 * Shows a paged list of community entries, each tied to an app, loaded from a URL given in the
 * arguments and optionally scoped to a host id. The factories store title, tag, url and hostId in
 * the arguments. onCreate reads them and builds a CommunityAdapter whose click handler opens the
 * app's detail page. createRequest and buildRequest form each page's URL, parseList pulls the
 * entry list out of the typed response, and getAdapter2 hands the adapter to the base class.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.CommunityAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.json.IndexCommunityListJson;
import com.norridor.android.entity.primitive.IndexCommunityItem;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.util.RequestSigner;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;
import ru.noties.scrollable.CanScrollVerticallyDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The typed base class lets parseList take IndexCommunityListJson without a cast.
 */
public class IndexCommunityFragment extends ScrollListFragment<IndexCommunityItem, Void, IndexCommunityListJson> implements CanScrollVerticallyDelegate {

    /**
     * Built in onCreate and set to null in onDestroy.
     */
    private CommunityAdapter adapter;

    private String url;
    private String hostId;
    private int title;
    private int tag;

    public static IndexCommunityFragment newInstance(int title, int tag, String url) {
        IndexCommunityFragment fragment = new IndexCommunityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putString("url", url);
        bundle.putInt("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reuses the bundle newInstance created and adds hostId to it, so the fragment carries all
     * four values.
     */
    public static IndexCommunityFragment newInstanceWithHost(int title, int tag, String hostId, String url) {
        IndexCommunityFragment fragment = newInstance(title, tag, url);
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            bundle.putString("hostId", hostId);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Values are read before super.onCreate; hostId stays null for a fragment made by
        // newInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getInt("title");
            tag = bundle.getInt("tag");
            url = bundle.getString("url");
            hostId = bundle.getString("hostId");
        }

        super.onCreate(savedInstanceState);
        // Clicking an entry opens AppDetailFragment for that entry's app and reports the click
        // event.
        adapter = new CommunityAdapter(this, getActivity(), items, hostId, new ItemClickListener<IndexCommunityItem>() {
            @Override
            public void onItemClick2(IndexCommunityItem item, View view, int position) {
                final AppDetailFragment fragment = AppDetailFragment.newInstance(item.getAppId(), item.getAppName(), false, false);
                showFragment(fragment);
                reportPageEvent(R.string.label_jallarel_community_click);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After super.onDestroy the list is cleared and both items and adapter are dropped.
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
    public void onResume() {
        super.onResume();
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

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    /**
     * Example: page 3 with a session and hostId h sends userId, sessionId, p=3 and hostId=h;
     * without a session only p=3 and hostId=h.
     */
    private RequestConfig<IndexCommunityListJson> buildRequest(int p, String url, int uId, String token) {
        Map<String, String> params = new HashMap<String, String>();
        // userId and sessionId are sent only with a session.
        if (!TextUtils.isEmpty(token)) {
            params.put("userId", String.valueOf(uId));
            params.put("sessionId", token);
        }
        params.put("p", Integer.toString(p));

        // hostId does not depend on the session.
        if (!TextUtils.isEmpty(hostId)) {
            params.put("hostId", hostId);
        }

        url = RequestSigner.buildUrl(url, params);
        return new RequestConfig<IndexCommunityListJson>(url, IndexCommunityListJson.class);
    }

    @Override
    protected ListAdapter2<IndexCommunityItem> getAdapter2() {
        return adapter;
    }

    @Override
    public List<IndexCommunityItem> parseList(IndexCommunityListJson result) {
        // Returns the data list itself, or null when the response or its data is missing.
        return result == null || result.getData() == null ? null : result.getData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_common_divider_10dp;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Lets the scrollable container ask whether the list can still scroll in the given
        // direction.
        return ViewCompat.canScrollVertically(adapterView, direction);
    }

}
