/*
 * Shows an array of strings as one-line rows and reports a tap on a row to the supplied listener
 * with the row's string, view and position. getView keeps the ViewHolder in the view's default tag
 * and the row position under a separate key, and onClick reads that key back to find the item.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;

import net.melvono.common.adapter.ListAdapter2;

public class OccupationAdapter extends ListAdapter2<String> implements
        View.OnClickListener {
    /**
     * May be null, in which case taps are looked up but not reported.
     */
    private ItemClickListener<String> listener;

    public OccupationAdapter(Context context, String[] msgs,
                             ItemClickListener<String> listener) {
        super(context, msgs);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_occupation, null);
            holder.text = (TextView) convertView.findViewById(R.id.tv_listitem_occupation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the end leaves the text unchanged instead of throwing, and the row is
        // still returned.
        if (position < items.size()) {
            String msg = items.get(position);
            holder.text.setText(msg);
        }
        // the item position is kept under a separate tag key
        convertView.setTag(-978637, position);
        // Rebinding runs on every call because recycled views move between positions. A stale
        // position tag would report the wrong string.
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // A null tag means the view was never bound by getView, so the tap is ignored.
        Object tag = v.getTag(-978637);
        if (tag != null) {
            int item = (Integer) tag;
            String str = items.get(item);
            if (listener != null) {
                listener.onItemClick2(str, v, item);
            }
        }
    }

    private static class ViewHolder {
        TextView text;
    }

}
