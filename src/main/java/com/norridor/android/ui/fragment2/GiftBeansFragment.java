/*
 * Shows the user's gift bean balance and a grid of apps, loaded through the RefreshDataFragment
 * base. createRequest builds a signed account URL from the session's user id and session id.
 * parseProtocol parses the reply with the shared Gson, and convert takes its data part.
 * onLoadComplete copies the app list into the list the grid adapter was built on and writes the
 * balance. Tapping an app opens its detail screen.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.grid.AppGridAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.JallarelBeansData;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.ui.base.RefreshDataFragment;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.util.RequestSigner;

import net.melvono.common.http.RequestConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的豆
 *
 */
public class GiftBeansFragment extends RefreshDataFragment<JallarelBeansData, com.norridor.android.entity.json.JallarelBeansJson> implements ItemClickListener<ListItem_App> {

    private GridView gridView;
    private AppGridAdapter<ListItem_App> adapter;
    private List<ListItem_App> items;
    private TextView balanceText;

    /**
     * Signs a two-entry map of user id and session id into the request URL with
     * RequestSigner.buildUrl.
     */
    private String buildAccountUrl(int userId, String sessionId) {
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("userId", String.valueOf(userId));
        map.put("sessionId", sessionId);
        String url = RequestSigner.buildUrl("https://api.service.example/user/nativeUserAccount/", map);
        return url;
    }

    public static GiftBeansFragment newInstance() {
        GiftBeansFragment fragment = new GiftBeansFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gift_beans;
    }

    @Override
    protected com.norridor.android.entity.data.JallarelBeansData convert(com.norridor.android.entity.json.JallarelBeansJson json) {
        // A null reply gives null data, which onLoadComplete skips.
        return json == null ? null : json.getData();
    }

    @Override
    public com.norridor.android.entity.json.JallarelBeansJson parseProtocol(String json,
                                                                       Class<com.norridor.android.entity.json.JallarelBeansJson> classOfT) {
        // The classOfT argument is ignored; the reply is always parsed as JallarelBeansJson.
        return ApiUrls.getGson().fromJson(json, com.norridor.android.entity.json.JallarelBeansJson.class);
    }


    @Override
    public void onItemClick2(ListItem_App item, View v, int position) {
        // Null items are ignored.
        if (item != null) {
            showFragment(AppDetailFragment.newInstance(item));
        }
    }

    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {
        super.onLoadComplete(fromCache, refresh);
        // The grid and balance are updated for first-page loads (cached or fetched) with data. The
        // list is cleared and refilled in place because the adapter holds this same list instance.
        if (refresh && data != null) {
            items.clear();
            for (com.norridor.android.entity.deserializer.primitive.ListItem_App app : ((JallarelBeansData) this.data).getAppList()) {
                this.items.add(app);
            }
            adapter.notifyDataSetChanged();
            // The gift balance inside the user balance info is shown as plain decimal text.
            int balance = ((JallarelBeansData) this.data).getUserBalanceInfo().getGiftBalance();
            balanceText.setText(String.valueOf(balance));
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_gift_beans);
    }

    @Override
    public RequestConfig<com.norridor.android.entity.json.JallarelBeansJson> createRequest(boolean fromCache) {
        // The session is read each time a request is built, so every load uses the current user id
        // and session id.
        String accountUrl = buildAccountUrl(UserSession.getInstance().getUserId(),
                UserSession.getInstance().getSessionId());
        RequestConfig<com.norridor.android.entity.json.JallarelBeansJson> request = new RequestConfig<>
                (accountUrl, com.norridor.android.entity.json.JallarelBeansJson.class);
        return request;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created before the adapter, because the adapter is built on this same
        // instance.
        items = new ArrayList<>();
        adapter = new AppGridAdapter<>(this, getActivity(), items, this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.gv_fragment_giftbean);
        gridView.setAdapter(adapter);
        balanceText = (TextView) view.findViewById(R.id.tv_fragment_giftbean_balance);
        setTitle(R.string.gift_beans);
    }
}
