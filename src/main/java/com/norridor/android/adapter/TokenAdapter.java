/*
 * Shows search tokens as text rows split by dividers, with the divider under the last row hidden,
 * and exposes a Filter for widgets that use Filterable. getFilter creates one TokenFilter on first
 * use and returns that same instance afterwards. The filter reports the adapter's whole list for
 * any constraint and changes nothing when its results are published.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norridor.android.R;

import net.melvono.common.adapter.ListAdapter2;

import java.util.List;

public class TokenAdapter extends ListAdapter2<String> implements Filterable {

	private TokenFilter tokenFilter;

	public TokenAdapter(Context context, List<String> items) {
		super(context, items);
	}

	@Override
	public Filter getFilter() {
		// Created on the first request, then the same instance is returned.
		if (tokenFilter == null) {
			tokenFilter = new TokenFilter();
		}

		return tokenFilter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TokenViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new TokenViewHolder();
			convertView = inflater.inflate(R.layout.listitem_search_tokens,
					null);
			viewHolder.tokenText = (TextView) convertView
					.findViewById(R.id.tv_search_token);
			viewHolder.divider = convertView.findViewById(R.id.divider_search);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TokenViewHolder) convertView.getTag();
		}

		String token = this.items.get(position);

		// Only the last row hides its divider: with three tokens, positions 0 and 1 show it and
		// position 2 does not.
		if (items.size() > 0 && position == items.size() - 1) {
			viewHolder.divider.setVisibility(View.GONE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}

		if (token != null) {
			viewHolder.tokenText.setText(token);
		}

		return convertView;
	}

	/**
	 * Returns all items unfiltered.
	 */
	public class TokenFilter extends android.widget.Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			filterResults.values = TokenAdapter.this.items;
			filterResults.count = TokenAdapter.this.items.size();

			return filterResults;
		}

		/**
		 * Empty, so filtering never changes the adapter's data or triggers a redraw.
		 */
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
		}

	}

	/**
	 * TokenViewHolder
	 * 
	 */
	public static class TokenViewHolder {
		TextView tokenText;
		View divider;
	}

}
