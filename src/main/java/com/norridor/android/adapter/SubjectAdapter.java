/*
 * Lists subjects, each with a banner image, a title, a subtitle and an action view. Both the row
 * and its action view carry the position under key -978637, so either tap reaches onClick. onClick
 * looks the subject up in items and passes it to the listener. Images load through Glide tied to
 * the fragment, after the loading banner is set through the base helper.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.entity.primitive.ListItem_Subject;
import com.norridor.android.listener.ItemClickListener;

import java.util.List;

public class SubjectAdapter extends net.melvono.common.adapter.ListAdapter2<ListItem_Subject> implements View.OnClickListener {

	private Fragment fragment;
	private ItemClickListener<ListItem_Subject> listener;

	public SubjectAdapter(Fragment fragment, Context c, List<ListItem_Subject> list,
			ItemClickListener<ListItem_Subject> listener) {
		super(c, list);
		this.fragment = fragment;
		this.listener = listener;
	}

	/**
	 * After release there is no list at all. The adapter must not be asked for views again, and
	 * later taps fail inside onClick's try and are dropped.
	 */
	@Override
	public void release() {
		listener = null;
		if (items != null) {
			items.clear();
		}
		items = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectHolder holder = null;
		if (convertView == null) {
			// Inflating against the parent without attaching it lets the row's layout params from
			// the XML take effect.
			convertView = inflater.inflate(R.layout.listitem_subject, parent, false);
			holder = new SubjectHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_subject_image);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_subject_title);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subject_subtitle);
			holder.actionView = convertView.findViewById(R.id.tv_subject_action_go);
			convertView.setTag(holder);
		} else {
			holder = (SubjectHolder) convertView.getTag();
		}

		ListItem_Subject item = items.get(position);
		holder.titleView.setText(item.getTitle());
		holder.subtitleView.setText(item.getSubTitle());

		String url = item.getImgUrl();
		setLoadingImage(holder.imageView, url, R.drawable.pic_loading_banner_light);

		Glide.with(fragment).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imageView);

		// The action view gets its own tag because its clicks arrive at onClick with that view,
		// not the row.
		holder.actionView.setTag(-978637, position);
		holder.actionView.setOnClickListener(this);

		convertView.setTag(-978637, position);
		convertView.setOnClickListener(this);

		return convertView;
	}


	@Override
	public void onClick(View v) {
		try {
			Object obj = v.getTag(-978637);
			if (obj instanceof Integer) {
				int index = (Integer) obj;
				// Checks the index against the current size, since a tag can point past the end
				// after the list has shrunk.
				if (index < items.size()) {
					ListItem_Subject item = items.get(index);
					if (listener != null) {
						listener.onItemClick2(item, v, index);
					}
				}
			}
		} catch (Throwable th) {
		}
	}

	static class SubjectHolder {

		ImageView imageView;
		TextView titleView;
		TextView subtitleView;
		View actionView;
	}

}
