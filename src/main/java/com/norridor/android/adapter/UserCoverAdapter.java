/*
 * Shows cover images in a list and marks one as selected with a frame and a check mark.
 * selectedPosition drives the styling in getView. onClick changes it only when a different row is
 * tapped, then redraws and reports the cover to the ItemClickListener. release drops the listener
 * and sets items to null.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.Glide.ImageLoadListener;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.primitive.ListItem_UserCover;

import net.melvono.common.adapter.ListAdapter2;

import java.util.List;

public class UserCoverAdapter extends ListAdapter2<ListItem_UserCover> implements View.OnClickListener {

    private ItemClickListener<ListItem_UserCover> listener;

    private Fragment fragment;

    /**
     * -1 means no cover is selected, because no row has that position.
     */
    private int selectedPosition = -1;

    public UserCoverAdapter(Fragment fragment, Context context, List<ListItem_UserCover> list, ItemClickListener<ListItem_UserCover> listener) {
        super(context, list);

        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void release() {
        listener = null;

        if (items != null) {
            items.clear();
        }
        items = null;
    }

    /**
     * Only stores the value; nothing is redrawn until the list is notified.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCoverHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_info_usercover, null);

            holder = new UserCoverHolder();
            holder.layout = convertView.findViewById(R.id.layout_usercover_image);
            holder.cover = (ImageView)convertView.findViewById(R.id.iv_usercover_image);
            holder.selectedMark = (ImageView)convertView.findViewById(R.id.iv_usercover_selected);

            convertView.setTag(holder);
        } else {
            holder = (UserCoverHolder)convertView.getTag();
        }

        ListItem_UserCover item = items.get(position);

        String imageUrl = item.getUrl();

        // The loading drawable is set before the Glide request. That request writes into an
        // ImageLoadListener built from the view, the URL and a tag key, not straight into the
        // view.
        setLoadingImage(holder.cover, imageUrl, R.drawable.pic_loading_banner_light);

        // Both branches set visibility and background, so a recycled row never keeps the previous
        // selection look.
        if(selectedPosition == position) {
            holder.selectedMark.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundResource(R.drawable.info_user_cover_frame_selected);
        } else {
            holder.selectedMark.setVisibility(View.INVISIBLE);
            holder.layout.setBackgroundResource(R.drawable.info_user_cover_frame_white);
        }


        Glide.with(fragment)
                .load(imageUrl)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new ImageLoadListener(holder.cover, imageUrl, -61167));

        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        try {
            Object tag = v.getTag(-978637);
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                // Ignores positions at or beyond the list size. Any exception, including one from
                // a null list after release, is discarded by the catch.
                if (position < items.size()) {

                    // Tapping the already selected cover does nothing, so the listener fires only
                    // on a change, and the redraw is requested before the callback.
                    if(selectedPosition != position){
                        selectedPosition = position;
                        notifyDataSetChanged();

                        if (listener != null) {
                            ListItem_UserCover item = items.get(selectedPosition);
                            listener.onItemClick2(item, v, position);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    static class UserCoverHolder {
        View layout;
        ImageView cover;
        ImageView selectedMark;
    }
}
