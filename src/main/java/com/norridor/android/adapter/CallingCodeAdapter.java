/*
 * Binds a list of DataCallCode entries to rows that show a country name and its dialing prefix,
 * reusing inflated row views through a holder stored in each view's tag.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.data.DataCallCode;

import net.melvono.common.adapter.ListAdapter2;

import java.util.List;

public class CallingCodeAdapter extends ListAdapter2<DataCallCode> {

    public CallingCodeAdapter(Context context, List<DataCallCode> dataCallCodeList) {
        super(context, dataCallCodeList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallingCodeViewHolder holder;

        // Only a new row inflates the layout and looks up its two text views; recycled rows reuse
        // the cached holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_calling_code,null);
            holder = new CallingCodeViewHolder();

            holder.countryText = (TextView) convertView.findViewById(R.id.tv_list_item_calling_code_country);
            holder.prefixText = (TextView) convertView.findViewById(R.id.tv_list_item_calling_code_prefix);

            convertView.setTag(holder);
        } else {
            holder = (CallingCodeViewHolder) convertView.getTag();
        }

        // Both texts are overwritten on every bind, so a recycled row shows nothing left over from
        // its previous item.
        DataCallCode dataCallCode = items.get(position);
        holder.countryText.setText(dataCallCode.getCountry());
        holder.prefixText.setText(dataCallCode.getPrefix());
        return convertView;
    }

    private static class CallingCodeViewHolder {
        TextView countryText;
        TextView prefixText;
    }
}
