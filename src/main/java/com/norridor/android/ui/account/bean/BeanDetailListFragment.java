/*
 * Pages through one type of bean records for the signed-in user. The type index arrives in the
 * fragment arguments and is read in onCreate. It is sent with the user id, session id and page
 * number in each request the base scroll list asks for through createRequest. parseList then pulls
 * the item list out of the response, the base class adds it to its items, and the adapter shows
 * them.
 */
package com.norridor.android.ui.account.bean;

import android.os.Bundle;

import com.norridor.android.R;
import com.norridor.android.adapter.BeanDetailAdapter;
import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.json.BeanDetailListJson;
import com.norridor.android.entity.primitive.ListItem_BeanDetail;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.account.UserSession;
import com.norridor.android.util.RequestSigner;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 豆明细列表
 */
public class BeanDetailListFragment extends ScrollListFragment<ListItem_BeanDetail, Void, BeanDetailListJson> {

    private int beanType;                                       // 当前类型
    private BeanDetailAdapter adapter;

    /**
     * 创建新的BeanDetailListFragment
     */
    public static BeanDetailListFragment newInstance(int typeIndex) {
        final BeanDetailListFragment fragment = new BeanDetailListFragment();
        final Bundle bundle = new Bundle();
        // Read back under the same key in onCreate; the index matches the position in
        // BeanDetailFragment's type names.
        bundle.putInt("type", typeIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    private RequestConfig<BeanDetailListJson> buildRequest(int userId, String sessionId, int type, int page) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(userId));
        params.put("sessionId", sessionId);
        params.put("type", String.valueOf(type));
        params.put("p", String.valueOf(page));
        // The parameter map is handed to RequestSigner, which builds the final request URL from
        // the base address and these values.
        final String url = RequestSigner.buildUrl(
                "https://api.example/user/nativeAccountRecord/",
                params);
        return new RequestConfig<BeanDetailListJson>(url, BeanDetailListJson.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_ouwanbeandetail;
    }

    @Override
    public List<ListItem_BeanDetail> parseList(BeanDetailListJson data) {
        // Returns null when the response or its data part is missing.
        if (data != null) {
            CommonListData<ListItem_BeanDetail> listData = (CommonListData) data.getData();
            if (listData != null) {
                return listData.getList();
            }
        }
        return null;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_ouwanbean_detail);
    }

    @Override
    public RequestConfig createRequest(boolean isFirstPage) {
        final int userId = UserSession.getInstance().getUserId();
        final String sessionId = UserSession.getInstance().getSessionId();
        // The first page is always 1; later page numbers come from the base class's counter.
        final int page = isFirstPage ? 1 : getNextPage();
        return buildRequest(userId, sessionId, beanType, page);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    protected ListAdapter2 getAdapter2() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取选中的数据类型
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, beanType keeps its default of 0.
            beanType = bundle.getInt("type");
        }

        // The adapter wraps the base class's items, so pages loaded into that list are what it
        // displays.
        adapter = new BeanDetailAdapter(getActivity(), items);
    }
}
