/*
 * Lists essay search results whose highlighted title and content come from each item as
 * spannables. getView tags both the row and its content layout with the position under key
 * -978637, so a tap on either reaches onClick. onClick checks the index against getCount and hands
 * the essay to the listener.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.listener.ItemClickListener;

import java.util.List;

public class SearchEssayAdapter extends net.melvono.common.adapter.ListAdapter2<ListItem_Essay> implements View.OnClickListener {

	private ItemClickListener<ListItem_Essay> listener;

	public SearchEssayAdapter(Context c, List<ListItem_Essay> list, boolean isSearch,
			ItemClickListener<ListItem_Essay> listener) {
		super(c, list);
		this.listener = listener;
	}

	/**
	 * Reports non-empty so an AdapterView never swaps this list for its empty view.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchEssayHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_search_essay, null);
			holder = new SearchEssayHolder();
			holder.contentLayout = convertView.findViewById(R.id.layout_essay_content);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_essay_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_essay_content);
			convertView.setTag(holder);
		} else {
			holder = (SearchEssayHolder) convertView.getTag();
		}

		ListItem_Essay item = items.get(position);
		// Both spannables are read before any text is set, so if a getter throws, the row keeps
		// whatever text it already showed.
		try {
			SpannableString title = item.getSpannableTitle();
			SpannableString content = item.getSpannableContent();

			// Empty text is set explicitly so a recycled row does not keep the previous essay's
			// title or content.
			if (!TextUtils.isEmpty(title)) {
				holder.titleView.setText(title);
			} else {
				holder.titleView.setText("");
			}

			if (!TextUtils.isEmpty(content)) {
				holder.contentView.setText(content);
			} else {
				holder.contentView.setText("");
			}
		} catch (Exception e) {
		}

		holder.contentLayout.setOnClickListener(this);
		holder.contentLayout.setTag(-978637, position);
		convertView.setOnClickListener(this);
		convertView.setTag(-978637, position);

		return convertView;
	}

	@Override
	public void release() {
		// release后这里不再监听点击事件
		listener = null;
	}

	@Override
	public void onClick(View v) {
		try {
			Object obj = v.getTag(-978637);
			if (obj instanceof Integer) {
				int index = (Integer) obj;
				// Guards against a tag that points past the end after the list has shrunk.
				if (index < getCount()) {
					ListItem_Essay item = getItem(index);
					if (listener != null) {
						listener.onItemClick2(item, v, index);
					}
				}
			}
		} catch (Throwable th) {
		}
	}

	static class SearchEssayHolder {

		View contentLayout;
		TextView titleView;
		TextView contentView;
	}

}
