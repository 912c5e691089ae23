/*
 * Shows search history strings as a plain text list. A tapped entry goes to the listener together
 * with its position, which is read back from the row's -978637 tag set in getView.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;

import java.util.List;

public class SearchHistoryAdapter extends net.melvono.common.adapter.ListAdapter2<String> implements View.OnClickListener {

	private ItemClickListener<String> listener;

	public SearchHistoryAdapter(Context c, List<String> list, ItemClickListener<String> listener) {
		super(c, list);

		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchHistoryHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_search_history, null);
			holder = new SearchHistoryHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.tv_search_list_text);
			convertView.setTag(holder);
		} else {
			holder = (SearchHistoryHolder) convertView.getTag();
		}

		holder.textView.setText(getItem(position));

		convertView.setOnClickListener(this);
		// The tag is overwritten on every bind, so a recycled row always reports its current
		// position.
		convertView.setTag(-978637, position);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		try {
			Object tag = v.getTag(-978637);
			// With no listener set, taps are ignored, and an exception while fetching the entry is
			// swallowed.
			if (listener != null && tag instanceof Integer) {
				int index = (Integer) tag;
				listener.onItemClick2(getItem(index), v, index);
			}
		} catch (Exception e) {
		}
	}

	static class SearchHistoryHolder {

		TextView textView;
	}
}
