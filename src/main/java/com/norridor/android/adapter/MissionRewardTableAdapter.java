/*
 * Fills a two-column table with one row per DataAppMissionTableItem, showing its action and reward
 * text. Rows are recycled, and their two TextViews are looked up once and kept in a
 * RewardTableViewHolder stored as the view tag.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.DataAppMissionTableItem;

import java.util.List;

public class MissionRewardTableAdapter extends net.melvono.common.adapter.ListAdapter2<DataAppMissionTableItem> {

    public MissionRewardTableAdapter(Context context, List<DataAppMissionTableItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RewardTableViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RewardTableViewHolder();
            convertView = inflater.inflate(R.layout.layout_list_item_app_mission_reward_table, null);
            viewHolder.actionText = (TextView) convertView.findViewById(R.id.tv_reward_table_item_action);
            viewHolder.rewardText = (TextView) convertView.findViewById(R.id.tv_reward_table_item_reward);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RewardTableViewHolder) convertView.getTag();
        }

        // Both texts are reset on every bind, so a recycled row never shows values from its
        // earlier item.
        DataAppMissionTableItem item = items.get(position);
        viewHolder.actionText.setText(item.getAction());
        viewHolder.rewardText.setText(item.getReward());
        return convertView;
    }

    /**
     * Created only for newly inflated rows.
     */
    private static class RewardTableViewHolder {
        TextView actionText;
        TextView rewardText;
    }
}
