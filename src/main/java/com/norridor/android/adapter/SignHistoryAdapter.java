/*
 * Binds sign-in reward history entries to rows that show the reward name, a formatted date and a
 * count. The count goes through a pattern string that the constructor reads once.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.primitive.ListItemRewardHistory;
import com.norridor.android.j.date.DateFormatUtils;

import net.melvono.common.adapter.ListAdapter2;

import java.util.Date;
import java.util.List;

public class SignHistoryAdapter extends ListAdapter2<ListItemRewardHistory> implements View.OnClickListener {

    private String countPattern;

    public SignHistoryAdapter(Context context, List<ListItemRewardHistory> mItems) {
        super(context, mItems);

        this.countPattern = context.getString(R.string.pattern_award_count);
    }

    /**
     * Empties the item list in place, leaving the adapter usable with no rows.
     */
    @Override
    public void release() {
        if(items != null) {
            items.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SignHistoryHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_sign_history, null);

            holder = new SignHistoryHolder();
            holder.title = (TextView)convertView.findViewById(R.id.tv_sign_title);
            holder.description = (TextView)convertView.findViewById(R.id.tv_sign_description);
            holder.date = (TextView)convertView.findViewById(R.id.tv_sign_date);

            convertView.setTag(holder);
        } else {
            holder = (SignHistoryHolder) convertView.getTag();
        }

        ListItemRewardHistory historyItem = items.get(position);

        holder.title.setText(historyItem.getName());
        // getTime is treated as seconds. The long literal 1000L keeps the product in long
        // arithmetic, so 1500000000 seconds becomes 1500000000000 milliseconds without overflow.
        holder.date.setText(DateFormatUtils.formatDate(new Date(1000L * historyItem.getTime())));

        // countPattern receives the count as its only argument.
        holder.description.setText(String.format(countPattern, historyItem.getCount()));

        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
    }

    static class SignHistoryHolder {
        TextView title;
        TextView date;
        TextView description;
    }
}
