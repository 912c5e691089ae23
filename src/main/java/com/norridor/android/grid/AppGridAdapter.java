/*
 * Binds a list of app entries into a grid of cells, each showing an icon and a name, and loads
 * each icon through Glide tied to the given fragment. getView reuses cell views through a holder
 * kept as the view's plain tag. It records the icon URL under tag key -61167 and the position
 * under tag key -978637, and makes the adapter the click listener of each cell. onClick reads that
 * position back and passes the item to the ItemClickListener.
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
import com.norridor.android.entity.IAppItemGetter;

import java.util.List;

import net.melvono.common.adapter.ListAdapter2;

/**
 * 9宫格或者多宫格的App Adapter
 */
public class AppGridAdapter<T extends IAppItemGetter> extends ListAdapter2<T> implements View.OnClickListener {
    /**
     * Receives onItemClick2 for tapped cells; when null, taps are ignored.
     */
    private ItemClickListener<T> listener;
    /**
     * Glide requests are bound to this fragment, so loads follow its lifecycle.
     */
    private Fragment fragment;
    public AppGridAdapter(Fragment fragment, Context context, List<T> list, ItemClickListener<T> listener) {
        super(context, list);
        this.listener = listener;
        this.fragment = fragment;
    }

    @Override
    public void release() {
        // Once this runs, items is null, so the adapter must not be asked for views again.
        if (items != null) {
            items.clear();
        }
        items = null;
    }

    static class AppGridViewHolder {
        ImageView icon;
        TextView name;
    }

    /**
     * always called on gui thread
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppGridViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.griditem_app_common, null);
            holder = new AppGridViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_grid_app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_grid_app_name);
            convertView.setTag(holder);
        } else {
            holder = (AppGridViewHolder) convertView.getTag();
        }
        T item = items.get(position);
        String icon = item.getAppItemIcon();
        // The loading image is set only when a recycled cell last showed a different URL, so
        // rebinding the same URL does not flash the placeholder.
        Object oldUrl = holder.icon.getTag(-61167);
        if (oldUrl != null && !oldUrl.equals(icon)) {
            holder.icon.setImageResource(R.drawable.ic_loading);
        }
        holder.name.setText(item.getAppItemName());

        holder.icon.setTag(-61167, icon);
        Glide.with(fragment)
                .load(icon)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.icon);

        convertView.setOnClickListener(this);
        // The position is stored on the view and not captured in a closure, because the same view
        // is rebound to other positions as it is recycled.
        convertView.setTag(-978637, position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        try {
            // A missing or non-Integer tag throws here, and the empty catch below swallows it
            // along with any failure inside the listener.
            int position = (Integer) v.getTag(-978637);

            if (listener != null) {
                listener.onItemClick2(getItem(position), v, position);
            }
        } catch (Exception e) {}
    }
}
