/*
 * Binds reward table entries to two-column rows of day and reward text. Both TextViews are cached
 * in a holder stored as the row's tag, so recycled rows skip findViewById.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.DataRewardTableItem;

import net.melvono.common.adapter.ListAdapter2;

import java.util.List;

public class RewardTableAdapter extends ListAdapter2<DataRewardTableItem> {

    public RewardTableAdapter(Context context, List<DataRewardTableItem> mItems) {
        super(context, mItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RewardTableHolder holder;
        if(convertView == null) {
            holder = new RewardTableHolder();
            convertView = inflater.inflate(R.layout.layout_list_item_sign_reward_table, null);
            holder.dayText = (TextView) convertView.findViewById(R.id.tv_reward_table_item_day);
            holder.rewardText = (TextView) convertView.findViewById(R.id.tv_reward_table_item_reward);

            convertView.setTag(holder);
        } else {
            holder = (RewardTableHolder) convertView.getTag();
        }

        // Rows have no click handling; each bind overwrites both texts from the item at that
        // position.
        DataRewardTableItem item = items.get(position);
        holder.dayText.setText(item.getDay());
        holder.rewardText.setText(item.getReward());

        return convertView;
    }

    private static class RewardTableHolder {
        TextView dayText;
        TextView rewardText;
    }

}
