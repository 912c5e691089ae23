/*
 * Shows search results as sections, each row holding a title, a "more" link and a nested ListView.
 * Sections of types 1, 2 and 4 use three shared child adapters for apps, gifts and essays.
 * notifyDataSetChanged fills their backing lists with at most two entries from each section.
 * Clicks from the child adapters come back through onItemClick2 and go to the listener's Object
 * overload. Clicks on a section's more link carry the section position and go to the
 * ListItem_Search_Complex overload. Download and app status callbacks are forwarded to the app
 * adapter so its rows update.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.download.AppStatusNotifier;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;
import com.norridor.android.entity.primitive.ListItem_Search_Complex;
import com.norridor.android.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchComplexAdapter extends net.melvono.common.adapter.ListAdapter2<ListItem_Search_Complex> implements
		View.OnClickListener, ItemClickListener, DownloadManager.AppStatusListener, DownloadManager.AppInfoListener,
		AppStatusNotifier.AppStatusListener {

	private OnSearchItemClickListener listener;
	private Fragment fragment;

	/**
	 * Each child adapter is created once and reused by every section row of the matching type. Its
	 * list is one of the fields below, so clearing or filling those fields changes what the child
	 * shows.
	 */
	private AppListAdapter appAdapter;
	private GiftAdapter giftAdapter;
	private SearchEssayAdapter essayAdapter;

	private List<ListItem_App> appItems;
	private List<ListItem_Gift> giftItems;
	private List<ListItem_Essay> essayItems;
	private ListItem_Search_Complex sectionTitleItem;

	public SearchComplexAdapter(Fragment fragment, Context c, List<ListItem_Search_Complex> list,
			OnSearchItemClickListener listener) {
		super(c, list);
		this.fragment = fragment;
		this.listener = listener;

		appItems = new ArrayList<ListItem_App>();
		giftItems = new ArrayList<ListItem_Gift>();
		essayItems = new ArrayList<ListItem_Essay>();

		appAdapter = new AppListAdapter(this.fragment, context, appItems, this);
		giftAdapter = new GiftAdapter(this.fragment, context, giftItems, this);
		essayAdapter = new SearchEssayAdapter(context, essayItems, true, this);
	}

	@Override
	public void release() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * Always reports non-empty, so an AdapterView with an empty view keeps showing this list even
	 * when there are no sections.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_search_complex, null);
			holder = new SectionHolder();
			holder.itemList = (ListView) convertView.findViewById(R.id.lv_search_content);
			holder.moreView = convertView.findViewById(R.id.layout_search_section_more);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_search_section_title);
			convertView.setTag(holder);
		} else {
			holder = (SectionHolder) convertView.getTag();
		}

		ListItem_Search_Complex item = getItem(position);
		List list = item.getList();
		// Uses the section's full list, not the trimmed child list. A section with two or more
		// entries shows the more link; a section with one entry hides it.
		holder.moreView.setVisibility(list != null && list.size() >= 2 ? View.VISIBLE : View.GONE);
		switch (item.getType()) {
			case 1:
				holder.itemList.setAdapter(appAdapter);
				appAdapter.refresh();
				break;
			case 2:
				holder.itemList.setAdapter(giftAdapter);
				giftAdapter.refresh();
				break;
			case 4:
				holder.itemList.setAdapter(essayAdapter);
				essayAdapter.refresh();
				break;
			default:
				break;
		}

		holder.titleView.setText(item.getName());
		holder.moreView.setTag(-978637, position);
		holder.moreView.setOnClickListener(this);

		convertView.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Cleared first so that each call rebuilds the child lists from scratch instead of
		// appending to the previous result.
		appItems.clear();
		giftItems.clear();
		essayItems.clear();

		// 只需要两条数据
		Iterator<ListItem_Search_Complex> iterator = items.iterator();
		while (iterator.hasNext()) {
			ListItem_Search_Complex item = iterator.next();
			List list = item.getList();
			if (list == null || list.size() == 0) {
				// Removing through the iterator drops empty sections from items without a
				// ConcurrentModificationException.
				iterator.remove();
				continue;
			}

			switch (item.getType()) {
				case 1:
					// Example: a type-1 section with five apps contributes apps 0 and 1, while one
					// with a single app contributes just that app.
					if (list.size() > 2) {
						appItems.addAll(list.subList(0, 2));
					} else {
						appItems.addAll(list);
					}
					break;
				case 2:
					if (list.size() > 2) {
						giftItems.addAll(list.subList(0, 2));
					} else {
						giftItems.addAll(list);
					}
					break;
				case 4:
					if (list.size() > 2) {
						essayItems.addAll(list.subList(0, 2));
					} else {
						essayItems.addAll(list);
					}
					break;
				case 3:
					// The type-3 item is only remembered here and is removed after the loop.
					// Calling items.remove inside the iteration would invalidate the iterator.
					sectionTitleItem = item;
				default:
					break;
			}
		}

		if (sectionTitleItem != null) {
			items.remove(sectionTitleItem);
		}

		// The child lists are refreshed before this adapter notifies, so the nested lists already
		// hold the new entries when the section rows are rebound.
		appAdapter.refresh();
		giftAdapter.refresh();
		essayAdapter.refresh();

		super.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		try {
			Object obj = v.getTag(-978637);
			if (obj instanceof Integer) {
				int index = (Integer) obj;
				ListItem_Search_Complex item = getItem(index);
				if (listener != null) {
					listener.onItemClick(item, v, index);
				}
			}
		} catch (Throwable th) {
		}
	}

	static class SectionHolder {

		TextView titleView;
		ListView itemList;
		View moreView;
	}

	@Override
	public void onAppStatusChanged(Context context, String pkg) {
		if (appAdapter != null) {
			appAdapter.updateAppStatus(pkg);
		}
	}

	@Override
	public void onAppStatusChanged(SimpleAppInfo info) {
		if (appAdapter != null) {
			appAdapter.updateDownloadStatus(info.getPackageName(), info.getDownloadStatus());
		}
	}

	/**
	 * Receives clicks from the three child adapters. The position passed on is the index within
	 * that child's list, not the section position.
	 */
	@Override
	public void onItemClick2(Object t, View v, int position) {
		if (listener != null) {
			listener.onItemClick(t, v, position);
		}
	}

	@Override
	public void onDownloadProgress(String pkg, int percent, long speed) {
		appAdapter.updateProgress(pkg, percent);
	}

	public interface OnSearchItemClickListener {

		/**
		 * 二级item单击
		 */
		void onItemClick(Object t, View v, int position);

		/**
		 * 标题item单击
		 */
		void onItemClick(ListItem_Search_Complex t, View view, int position);
	}
}
