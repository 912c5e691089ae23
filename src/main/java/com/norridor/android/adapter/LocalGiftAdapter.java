/*
 * Shows the gifts the user has claimed, each with the app icon, an HTML-rendered name, the gift
 * key and a copy control. The row and its copy control both carry the row position under the same
 * tag key and share one click handler. The listener therefore gets the item for either tap, along
 * with the clicked view that was tapped.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.primitive.ListItem_Gift_LocalGift;
import net.melvono.common.adapter.ListAdapter2;

import java.util.ArrayList;

/**
 * 用户已领取礼包适配器
 */
public class LocalGiftAdapter extends ListAdapter2<ListItem_Gift_LocalGift> implements View.OnClickListener {

    private Fragment fragment;
    private ItemClickListener<ListItem_Gift_LocalGift> listener;

    public LocalGiftAdapter(ArrayList<ListItem_Gift_LocalGift> list, Fragment fragment, Context context, ItemClickListener<ListItem_Gift_LocalGift> listener) {
        super(context, list);
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void release() {
        // Empties and nulls the item list. The listener is kept.
        if (items != null) {
            items.clear();
        }
        items = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_gift_localgift, null);
            holder = new GiftViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_localgift_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_localgift_name);
            holder.giftNoView = (TextView) convertView.findViewById(R.id.tv_localgift_giftno);
            holder.copyView = convertView.findViewById(R.id.tv_localgift_copy);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }

        ListItem_Gift_LocalGift giftInfo = items.get(position);

        String iconUrl = giftInfo.getAppIcon();
        setLoadingImage(holder.icon, iconUrl, R.drawable.ic_loading);
        // Glide loads the icon with the fragment's lifecycle and caches the source image on disk.
        Glide.with(fragment).load(iconUrl).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.icon);
        // The name is parsed as HTML, so any markup in it is shown as styled text rather than as
        // literal tags.
        holder.nameView.setText(Html.fromHtml(giftInfo.getName()));
        holder.giftNoView.setText(giftInfo.getKey());
        // The copy control has its own click listener and position tag, so a tap on it is handled
        // by that view instead of the row.
        holder.copyView.setOnClickListener(this);
        holder.copyView.setTag(-978637, position);

        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);

        return convertView;
    }

    /**
     * Positions at or past items.size() are ignored, and any throwable is caught and dropped.
     * After release has nulled items, a click therefore reports nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            Object posObject = v.getTag(-978637);
            if (posObject instanceof Integer) {
                int position = (int) posObject;
                if (position < items.size()) {
                    ListItem_Gift_LocalGift localGiftInfo = getItem(position);
                    if (listener != null) {
                        listener.onItemClick2(localGiftInfo, v, position);
                    }

                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Holds one row's child views, including the copy control, so that recycled rows skip repeated
     * findViewById calls.
     */
    static class GiftViewHolder {
        ImageView icon;
        TextView nameView;
        TextView giftNoView;
        View copyView;
    }

}
