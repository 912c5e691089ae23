/*
 * Binds a list of image URL strings to a RecyclerView, one screenshot per item, loaded through
 * Glide with the fragment as its lifecycle owner. bindHolder tags each item view with its position
 * under key -978637 and makes this adapter its click handler. onClick reads that position back and
 * passes the URL at that index to the listener.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;

import java.util.List;

public class ScreenshotAdapter extends net.melvono.common.adapter.RecyclerListAdapter<String> implements View.OnClickListener {

	private ItemClickListener<String> listener;

	private Fragment fragment;

	public ScreenshotAdapter(Fragment fragment, Context context, List<String> data,
			ItemClickListener<String> listener) {
		super(context, data);
		this.fragment = fragment;
		this.listener = listener;
	}

	@Override
	protected android.support.v7.widget.RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.listitem_screenshot, parent, false);
		return new ScreenshotHolder(view);
	}

	@Override
	protected void bindHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int i) {
		ScreenshotHolder holder = (ScreenshotHolder) viewHolder;
		String url = dataList.get(i);

		// The loading drawable is set first through the base helper, and Glide also shows it as
		// the placeholder until the image arrives. SOURCE disk caching keeps the originally
		// downloaded data.
		setLoadingImage(holder.image, url, R.drawable.ic_loading);
		Glide
			.with(fragment)
			.load(url)
			.centerCrop()
			.crossFade()
			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.placeholder(R.drawable.ic_loading)
			.into(holder.image);

		viewHolder.itemView.setTag(-978637, i);
		viewHolder.itemView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		try {
			Object obj = v.getTag(-978637);
			if (obj instanceof Integer) {
				int index = (Integer) obj;
				// Guards against a position tag that points past the end after the list has
				// shrunk.
				if (index < dataList.size()) {
					if (listener != null) {
						String url = dataList.get(index);
						listener.onItemClick2(url, v, index);
					}
				}
			}
		} catch (Throwable th) {
		}
	}

	static class ScreenshotHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

		public ImageView image;

		public ScreenshotHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.iv_screenshot);
		}

	}
}
