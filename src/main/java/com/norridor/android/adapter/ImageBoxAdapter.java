/*
 * Shows a list of avatar frame choices, each with an image, a label and a selection mark, and
 * reports a newly chosen frame to the ItemClickListener. The mark on each row comes from the
 * item's own selected and allow-selection flags. A tap on a selectable item at a new position
 * records that position in selectedPosition, redraws the list and then calls the listener.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.Glide.ImageLoadListener;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.primitive.ListItem_ImageBox;
import net.melvono.common.adapter.ListAdapter2;

import java.util.List;

/**
 * 个人信息-更改头像-头像框
 */
public class ImageBoxAdapter extends ListAdapter2<ListItem_ImageBox> implements View.OnClickListener {

    /**
     * -1 means no position has been chosen yet, so the first tap on any selectable item counts as
     * a change.
     */
    private int selectedPosition = -1;

    private Fragment fragment;
    private ItemClickListener<ListItem_ImageBox> listener;

    public ImageBoxAdapter(Fragment fragment, Context context, List<ListItem_ImageBox> list, ItemClickListener<ListItem_ImageBox> listener) {
        super(context, list);
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void release() {
        // Drops the listener, then empties the item list and sets it to null.
        listener = null;
        if (items != null) {
            items.clear();
        }
        items = null;
    }

    /**
     * Sets which position onClick treats as already chosen, so a later tap on that position is not
     * reported. No redraw is requested.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageBoxViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_info_imagebox, null);
            holder = new ImageBoxViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_imagebox);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_imagebox_selected);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_imagebox);
            convertView.setTag(holder);
        } else {
            holder = (ImageBoxViewHolder) convertView.getTag();
        }

        ListItem_ImageBox imageBox = items.get(position);
        String url = imageBox.getUrl();
        // An empty url skips the load and clears the icon view.
        if (!TextUtils.isEmpty(url)) {
            setLoadingImage(holder.icon, url, R.drawable.ic_loading);
            Glide.with(fragment).load(url).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new ImageLoadListener(holder.icon, url, -61167));
        } else {
            Glide.clear(holder.icon);
            holder.icon.setImageDrawable(null);
        }
        // The mark follows the item's flags, not selectedPosition. An isSelected value of 1 shows
        // the selected image. Otherwise, an allowSelected value of 0 hides the mark, and any other
        // value shows the unselected image.
        if (imageBox.getIsSelected() == 1) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setImageResource(R.drawable.info_user_imagebox_selected);
        } else {
            if (imageBox.getAllowSelected() == 0) {
                holder.selectedIcon.setVisibility(View.GONE);
            } else {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setImageResource(R.drawable.info_user_imagebox_unselected);
            }
        }
        holder.labelView.setText(imageBox.getText());

        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Taps on items with allowSelected 0, or on the position already chosen, do nothing. For
        // example, with selectedPosition at -1, a tap on selectable item 2 sets it to 2, redraws
        // and reports item 2. A second tap on item 2 is ignored.
        try {
            Object posObject = v.getTag(-978637);
            if (posObject instanceof Integer) {
                int position = (int) posObject;
                if (position < items.size()) {
                    ListItem_ImageBox imagebox = items.get(position);
                    if (imagebox.getAllowSelected() != 0) {
                        // 不允许选的不需要更新界面
                        if (selectedPosition != position) {
                            selectedPosition = position;
                            // The redraw is requested before the listener runs.
                            notifyDataSetChanged();

                            if (listener != null) {
                                ListItem_ImageBox imageBoxInfo = items.get(selectedPosition);
                                listener.onItemClick2(imageBoxInfo, v, position);
                            }
                        }
                    }

                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Holds one row's child views so that recycled rows skip repeated findViewById calls.
     */
    static class ImageBoxViewHolder {
        ImageView icon;
        ImageView selectedIcon;
        TextView labelView;
    }
}
