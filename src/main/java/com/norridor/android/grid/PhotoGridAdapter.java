package com.norridor.android.grid;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.ui.browser.BrowserGalleryPreviewFragment;

import java.util.ArrayList;
import java.util.List;

import net.melvono.common.adapter.ListAdapter2;
import net.youmi.android.libs.common.util.ScreenInfo;
import net.youmi.android.libs.common.util.ThreadPool;

public class PhotoGridAdapter<T extends PhotoInfo> extends ListAdapter2<T> implements View.OnClickListener {
    private ItemClickListener<T> listener;
    private Fragment fragment;
    /**
     * Passed unchanged to the gallery preview intent.
     */
    private int maxSelect;
    /**
     * The caller's list itself; the checkbox state is recomputed from it with contains on every
     * bind, so a change to it appears only after a redraw.
     */
    private List<T> selected;
    private int imageSize;

    public PhotoGridAdapter(Fragment fragment, Context context, List<T> selected, int maxSelect, ItemClickListener<T> listener) {
        super(context, new ArrayList<T>());
        this.selected = selected;
        this.listener = listener;
        this.fragment = fragment;
        this.maxSelect = maxSelect;
        // Same sizing rule as the community grid: width × 8 / 28 with integer division, for
        // example 308 pixels on a 1080-pixel screen.
        imageSize = (ScreenInfo.getInstance(this.context).getScreenWidth() * 8) / 28;
    }

    @Override
    public void release() {
        if (items != null) {
            items.clear();
        }
        items = null;
    }

    static class PhotoViewHolder {
        ImageView image;
        CheckBox checkBox;
        FrameLayout container;
    }

	public int getImageSize() {
		// An eighth of the cell side, 38 in the 308-pixel example.
		return imageSize / 8;
	}
    /**
     * always called on gui thread
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * always called on gui thread
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.griditem_gallery_photo, null);
            holder = new PhotoViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_grid_photo);
            holder.container = (FrameLayout) convertView.findViewById(R.id.fl_grid_photo);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_grid_photo);
            if (holder.image != null) {
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                params.width = imageSize;
                params.height = imageSize;
                holder.image.setLayoutParams(params);
                // The image's click listener is set once at inflation, because the same adapter
                // handles every cell.
                holder.image.setOnClickListener(this);
		    }
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        if (holder.checkBox != null) {
            // contains relies on the photos' equals; with identity equality, only the very same
            // instances count as selected.
            holder.checkBox.setChecked(selected.contains(items.get(position)));
        }
        if (holder.container != null) {
            holder.container.setOnClickListener(this);
        	// The container and the image both carry the position, so onClick knows which photo
        	// was hit whichever of the two was tapped.
        	holder.container.setTag(-978637, position);
		}
        String imgUrl = items.get(position).getOriginalFilePath();
        if (position < items.size() && imgUrl != null && !imgUrl.startsWith("file://")) {
            imgUrl = "file://" + imgUrl;
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            holder.image.setTag(-978637, position);
            holder.image.setTag(-61167, imgUrl);
            // Here the placeholder comes from Glide itself, so no manual check of the old URL is
            // done before loading.
            Glide.with(fragment)
                    .load(imgUrl)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.ic_loading)
                    .into(holder.image);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        try {
            int vid = v.getId();
            final int position = (Integer) v.getTag(-978637);
            // The view id selects the action, so both kinds of child share this one handler.
            switch (vid) {
                case R.id.iv_grid_photo:
                    final ImageView view = (ImageView)v;
                    final ArrayList<String> imgUrls = new ArrayList<String>(getCount());
                    for (T img : items) {
                        String imgPath = img.getOriginalFilePath();
                        if (!TextUtils.isEmpty(imgPath)) {
                            if (!imgPath.startsWith("file://")) {
                                imgPath = "file://" + imgPath;
                            }
                            imgUrls.add(imgPath);
                        }
                    }

                    // The preview intent is built and started from a pool thread.
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = BrowserGalleryPreviewFragment.newIntent(v.getContext(), imgUrls, position, maxSelect);
                            v.getContext().startActivity(intent);
                        }
                    });

                    break;
                case R.id.fl_grid_photo:
                    // With a null listener this throws, and the catch below swallows it.
                    listener.onItemClick2(getItem(position), v, position);
                    break;
            }
        } catch (Exception e) {}
    }
}
