/*
 * Shows the user's sign-in reward history page by page. createRequest signs a URL with the page,
 * user, session and app version code, and the raw JSON is parsed into RewardHistoryJson with the
 * shared Gson. parseList then takes the item list out of the DataMissionList inside it. After each
 * load, the empty view is shown only when the load succeeded and no items are held, and an error
 * view hides it.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.view.View;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.SignHistoryAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.DataMissionList;
import com.norridor.android.entity.json.RewardHistoryJson;
import com.norridor.android.entity.primitive.ListItemRewardHistory;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.util.DeviceInfo;
import com.norridor.android.util.RequestSigner;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;

import java.util.HashMap;
import java.util.List;

/**
 * 功能:签到历史
 */
public class RewardHistoryFragment extends ScrollListFragment implements ItemClickListener<ListItemRewardHistory> {
    private SignHistoryAdapter adapter;

    private View emptyView;

    public static RewardHistoryFragment newInstance() {
        return new RewardHistoryFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_sign_history;
    }

    /**
     * Taps on history items do nothing.
     */
    public void onItemClick2(ListItemRewardHistory listItemRewardHistory, View view, int position) {

    }

    @Override
    public void onLoadResult(boolean fromNetwork, boolean isLoadSuccess, boolean isRefresh, int errorCode, ResponseData object) {
        super.onLoadResult(fromNetwork, isLoadSuccess, isRefresh, errorCode, object);
        updateEmptyView(isLoadSuccess);
    }

    private void updateEmptyView(boolean isSuccess) {
        // A failed load never shows the empty view, even when the list is empty. For example, zero
        // items with success shows it, and zero items with failure hides it.
        emptyView.setVisibility(items.size() == 0 && isSuccess ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_mission_history);
    }

    @Override
    public RequestConfig<RewardHistoryJson> createRequest(boolean refresh) {
        int userId = UserSession.getInstance().getUserId();
        String session = UserSession.getInstance().getSessionId();
        int versionCode = DeviceInfo.getVersionCode(getActivity());
        // A refresh always asks for page 1. Otherwise the base class supplies the next page
        // number.
        return buildRequest(refresh ? 1 : getNextPage(), userId, session, versionCode);
    }

    public RequestConfig<RewardHistoryJson> buildRequest(int page, int userId, String sessionId, int versionCode) {
        HashMap<String, String> param = new HashMap<>(3);
        param.put("p", String.valueOf(page));
        param.put("userId", String.valueOf(userId));
        param.put("sessionId", sessionId);
        param.put("vc", String.valueOf(versionCode));
        String url = RequestSigner.buildUrl("http://api.example/mission/nativeRewardHistory/", param);
        return new RequestConfig<>(url, RewardHistoryJson.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built over the base class's items list, so items loaded by the base class
        // appear through it.
        adapter = new SignHistoryAdapter(getActivity(), items);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up only here, so updateEmptyView and onErrorViewInflated rely on the view having
        // been created first.
        emptyView = view.findViewById(R.id.iv_norridor_emptyView_common);
        setTitle(R.string.reward_history);
    }

    @Override
    protected void onErrorViewInflated() {
        super.onErrorViewInflated();
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    public Object parseJson(String json, Class clazz) {
        // Ignores clazz and always parses as RewardHistoryJson; parseProtocol uses the same
        // method.
        return parseRewardHistoryJson(json, clazz);
    }

    public RewardHistoryJson parseRewardHistoryJson(String json, Class<RewardHistoryJson> clazz) {
        return ApiUrls.getGson().fromJson(json, RewardHistoryJson.class);
    }

    @Override
    public ResponseData parseProtocol(String s, Class aClass) {
        return parseRewardHistoryJson(s, aClass);
    }

    @Override
    protected ListAdapter2<ListItemRewardHistory> getAdapter2() {
        return adapter;
    }

    public List<ListItemRewardHistory> parseItems(RewardHistoryJson data) {
        // Casts the data part to DataMissionList; a null response or null data gives null instead
        // of an empty list.
        return data == null || data.getData() == null ? null : ((DataMissionList) data.getData()).getList();
    }

    @Override
    public List parseList(ResponseData data) {
        return parseItems((RewardHistoryJson) data);
    }
}
