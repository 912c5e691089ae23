/*
 * Shows a paged community list whose endpoint, title and page-name resource come from the
 * arguments that newInstance writes and onCreate reads back. createRequest chooses the page number
 * and takes the user id and session from UserSession. buildRequest then turns these into a URL
 * through RequestSigner. parseProtocol and parseJson decode replies with the shared Gson into
 * IndexCommunityListJson, and parseList returns that reply's data list. Rows are drawn by
 * CommunityAdapter2, which exists only between onCreate and onDestroy, and a row click opens that
 * item's app detail page.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.json.IndexCommunityListJson;
import com.norridor.android.entity.primitive.IndexCommunityItem;
import com.norridor.android.adapter.CommunityAdapter2;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.util.RequestSigner;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;
import ru.noties.scrollable.CanScrollVerticallyDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityListFragment extends ScrollListFragment implements CanScrollVerticallyDelegate {

    public static CommunityListFragment newInstance(int title, int tag, String url) {
        CommunityListFragment fragment = new CommunityListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putString("url", url);
        bundle.putInt("tag", tag);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Builds the request for one page. Example: page 3 for user 42 with session "abc" gives the
     * params userId=42, sessionId=abc and p=3, which RequestSigner.buildUrl combines with url; the
     * reply is typed as IndexCommunityListJson.
     */
    private RequestConfig<IndexCommunityListJson> buildRequest(int page, String url,
                                                               int userId,
                                                               String sessionId) {
        Map<String, String> params = new HashMap<String, String>();
        // Without a session id, only the page number is sent.
        if (!TextUtils.isEmpty(sessionId)) {
            params.put("userId", String.valueOf(userId));
            params.put("sessionId", sessionId);
        }
        params.put("p", Integer.toString(page));

        String requestUrl = RequestSigner.buildUrl(url, params);

        return new RequestConfig<IndexCommunityListJson>(requestUrl, IndexCommunityListJson.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_common_divider_10dp;
    }

    /**
     * The cls argument is ignored and Gson always targets IndexCommunityListJson, so parseProtocol
     * and parseJson both yield that type.
     */
    public IndexCommunityListJson parseIndexCommunityListJson(String result, Class<IndexCommunityListJson> cls) {
        return ApiUrls.getGson().fromJson(result, IndexCommunityListJson.class);
    }

    /**
     * Returns null when either the reply or its data is null, otherwise the data list itself.
     */
    public List<IndexCommunityItem> extractList(IndexCommunityListJson json) {
        return (json != null && json.getData() != null) ? json.getData() : null;
    }

    /**
     * The cast assumes the reply came from parseProtocol; any other ResponseData subtype throws
     * ClassCastException here.
     */
    @Override
    public List parseList(ResponseData responseJson) {
        return extractList((IndexCommunityListJson) responseJson);
    }

    /**
     * Answers for the scrollable container by asking the inherited adapterView; in ViewCompat a
     * negative direction asks about scrolling up and a positive one about scrolling down.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return ViewCompat.canScrollVertically(adapterView, direction);
    }

    @Override
    protected String getPageName() {
        // tag is used as a string resource id; it stays 0 when the fragment was created without
        // arguments.
        return getStringSafe(tag);
    }

    @Override
    public ResponseData parseProtocol(String result, Class cls) {
        return parseIndexCommunityListJson(result, cls);
    }

    @Override
    public RequestConfig createRequest(boolean refresh) {
        // A refresh always restarts at page 1; otherwise paging continues from getNextPage().
        int page = refresh ? 1 : getNextPage();
        int userId = UserSession.getInstance().getUserId();
        String sessionId = UserSession.getInstance().getSessionId();

        return buildRequest(page, url, userId, sessionId);
    }

    @Override
    public Object parseJson(String result, Class cls) {
        return parseIndexCommunityListJson(result, cls);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    /**
     * Created in onCreate and set to null in onDestroy, so getAdapter2 returns null outside that
     * span.
     */
    private CommunityAdapter2 adapter;

    @Override
    protected ListAdapter2<IndexCommunityItem> getAdapter2() {
        return adapter;
    }

    private int title;
    private String url;
    private int tag;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so title, tag and url are already set for
        // everything that runs from it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getInt("title");
            tag = bundle.getInt("tag");
            url = bundle.getString("url");
        }
        super.onCreate(savedInstanceState);

        // Built after super.onCreate from the inherited items list, with an inline click listener.
        adapter = new CommunityAdapter2(this, getActivity(), items, new ItemClickListener<IndexCommunityItem>() {


            @Override
            public void onItemClick2(IndexCommunityItem item, View v, int position) {
                // The page opens with the item's app id and name and the two false flags as given;
                // the click is reported only after showFragment returns.
                AppDetailFragment detailFragment = AppDetailFragment.newInstance(item.getAppId(), item.getAppName(), false, false);
                showFragment(detailFragment);
                reportPageEvent(R.string.label_jallarel_community_click);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The row list is emptied and dropped after super.onDestroy, and then the adapter is
        // dropped too, so getAdapter2 returns null from here on.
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

        // title is a string resource id taken from the arguments, or 0 if none were given.
        setTitle(title);

        // Fast scrolling is turned on only when the inherited adapterView really is a ListView.
        if (adapterView instanceof ListView) {
            ((ListView) adapterView).setFastScrollEnabled(true);
        }
    }
}
