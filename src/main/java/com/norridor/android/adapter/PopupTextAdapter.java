/*
 * Lists plain strings in a popup and passes the clicked string, with its position, to an
 * ItemClickListener.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;

import net.melvono.common.adapter.ListAdapter2;

import java.util.List;

public class PopupTextAdapter extends ListAdapter2<String> implements View.OnClickListener {

    private ItemClickListener<String> listener;

    public PopupTextAdapter(Context context, List<String> mItems, ItemClickListener<String> listener) {
        super(context, mItems);

        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_ouwanbean_detail_popupwindow, null);
        }
        // No holder is kept, so the TextView is looked up on every bind.
        TextView text = (TextView)convertView.findViewById(R.id.tv_ouwanbean_detail_popup);

        text.setText(items.get(position));

        // The position tag and click handler sit on the TextView rather than the row, so only taps
        // on the text reach onClick.
        text.setTag(-978637, position);
        text.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(-978637);
        if (tag != null && tag instanceof Integer) {
            int position = (Integer) tag;
            if (listener != null) {
                listener.onItemClick2(items.get(position), v, position);
            }
        }
    }

}
