/*
 * Shows the user's order records as a paged list built on ScrollListFragment. The base class calls
 * createRequest for each page, which builds a signed URL from the session's user id, session id
 * and the page number. parseList then takes the records out of the JSON reply. The adapter is
 * built in onCreate over the base class's items list. Tapping a record copies its card id to the
 * clipboard, and each loading change shows the empty image only when there are no items and no
 * more pages.
 */
package com.norridor.android.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.adapter.OrderHistoryAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.data.OrderHistoryData;
import com.norridor.android.entity.json.JsonOrderHistory;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.account.UserSession;
import com.norridor.android.util.RequestSigner;

import java.util.HashMap;
import java.util.List;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.ClipboardUtils;

/**
 * 订单历史
 */
public class OrderHistoryFragment extends ScrollListFragment<OrderHistoryData, Void, JsonOrderHistory>
		implements ItemClickListener<OrderHistoryData> {

	private OrderHistoryAdapter adapter;
	private ImageView emptyView;

    /**
     * The page number goes in as p, and RequestSigner.buildUrl combines the base address with
     * these parameters into the request URL; no body is passed.
     */
    private RequestConfig<JsonOrderHistory> buildOrderUrl(int userId, String sessionId, int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("sessionId", sessionId);
        params.put("p", String.valueOf(page));

        String url = RequestSigner.buildUrl("https://api.mobile.example/user/nativeOrderRecord/", params);
        return new RequestConfig<>(url, JsonOrderHistory.class);
    }

	public static Fragment newInstance() {
		Fragment f = new OrderHistoryFragment();
		return f;
	}

	@Override
	public int getLayoutId() {
		return R.layout.listfragment_order_history;
	}

	@Override
	public List<OrderHistoryData> parseList(JsonOrderHistory data) {
		if (data != null) {
			CommonListData<OrderHistoryData> listData = data.getData();
			if (listData != null) {
				return listData.getList();
			}
		}
		return null;
	}

	@Override
	public void onItemClick2(OrderHistoryData data, View view, int position) {
		// The card id of the tapped record is copied as is, and the toast confirms the copy.
		ClipboardUtils.copyToClipboard(getActivity(), data.getCardId());
		showFormattedToast(R.string.copy_success);
	}

	@Override
	public void onLoadingChanged(boolean isLoading, boolean fromCache) {
		super.onLoadingChanged(isLoading, fromCache);
		if (emptyView != null) {
			// INVISIBLE rather than GONE keeps the image's space in the layout while it is hidden.
			emptyView.setVisibility((!hasMore && items.isEmpty()) ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

	@Override
	protected String getPageName() {
		return getStringSafe(R.string.tag_order_history);
	}

	@Override
	public RequestConfig<JsonOrderHistory> createRequest(boolean reset) {
		// A reset always starts at page 1; otherwise the base class's getNextPage decides which
		// page comes next.
		int page = reset ? 1 : getNextPage();
        UserSession session = UserSession.getInstance();
        return buildOrderUrl(session.getUserId(), session.getSessionId(), page);
	}

	@Override
	protected boolean shouldAutoLoad() {
		return true;
	}

	@Override
	protected ListAdapter2<OrderHistoryData> getAdapter2() {
		return adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is given the base class's items list and this fragment as its item-click
		// listener, which routes taps to onItemClick2.
		adapter = new OrderHistoryAdapter(getActivity(), items, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		emptyView = (ImageView) view.findViewById(R.id.iv_empty_common);

		// empty, non-selectable header above the list
		if(adapterView instanceof ListView)
			((ListView)adapterView).addHeaderView(new View(getActivity()), null, false);

		setTitle(R.string.tag_order_history);
	}
}
