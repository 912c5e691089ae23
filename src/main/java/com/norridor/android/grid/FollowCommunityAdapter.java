/*
 * Binds followed-community entries into a grid of icon-and-name cells, using the same common app
 * grid layout and loading icons through Glide tied to the fragment. getView recycles cells through
 * a holder in the view's plain tag, keeps the icon URL under tag key -61167 and the position under
 * -978637, and registers the adapter as the click listener of each cell. onClick turns the tagged
 * position back into an item for the ItemClickListener.
 */
package com.norridor.android.grid;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.primitive.ListItem_Follow_Community;

import java.util.List;

import net.melvono.common.adapter.ListAdapter2;

public class FollowCommunityAdapter<T extends ListItem_Follow_Community> extends ListAdapter2<T> implements View.OnClickListener {
    /**
     * Notified through onItemClick2; when null, taps do nothing.
     */
    private ItemClickListener<T> listener;
    private Fragment fragment;
    public FollowCommunityAdapter(Fragment fragment, Context context, List<T> list, ItemClickListener<T> listener) {
        super(context, list);
        this.listener = listener;
        this.fragment = fragment;
    }

    @Override
    public void release() {
        // After this, items is null and the adapter must not bind views again.
        if (items != null) {
            items.clear();
        }
        items = null;
    }

    static class FollowViewHolder {
        ImageView icon;
        TextView name;
    }

    /**
     * always called on gui thread
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.griditem_app_common, null);
            holder = new FollowViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_grid_app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_grid_app_name);
            convertView.setTag(holder);
        } else {
            holder = (FollowViewHolder) convertView.getTag();
        }
        T item = items.get(position);
        String icon = item.getIcon();
        // Only a recycled cell that showed another URL is reset to the loading image, so the same
        // icon does not flicker when rebound.
        Object oldUrl = holder.icon.getTag(-61167);
        if (oldUrl != null && !oldUrl.equals(icon)) {
            holder.icon.setImageResource(R.drawable.ic_loading);
        }
        holder.name.setText(item.getName());

        holder.icon.setTag(-61167, icon);
        Glide.with(fragment)
                .load(icon)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.icon);

        convertView.setOnClickListener(this);
        // The position travels on the view because recycling rebinds the same view to other rows.
        convertView.setTag(-978637, position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        try {
            // A missing tag makes the unboxing throw; the empty catch below hides that and any
            // listener failure.
            int position = (Integer) v.getTag(-978637);

            if (listener != null) {
                listener.onItemClick2(getItem(position), v, position);
            }
        } catch (Exception e) {}
    }
}
