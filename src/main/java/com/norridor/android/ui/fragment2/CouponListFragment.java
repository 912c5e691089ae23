/*
 * Shows a list of coupons passed in through the fragment arguments, with an empty-state image when
 * there is nothing to show. The list read from the arguments in onCreate is the same instance
 * handed to the adapter. updateCoupons later refills that instance in place and asks the adapter
 * to refresh.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.adapter.CouponAdapter;
import com.norridor.android.entity.data.ListItemCoupon;
import com.norridor.android.ui.base.BaseFragment;

import java.util.ArrayList;

public class CouponListFragment extends BaseFragment {

	private static final String ARG_LIST = "list";

	private ArrayList<ListItemCoupon> coupons;

	private CouponAdapter adapter;

	public static CouponListFragment newInstance(ArrayList<ListItemCoupon> coupons) {
		CouponListFragment f = new CouponListFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(ARG_LIST, coupons);
		f.setArguments(args);
		return f;
	}

	/**
	 * Null or empty input is ignored, so this method never clears the shown coupons. It also does
	 * nothing before onCreate, or when the arguments carried no list, because coupons is then
	 * null.
	 */
	public void updateCoupons(ArrayList<ListItemCoupon> tempCoupons) {
		if(tempCoupons == null || tempCoupons.size() == 0) return;
		if(coupons != null) {
			coupons.clear();
			coupons.addAll(tempCoupons);
			if(adapter != null) {
				adapter.refresh();
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if(args != null) {
			coupons = args.getParcelableArrayList(ARG_LIST);
		}
		super.onCreate(savedInstanceState);
		adapter = new CouponAdapter(getActivity(), coupons);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listfragment_coupon, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With no list, the adapter is never attached and the empty image is shown directly.
		// Otherwise the ListView shows that image itself whenever the adapter is empty.
		if(coupons != null) {
			ListView mNorridorListView = (ListView) view.findViewById(R.id.norridor_adapterView);
			mNorridorListView.setAdapter(adapter);
			mNorridorListView.setEmptyView(view.findViewById(R.id.iv_coupon_empty_view));
		} else {
			view.findViewById(R.id.iv_coupon_empty_view).setVisibility(View.VISIBLE);
		}
	}
}
