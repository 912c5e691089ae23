/*
 * Shows avatars in rows of three over a flat list and tracks one selected avatar by its index in
 * that list. getCount turns the item count into rows, and getView maps a row to three list
 * indices. Each cell is bound through bindAvatar, which highlights the cell whose index equals
 * selectedPosition and tags it with that index under key -978637. onClick uses that tag to select
 * a new avatar, redraws and notifies the listener.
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
import com.norridor.android.entity.primitive.ListItem_UserAvatar;
import com.norridor.android.listener.ItemClickListener;

import java.util.List;

/**
 * Extends the raw base type, so entries come back as Object and are cast to ListItem_UserAvatar
 * where they are read.
 */
public class UserIconAdapter extends net.melvono.common.adapter.ListAdapter2 implements View.OnClickListener {

	private Fragment fragment;
	private ItemClickListener<ListItem_UserAvatar> listener;

	/**
	 * An index into the whole avatar list, not a row number; -1 means nothing is selected.
	 */
	private int selectedPosition = -1;

	public UserIconAdapter(Fragment fragment, Context c, List<ListItem_UserAvatar> list,
			ItemClickListener<ListItem_UserAvatar> listener) {

		super(c, list);
		this.fragment = fragment;
		this.listener = listener;
	}

	/**
	 * After release the list is gone. The adapter must not be used to render again.
	 */
	@Override
	public void release() {
		listener = null;

		if (items != null) {
			items.clear();
		}

		items = null;
	}

	/**
	 * Only stores the index. The highlight moves on the next bind, so callers need
	 * notifyDataSetChanged to see the change.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Returns null for indices at or past the end; getView relies on this for the empty cells of
	 * the last row.
	 */
	public ListItem_UserAvatar getAvatar(int position) {
		ListItem_UserAvatar avatar = null;

		if (position < items.size()) {
			avatar = (ListItem_UserAvatar) items.get(position);
		}

		return avatar;
	}

	/**
	 * Rounds up to whole rows: 7 avatars give 7 / 3 = 2 with remainder 1, so 3 rows. An empty list
	 * gives 0.
	 */
	@Override
	public int getCount() {
		int count = 0;
		int size = items.size();
		if (size > 0) {
			int remainder = size % 3;
			count = size / 3;
			if (remainder != 0) {
				count += 1;
			}
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return getAvatar(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserIconHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_info_usericon, null);
			holder = new UserIconHolder();
			holder.firstLayout = convertView.findViewById(R.id.firstLayout);
			holder.secondLayout = convertView.findViewById(R.id.secondLayout);
			holder.thirdLayout = convertView.findViewById(R.id.thirdLayout);

			holder.firstIcon = (ImageView) holder.firstLayout.findViewById(R.id.userIcon);
			holder.firstSelectedLabel = holder.firstLayout.findViewById(R.id.userIconSelectedLabel);

			holder.secondIcon = (ImageView) holder.secondLayout.findViewById(R.id.userIcon);
			holder.secondSelectedLabel = holder.secondLayout.findViewById(R.id.userIconSelectedLabel);

			holder.thirdIcon = (ImageView) holder.thirdLayout.findViewById(R.id.userIcon);
			holder.thirdSelectedLabel = holder.thirdLayout.findViewById(R.id.userIconSelectedLabel);

			convertView.setTag(holder);
		} else {
			holder = (UserIconHolder) convertView.getTag();
		}

		// Example: row 2 covers indices 6, 7 and 8. With 7 avatars only index 6 exists, and the
		// other two cells are hidden.
		int firstIndex = position * 3;
		int secondIndex = position * 3 + 1;
		int thirdIndex = position * 3 + 2;

		ListItem_UserAvatar firstAvatar = getAvatar(firstIndex);
		ListItem_UserAvatar secondAvatar = getAvatar(secondIndex);
		ListItem_UserAvatar thirdAvatar = getAvatar(thirdIndex);

		bindAvatar(firstAvatar, holder.firstLayout, holder.firstIcon, holder.firstSelectedLabel, firstIndex);
		bindAvatar(secondAvatar, holder.secondLayout, holder.secondIcon, holder.secondSelectedLabel, secondIndex);
		bindAvatar(thirdAvatar, holder.thirdLayout, holder.thirdIcon, holder.thirdSelectedLabel, thirdIndex);

		convertView.setOnClickListener(this);

		return convertView;
	}

	private void bindAvatar(ListItem_UserAvatar avatar, View frameLayout, ImageView icon, View selectedLabel,
			int position) {
		if (avatar != null) {
			frameLayout.setVisibility(View.VISIBLE);

			String url = avatar.getUrl();
			setLoadingImage(icon, url, R.drawable.info_user_icon_def);

			Glide.with(fragment).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(icon);

			if (selectedPosition == position) {
				icon.setBackgroundResource(R.drawable.info_user_icon_frame_selected);
				selectedLabel.setVisibility(View.VISIBLE);
			} else {
				// The frame and label are cleared because a recycled cell may have shown the
				// previous selection.
				icon.setBackgroundResource(0);
				selectedLabel.setVisibility(View.INVISIBLE);
			}

			frameLayout.setOnClickListener(this);
			frameLayout.setTag(-978637, position);
		} else {
			// INVISIBLE rather than GONE keeps the cell's space in the row's layout.
			frameLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			Object obj = v.getTag(-978637);
			if (obj instanceof Integer) {
				int index = (Integer) obj;
				// A tap on the avatar that is already selected does nothing, so the listener fires
				// only when the selection changes.
				if (index < items.size() && selectedPosition != index) {
					selectedPosition = index;
					// Redraws every row so that the previously selected avatar loses its
					// highlight.
					notifyDataSetChanged();
					if (listener != null) {
						ListItem_UserAvatar avatar = (ListItem_UserAvatar) items.get(selectedPosition);
						listener.onItemClick2(avatar, v, index);
					}
				}
			}
		} catch (Throwable th) {
		}
	}

	static class UserIconHolder {

		View firstLayout;
		View secondLayout;
		View thirdLayout;

		ImageView firstIcon;
		ImageView secondIcon;
		ImageView thirdIcon;

		View firstSelectedLabel;
		View secondSelectedLabel;
		View thirdSelectedLabel;
	}

}
