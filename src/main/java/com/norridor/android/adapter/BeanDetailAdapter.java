/*
 * Renders bean-detail records as list rows showing an action, a signed amount and a time to the
 * minute. Rows are recycled through a ViewHolder kept as the view's tag, so the three TextView
 * lookups happen only when a row is first inflated.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.primitive.ListItem_BeanDetail;
import com.norridor.android.j.date.DateFormatUtils;

import java.util.Date;
import java.util.List;

import net.melvono.common.adapter.ListAdapter2;

public class BeanDetailAdapter extends ListAdapter2<ListItem_BeanDetail> {

    public BeanDetailAdapter(Context context, List<ListItem_BeanDetail> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // attached. Otherwise the holder saved on that view is reused.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_ouwanbeandetail, null);
            holder.action = (TextView) convertView.findViewById(R.id.tv_listitem_beandetail_action);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_listitem_beandetail_mili);
            holder.time = (TextView) convertView.findViewById(R.id.tv_listitem_beandetail_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ListItem_BeanDetail mData = items.get(position);
        holder.action.setText(mData.getAction());
        holder.amount.setText(mData.getSign() + mData.getMili());
        // The stored time is treated as seconds and scaled to the milliseconds Date expects, so
        // 1600000000 becomes 1600000000000. The 1000L literal makes the product a long so it
        // cannot overflow int.
        holder.time.setText(DateFormatUtils.formatMinute(new Date(mData.getTime()*1000L)));
        return convertView;
    }

    /**
     * Caches the row's TextViews so rebinding a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView action;
        TextView amount;
        TextView time;
    }

}
