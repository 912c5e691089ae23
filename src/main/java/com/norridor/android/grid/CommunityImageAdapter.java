/*
 * Shows up to three pictures of a community post as square grid cells. The side of each cell is
 * computed once from the screen width. Pictures are added off the main thread through addImages.
 * getView loads each URL with Glide into an ImageLoadListener target and tags the image with the
 * URL under -61167 and the position under -978637.
 */
package com.norridor.android.grid;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.Glide.ImageLoadListener;
import com.norridor.android.R;
import com.norridor.android.entity.primitive.ListItem_Picture;

import java.util.ArrayList;
import java.util.List;

import net.melvono.common.adapter.ListAdapter2;
import net.youmi.android.libs.common.util.ScreenInfo;
import net.youmi.android.libs.common.util.ThreadPool;

/**
 * 圈子项目显示图片的Adapter
 */
public class CommunityImageAdapter extends ListAdapter2<ListItem_Picture> {
	
	private Fragment fragment;
	private int imageSize = 0;
	
	public CommunityImageAdapter(Fragment fragment, Context context) {
		super(context, new ArrayList<ListItem_Picture>());
		this.fragment = fragment;
		// The cell side in pixels is screen width × 8 / 28 with integer division; for a
		// 1080-pixel-wide screen, 8640 / 28 gives 308.
		imageSize = (ScreenInfo.getInstance(this.context).getScreenWidth() * 8) / 28;
	}
	
	static class CommunityImageViewHolder {
		ImageView image;
	}
	
	@Override
	public void release() {
		if (null != items) {
			items.clear();
		}
		items = null;
	}
	
	public void addImages(final List<ListItem_Picture> images) {
		// addItems runs on a pool thread and the redraw is then requested through
		// refresh. Null or empty input adds nothing.
		ThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				if (null != images && images.size() > 0) {
					addItems(images);
					refresh();
				}
			}
		});
	}
	
	/**
	 * Returns an eighth of the cell side; with the 308-pixel example this is 38.
	 */
	public int getImageSize() {
		return imageSize / 8;
	}
	
	@Override
	public int getCount() {
		// Caps the count at three, so further pictures stay in the list but are never shown.
		return items.size() < 3 ? items.size() : 3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityImageViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.griditem_community_image, null);
			holder = new CommunityImageViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_grid_images);
			// The size is set once at inflation, and recycled cells keep it because imageSize
			// never changes after construction.
			if (holder.image != null) {
				ViewGroup.LayoutParams params = holder.image.getLayoutParams();
				params.width = imageSize;
				params.height = imageSize;
				holder.image.setLayoutParams(params);
			}
			convertView.setTag(holder);
		} else {
			holder = (CommunityImageViewHolder) convertView.getTag();
		}
		ListItem_Picture item = items.get(position);
		String url = item.getImgUrl();
		// Items with no URL leave the cell's image untouched.
		if (null != url && null != holder.image) {

            String oldUrl = (String)holder.image.getTag(-61167);
            // When a recycled cell switches URL, Glide.clear cancels the request still tied to the
            // view before the placeholder is shown, so a late result for the old URL does not land
            // here.
            if (oldUrl != null && !oldUrl.equals(url)) {
                Glide.clear(holder.image);
                holder.image.setImageResource(R.drawable.ic_loading);
            }
            holder.image.setTag(-61167, url);
			holder.image.setTag(-978637, position);

            Glide.with(fragment)
                    .load(url)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new ImageLoadListener(holder.image, url, -61167));

		}
		return convertView;
	}
	
}
