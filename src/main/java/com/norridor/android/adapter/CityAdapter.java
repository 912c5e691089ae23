/*
 * Shows a list of city names, one TextView per row, and reports the tapped row's name and position
 * to the ItemClickListener.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import net.melvono.common.adapter.ListAdapter2;

/**
 * 用户个人信息-更改资料 城市选择适配器
 */
public class CityAdapter extends ListAdapter2<String> implements View.OnClickListener {

    private ItemClickListener<String> listener;

    public CityAdapter(Context context, String[] list, ItemClickListener<String> listener) {
        super(context, list);
        this.listener = listener;
    }

    /**
     * Drops only the listener. The item list stays, so later clicks still resolve a position but
     * report nothing.
     */
    @Override
    public void release() {
        listener = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_info_addr, null);
            holder = new CityViewHolder();
            holder.cityView = (TextView) convertView.findViewById(R.id.tvCity);
            convertView.setTag(holder);
        }
        else {
            holder = (CityViewHolder) convertView.getTag();
        }

        // With View.inflate, the row is inflated from the context directly and not from the base
        // adapter's inflater.
        String name = items.get(position);
        holder.cityView.setText(name);

        // The row position is stored under the tag key that onClick reads. Rebinding a recycled
        // row overwrites it with the new position.
        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Positions at or beyond getCount are ignored and any throwable is caught, so a stale tag
        // never reaches the listener.
        try {
            Object posObject = v.getTag(-978637);
            if (posObject != null && posObject instanceof Integer) {
                int position = (int) posObject;
                if (position < getCount()) {
                    if (listener != null) {
                        String cityName = items.get(position);
                        listener.onItemClick2(cityName, v, position);
                    }

                }
            }
        } catch (Throwable e) {
        }
    }

    static class CityViewHolder {
        TextView cityView;
    }
}
