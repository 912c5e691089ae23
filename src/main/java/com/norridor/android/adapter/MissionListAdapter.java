/*
 * Shows missions in a list using two row layouts. Missions with status 0 get a plain row; all
 * others get a row with a MissionButton whose style and label follow the mission. Both the row and
 * its button carry the position as a tag, and each reports clicks to the ItemClickListener
 * together with the view that was tapped. notifyDataSetChanged also records a status taken from
 * the mission of type 1.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.ListItemMission;
import com.norridor.android.ui.widget.button.MissionButton;

import java.util.List;

public class MissionListAdapter extends net.melvono.common.adapter.ListAdapter2<ListItemMission> implements
        View.OnClickListener {

    /**
     * Status of the last item with getMissionType() == 1 seen by notifyDataSetChanged; it keeps
     * its previous value when no such item exists.
     */
    private int taskStatus;

    private ItemClickListener<ListItemMission> listener;

    public MissionListAdapter(Context context, List<ListItemMission> data,
            ItemClickListener<ListItemMission> listener) {
        super(context, data);
        this.listener = listener;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    /**
     * Must match the two values returned by getItemViewType, so ListView only hands back a
     * convertView built for the same type, which is what makes the holder casts below hold.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, status 0 gives type 0, while status 1 or 2 gives type 1.
        return items.get(position).getStatus() == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MissionViewHolder viewHolder;
        int viewType = getItemViewType(position);
        if (convertView == null) {
            View v;
            switch (viewType) {
                case 0:
                    viewHolder = new MissionViewHolder();
                    v = inflater.inflate(R.layout.listitem_mission_unfinish, null);
                    break;
                default:
                    viewHolder = new MissionButtonViewHolder();
                    v = inflater.inflate(R.layout.listitem_mission, null);
                    ((MissionButtonViewHolder) viewHolder).button = (MissionButton) v
                            .findViewById(R.id.tv_list_item_mission_btn);
                    break;
            }
            viewHolder.titleText = (TextView) v.findViewById(R.id.tv_list_item_mission_title);
            viewHolder.descriptionText = (TextView) v
                    .findViewById(R.id.tv_list_item_mission_description);
            viewHolder.rewardText = (TextView) v.findViewById(R.id.tv_list_item_mission_mili);
            v.setTag(viewHolder);
            convertView = v;
        } else {
            // A recycled type 1 view carries a MissionButtonViewHolder, a subclass, so this cast
            // works for both types.
            viewHolder = (MissionViewHolder) convertView.getTag();
        }

        ListItemMission mission = items.get(position);
        viewHolder.titleText.setText(mission.getTitle());
        viewHolder.descriptionText.setText(mission.getDescription());
        // Formats the reward with a leading plus and a space, e.g. 20 becomes "+ 20".
        viewHolder.rewardText.setText(String.format("+ %d", mission.getRewardMili()));

        int status = mission.getStatus();
        // Only status 1 counts as finished; the button receives both the raw status and this flag.
        boolean isFinished = status == 1;
        // The button casts are valid only for type 1 rows, whose holder was created as a
        // MissionButtonViewHolder.
        if (viewType != 0) {
            ((MissionButtonViewHolder) viewHolder).button.setButtonStyle(status, isFinished);
            ((MissionButtonViewHolder) viewHolder).button.setText(mission.getButtonLabel());
            ((MissionButtonViewHolder) viewHolder).button.setOnClickListener(this);
            //-978637为位置的tag键
            ((MissionButtonViewHolder) viewHolder).button.setTag(-978637, position);
        }
        // Both the row and its button get the position, so the listener receives the same item
        // with whichever view was tapped.
        convertView.setOnClickListener(this);
        convertView.setTag(-978637, position);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Scans every item, and a later match overwrites an earlier one.
        for (ListItemMission item : items) {
            if (item.getMissionType() == 1) {
                taskStatus = item.getStatus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag(-978637);
        if (object instanceof Integer) {
            int position = (int) object;
            if (listener != null) {
                listener.onItemClick2(items.get(position), v, position);
            }
        }
    }

    private static class MissionViewHolder {
        TextView titleText;
        TextView descriptionText;
        TextView rewardText;

    }

    private static class MissionButtonViewHolder extends MissionViewHolder {
        MissionButton button;
    }

}
